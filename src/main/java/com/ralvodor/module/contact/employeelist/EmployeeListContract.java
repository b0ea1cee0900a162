/*
 * Declares the three roles of the employee list screen: the view it updates, the presenter actions
 * the screen calls, and the model requests those actions issue. The presenter calls a model method
 * with an HttpCallback2. In the callback it drives the view's loading, empty, retry and dialog
 * states.
 */
package com.ralvodor.module.contact.employeelist;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.sharelibrary.bean.EmployeeListBean;

import java.util.List;

public class EmployeeListContract {

    interface EmployeeListView {
        void showLoadingView();

        void showEmptyView();

        void shopLoadingView();

        void showRetryView();

        void showEmployeeList(List<EmployeeListBean.EmployeeItemBean> items);

        void setClassList(List<EmployeeListBean.ClassBean> list);

        void showProgressDialog(String msg);

        void hideProgressDialog();

        void showBottomDialog(EmployeeListBean.EmployeeItemBean bean);

        void onUpdateInfoSucess(int updateType);

        void onDeleteTeacherSucess();
    }

    interface EmployeePresenter {
        void loadEmployeeList(int kindergartenId);

        void deleteEmployee(int kindergartenId, long targetId);

        /**
         * updateType chooses which value is sent: 0 sends postId and 1 sends classids, matching
         * how EmployeeListModelImpl builds the request.
         */
        void updateEmployee(int kindergartenId, long targetId, int updateType, int postId, String classids);
    }

    interface EmployeeListModel {
        void fetchEmployeeList(boolean needCache, int kindergartenId, HttpCallback2 callback);

        void updateEmployee(int kindergartenId, long targetId, int updateType, int postId, String classids, HttpCallback2 callback);

        void deleteEmployee(int kindergartenId, long targetId, HttpCallback2 callback);
    }
}
