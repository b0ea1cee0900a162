/*
 * Connects a baby detail screen to BabyInfoApi: it loads the baby's parents and removes the baby,
 * always asking without the cache. Responses arrive as JSON strings, are parsed with GsonUtil and
 * checked with BasisBeanChecks before the view or the user is told. A successful removal also
 * posts a change event and closes the hosting activity, so the context must be that activity for
 * the screen to close.
 */
package com.ralvodor.module.babymgmt.presenter;

import android.app.Activity;
import android.content.Context;

import com.ralvodor.bean.BabyParentBean;
import com.ralvodor.event.ChangeEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.babymgmt.contract.BabyInfoContract;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.BasisBeanChecks;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

public class BabyInfoPresenter implements BabyInfoContract.BabyInfoPresenter {

    private Context context;
    private BabyInfoContract.BabyInfoView view;
    private BabyInfoContract.BabyInfoRequester api;

    public BabyInfoPresenter(Context context, BabyInfoContract.BabyInfoView view) {
        this.context = context;
        this.view = view;
        api = new com.ralvodor.module.babymgmt.api.BabyInfoApi();
    }

    @Override public void start() {

    }

    @Override public void removeBaby(String classId, String userId, int babyId) {
        api.requestRemoveBaby(false, classId, userId, babyId,
                new HttpCallback2() {
                    @Override public void onSuccess(int mark, String result) {
                        // A parsed response that fails the success check shows nothing and keeps
                        // the screen open; the failure toast is shown only from onFailure.
                        BasisBean data = GsonUtil.fromJson(result, BasisBean.class);
                        if (BasisBeanChecks.isSuccess(data)) {
                            ToastUtils.showToastRes(context, R.string.babymgmt_remove_ok);
                            // The change event goes out before the activity finishes; with a
                            // non-Activity context the toast and event still happen, but nothing
                            // is closed.
                            EventBus.post(new ChangeEvent(1));
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }
                    }

                    @Override public void onFailure(int mark, Throwable tr) {
                        ToastUtils.showToastRes(context, R.string.babymgmt_remove_failed);
                    }
                });
    }

    @Override public void loadParents(String classId, String userId, int babyId) {
        api.requestParents(false, classId, userId, babyId, new HttpCallback2() {
            @Override public void onSuccess(int mark, String result) {
                BabyParentBean data = GsonUtil.fromJson(result, BabyParentBean.class);
                // A failed check and a failed request both lead to showFailed, so the view has a
                // single error path.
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
