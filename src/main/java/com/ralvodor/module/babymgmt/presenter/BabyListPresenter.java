/*
 * Loads the baby list for a class and user through BabyListApi, bypassing the cache, and passes
 * the parsed BabyBean to the view. A response that fails the success check and a failed request
 * both end in showFailed; start does nothing.
 */
package com.ralvodor.module.babymgmt.presenter;

import com.ralvodor.bean.BabyBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.babymgmt.api.BabyListApi;
import com.ralvodor.module.babymgmt.contract.BabyContract;
import com.ralvodor.util.BasisBeanChecks;
import com.ralvodor.util.GsonUtil;

public class BabyListPresenter implements BabyContract.BabyPresenter {

    private BabyContract.BabyRequester api;
    private BabyContract.BabyView view;

    public BabyListPresenter(BabyContract.BabyView view) {
        api = new BabyListApi();
        this.view = view;
    }

    @Override public void start() {

    }

    @Override public void loadBabies(String classId, String userId) {
        api.requestBabies(false, classId, userId, new HttpCallback2() {

            @Override public void onSuccess(int mark, String result) {
                // The raw JSON string is parsed inside the callback, and the view receives the
                // whole bean rather than just a list.
                BabyBean data = GsonUtil.fromJson(result, BabyBean.class);
                if (BasisBeanChecks.isSuccess(data)) {
                    view.showList(data);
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
