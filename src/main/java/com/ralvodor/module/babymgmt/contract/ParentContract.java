package com.ralvodor.module.babymgmt.contract;

import com.ralvodor.bean.BabyParentBean;
import com.ralvodor.http.HttpCallback;

/**
 * Presenter, requester and view roles for parent management. Add and change take the same role,
 * mobile and numeric title arguments.
 */
public class ParentContract {
    public interface ParentPresenter {

        void start();

        void addParent(String role, String mobile, int title);

        void changeParent(String role, String mobile, int title);
    }

    public interface ParentRequester {
         void requestAddParent(boolean showLoading, String role, String mobile, int title, HttpCallback callback);

         void requestChangeParent(boolean showLoading, String role, String mobile, int title, HttpCallback callback);
    }

    public interface ParentView {
         void showContent(BabyParentBean bean);

         void showFailed();
    }



}
