/*
 * Loads the free-call contact data. query posts one request keyed by teacher_freecall_query, and
 * QueryCallback either parses the reply into a FreeCallQueryBean for onQueryResult or reports
 * onQueryFailed.
 */
package com.ralvodor.module.freecall.request;

import android.app.Activity;

import com.ralvodor.bean.FreeCallQueryBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.freecall.presenter.contract.FreeCallQueryContract;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class FreeCallQueryRequest {


    private HttpCallback callback=new QueryCallback();
    private FreeCallQueryContract presenter;
    public FreeCallQueryRequest(FreeCallQueryContract presenter){
        this.presenter=presenter;
    }



    public void query(Activity activity,boolean showDialog){
        RequestParams params=new RequestParams();
        // showDialog decides whether a loading dialog appears on the given activity; the request
        // carries no other parameters.
        params.setActivityShowLoading(activity, showDialog);
        HttpClient.getInstance().request(R.string.teacher_freecall_query,params,callback);
    }


    private class QueryCallback extends HttpCallback2{

        @Override
        public void onSuccess(int code, String response) {

            // Replies for any other request id are ignored, because this callback serves only the
            // query.
            switch (code){
                case R.string.teacher_freecall_query:
                    FreeCallQueryBean bean= GsonUtil.fromJson(response,FreeCallQueryBean.class);
                    presenter.onQueryResult(bean);
                    break;
            }

        }

        @Override
        public void onFailure(int code, Throwable e) {
            // The Throwable is not passed on; the presenter only shows a network message.
            switch (code){
                case R.string.teacher_freecall_query:
                    presenter.onQueryFailed();
                    break;
            }
        }
    }
}
