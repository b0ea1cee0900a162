package com.ralvodor.module.babymgmt.contract;

import com.ralvodor.bean.BabyParentBean;
import com.ralvodor.http.HttpCallback;

/**
 * Presenter, requester and view roles of the baby info screen: the baby's parents are loaded, and
 * the baby can be removed from the class; both take the class id, kindergarten id and baby id.
 */
public class BabyInfoContract {
    public interface BabyInfoPresenter {

        void start();

        void loadParents(String classId, String kid, int babyId);

        void removeBaby(String classId, String kid, int babyId);
    }

    public interface BabyInfoRequester {
         void requestParents(boolean showLoading, String classId, String kid, int babyId, HttpCallback callback);

         void requestRemoveBaby(boolean showLoading, String classId, String kid, int babyId, HttpCallback callback);
    }

    public interface BabyInfoView {
         void showContent(BabyParentBean bean);

         void showFailed();
    }



}
