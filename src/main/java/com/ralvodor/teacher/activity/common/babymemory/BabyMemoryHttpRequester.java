/*
 * Sends the life-list request to the endpoint named by the teacher_lifetime_info string resource,
 * passing the caller's parameters and callback through unchanged.
 */
package com.ralvodor.teacher.activity.common.babymemory;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;

public class BabyMemoryHttpRequester implements BabyMemoryInter.BabyMemoryHttpApi{
    
    @Override
    public void requestLifeList(RequestParams params,HttpCallback callback) {
        HttpClient.getInstance().request(R.string.teacher_lifetime_info,params,callback);
    }

}
