/*
 * Builds request parameters for the profile and follow endpoints and sends them through the shared
 * HttpClient. Each request is tagged with a string resource id that the response handler switches
 * on.
 */
package com.ralvodor.teacher.activity.common.userhomeshow;

import android.app.Activity;
import android.text.TextUtils;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;

public class UserHttpRequester implements UserHomeShowInter.UserHttpApi{
    
    @Override
    public void requestUserInfo(String userid,String checkinid,String classid,int sourceType,HttpCallback callback){
        RequestParams params=new RequestParams();
        params.addParam("targetid",userid);
        params.addParam("checkinid",checkinid);
        // An empty or null class id is replaced with "0".
        params.addParamValue("classid",TextUtils.isEmpty(classid)?"0":classid);
        params.addParam("sourceType",""+sourceType);
        HttpClient.getInstance().request(R.string.teacher_userinfo,params,callback);
    }
    
    @Override
    public void requestUserAdd(Activity activity, boolean b, boolean canCancel, String targetid,String restrictType,HttpCallback callback){
        RequestParams param=new RequestParams();
        // Shows a loading state on the activity while the follow request runs.
        param.setActivityShowLoading(activity,true);
        param.addParam("targetid",targetid);
        param.addParam("type",restrictType);
        HttpClient.getInstance().request(R.string.teacher_useradd,param,callback);
    }
    
}
