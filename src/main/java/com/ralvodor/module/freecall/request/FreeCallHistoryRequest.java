/*
 * Sends the free-call history requests and routes their replies. queryRecords and delete both post
 * through the shared HttpClient with one HistoryCallback. That callback tells the two replies
 * apart by the string resource id each request was sent with, then passes the parsed bean, or the
 * failure, to the presenter contract.
 */
package com.ralvodor.module.freecall.request;

import android.app.Activity;

import com.ralvodor.bean.FreeCallHistoryBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.freecall.presenter.contract.FreeCallHistoryContract;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class FreeCallHistoryRequest {

    private HttpCallback callback=new HistoryCallback();
    private FreeCallHistoryContract presenter;
    public FreeCallHistoryRequest(FreeCallHistoryContract presenter){
        this.presenter=presenter;
    }


    public void queryRecords(Activity activity,int from,int size,boolean showDialog){
        RequestParams params=new RequestParams();
        params.setActivityShowLoading(activity, showDialog);
        // These set the paging window: for example, from 0 and size 20 ask for the first twenty
        // records. Both go as Integer values, unlike the string mobile in delete.
        params.addParamValue("from", Integer.valueOf(from));
        params.addParamValue("size", Integer.valueOf(size));
        HttpClient.getInstance().request(R.string.teacher_freecall_records,params,callback);
    }


    public void delete(Activity activity,String mobile){
        RequestParams params=new RequestParams();
        // Delete never shows a loading dialog, whatever the caller wants.
        params.setActivityShowLoading(activity, false);
        params.addParam("mobile", mobile);
        HttpClient.getInstance().request(R.string.teacher_freecall_delete,params,callback);
    }




    private class HistoryCallback extends HttpCallback2{



        @Override
        public void onSuccess(int code, String response) {
            // Codes other than the two request ids are ignored. A null bean is passed on as is,
            // and the presenter drops it.
            switch (code){
                case R.string.teacher_freecall_records:
                    FreeCallHistoryBean bean= GsonUtil.fromJson(response,FreeCallHistoryBean.class);
                    presenter.onHistoryResult(bean);
                    break;
                case R.string.teacher_freecall_delete:
                    BaseBean bean1=GsonUtil.fromJson(response,BaseBean.class);
                    presenter.onDeleteResult(bean1);
            }


        }

        @Override
        public void onFailure(int code, Throwable e) {
            // Each failure maps to its own presenter method, so only the matching view message is
            // shown.
            switch (code){
                case R.string.teacher_freecall_records:
                    presenter.onHistoryFailed();
                    break;
                case R.string.teacher_freecall_delete:
                    presenter.onDeleteFailed();
                    break;
            }
        }
    }
}
