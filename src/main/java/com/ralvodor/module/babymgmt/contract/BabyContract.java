/*
 * Pairs a presenter that loads babies by class and kindergarten id, a requester that fetches them
 * through an HttpCallback, and a view that shows the list or a failure.
 */
package com.ralvodor.module.babymgmt.contract;

import com.ralvodor.bean.BabyBean;
import com.ralvodor.http.HttpCallback;

public class BabyContract {
    public interface BabyPresenter {

        void start();

        void loadBabies(String classid, String kid);
    }

    public interface BabyRequester {
         void requestBabies(boolean showLoading, String classid, String kid, HttpCallback callback);
    }

    public interface BabyView {
         void showList(BabyBean bean);

         void showFailed();
    }
}
