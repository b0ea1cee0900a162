/*
 * Shared base for the settings presenters. It holds the screen's context, application context and
 * activity, and one shared HTTP callback that passes results to the overridable handleSuccess and
 * handleFailure hooks. It also offers helpers for a reused confirm dialog and for starting
 * activities. Subclasses pass httpCallback to their requests and override only the hooks they
 * need.
 */
package com.ralvodor.module.setting.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;

public abstract class BasePresenter {

    protected Context context;
    protected Context appContext;
    protected HttpCallback2 httpCallback;
    protected Activity activity;

    public BasePresenter(Context context){
        this.context = context;
        this.appContext = context.getApplicationContext();
        // The context must be an Activity; any other Context makes this cast throw.
        this.activity = (Activity)context;
        this.httpCallback = new HttpCallback();
    }

    protected ConfirmDialog dialog;

    protected void showDialog(DialogConfirmBean bean){
        // Nothing is shown once the activity is finishing; one ConfirmDialog is created on first
        // use and reused, with each call swapping in the new bean.
        if(activity != null && !activity.isFinishing()){
            if(dialog == null){
                dialog = new ConfirmDialog(activity);
            }
            dialog.setConfirmBean(bean);
            dialog.show();
        }
    }

    protected void openActivity(Class<?> cls, Intent intent){
        // An explicit intent takes precedence over the class; when both are null the call returns
        // without starting anything.
        if(intent == null){
            if(cls == null)return;
            intent = new Intent(context, cls);
        }
        ActivityLauncher.startActivity(activity, intent);
    }

    protected void startActivityForResult(@NonNull Intent intent,int requestCode){
        ActivityLauncher.startActivityForResult(activity,intent,requestCode);
    }

    private class HttpCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int requestId, String msg) {
            // Empty or null responses are dropped, so handleSuccess always receives a non-empty
            // string.
            if(!TextUtils.isEmpty(msg)){
                handleSuccess(requestId, msg);
            }
        }

        @Override
        public void onFailure(int requestId, Throwable throwable) {
            handleFailure(requestId, throwable);
        }
    }

    protected void handleSuccess(int requestId, String msg){}

    protected void handleFailure(int requestId, Throwable throwable){}

    @SuppressWarnings("EmptyMethod")
    public void onLoad(){}

    @SuppressWarnings("EmptyMethod")
    public void onNewIntent(Intent intent){}

    @SuppressWarnings("EmptyMethod")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
