package com.ralvodor.module.babymgmt.presenter;

import android.app.Activity;
import android.content.Context;

import com.ralvodor.bean.BabyParentBean;
import com.ralvodor.event.ChangeEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.babymgmt.contract.ParentContract;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.BasisBeanChecks;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

public class BabyParentPresenter implements ParentContract.ParentPresenter {

    private Context context;
    private ParentContract.ParentView view;
    private ParentContract.ParentRequester api;

    public BabyParentPresenter(Context context, ParentContract.ParentView view) {
        this.context = context;
        this.view = view;
        api = new com.ralvodor.module.babymgmt.api.BabyParentApi();
    }

    @Override public void start() {

    }

    @Override public void changeParent(String classId, String userId, int babyId) {
        // Cache is bypassed, so every call reaches the server.
        api.requestChangeParent(false, classId, userId, babyId,
                new HttpCallback2() {
                    @Override public void onSuccess(int mark, String result) {
                        BasisBean data = GsonUtil.fromJson2(result, BasisBean.class);
                        // Only a success reply acts; any other reply shows nothing and leaves the
                        // screen open.
                        if (BasisBeanChecks.isSuccess(data)) {
                            ToastUtils.showToastRes(context, R.string.babymgmt_remove_ok);
                            // The change event is posted before the host finishes, and finishing
                            // happens only when the context is an Activity.
                            EventBus.post(new ChangeEvent(1));
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }
                    }

                    @Override public void onFailure(int mark, Throwable tr) {
                        // A transport failure gets a toast, unlike an unsuccessful reply.
                        ToastUtils.showToastRes(context, R.string.babymgmt_remove_failed);
                    }
                });
    }

    @Override public void addParent(String classId, String userId, int babyId) {
        // Unsuccessful replies and transport failures both end in showFailed, so the view sees a
        // single failure path.
        api.requestAddParent(false, classId, userId, babyId, new HttpCallback2() {
            @Override public void onSuccess(int mark, String result) {
                BabyParentBean data = GsonUtil.fromJson2(result, BabyParentBean.class);
                if (BasisBeanChecks.isSuccess(data)) {
                    view.showContent(data);
                } else {
                    view.showFailed();
                }
            }

            @Override public void onFailure(int mark, Throwable tr) {
                view.showFailed();
            }
        });
    }
}
