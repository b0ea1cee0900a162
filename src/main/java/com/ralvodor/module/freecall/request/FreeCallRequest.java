/*
 * Starts and ends a free call. requestCall and hangUp post through the shared HttpClient with one
 * CallCallback. That callback uses each request's string resource id to parse the reply as a
 * FreeCallBean or a BaseBean and to call the matching presenter method. hangUp takes a call_sid,
 * which FreeCallPresenter hands to the view after a successful call request.
 */
package com.ralvodor.module.freecall.request;

import com.ralvodor.bean.FreeCallBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.freecall.presenter.contract.FreeCallContract;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class FreeCallRequest {

    private FreeCallContract presenter;
    private HttpCallback callback=new CallCallback();
    public FreeCallRequest(FreeCallContract presenter){

        this.presenter=presenter;

    }



    public void requestCall(int calledOpenid, String mobile,String name){
        RequestParams params=new RequestParams();
        // No activity is given and showing is false, so no loading dialog accompanies the call
        // request.
        params.setActivityShowLoading(null, false);
       // A value of -1 means there is no callee openid; for example, 42 is sent as the string
       // "42". A null mobile or name is likewise left out, so only known fields reach the server.
       if (calledOpenid!=-1){
           params.addParam("called_openid", ""+calledOpenid);
       }
        if (mobile!=null){
            params.addParam("mobile", mobile);
        }
        if (name!=null){
            params.addParam("name", name);
        }
        HttpClient.getInstance().request(R.string.teacher_freecall_callback,params,callback);

    }


    public void hangUp(String callSid){
        RequestParams params=new RequestParams();
        // Unlike requestCall, no loading setting is made for the hangup request.
        params.addParam("call_sid", callSid);
        HttpClient.getInstance().request(R.string.teacher_freecall_hangup,params,callback);
    }


    private class CallCallback extends HttpCallback2{

        @Override
        public void onSuccess(int code, String response) {
            // The hangup reply is parsed only as a BaseBean, and the presenter treats any such
            // reply as a successful cancel.
            switch (code){
                case R.string.teacher_freecall_callback:
                    FreeCallBean bean= GsonUtil.fromJson(response,FreeCallBean.class);
                    presenter.onCallResult(bean);
                    break;
                case R.string.teacher_freecall_hangup:
                    BaseBean bean1=GsonUtil.fromJson(response,BaseBean.class);
                    presenter.onCancelResult(bean1);
            }


        }

        @Override
        public void onFailure(int code, Throwable e) {
            switch (code){
                case R.string.teacher_freecall_callback:
                    presenter.onCallFailed();
                    break;
                case R.string.teacher_freecall_hangup:
                    presenter.onCancelFailed();
                    break;
            }
        }
    }
}
