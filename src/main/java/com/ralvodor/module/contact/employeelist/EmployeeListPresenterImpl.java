/*
 * Sits between the employee list view and the EmployeeListModelImpl that it creates itself. Each
 * action starts a model request and parses the JSON reply with GsonUtil in an HttpCallback2. An
 * errcode of 0 leads to a view callback, a nonzero errcode shows the server's errmsg as a centered
 * toast, and a null parse result triggers nothing further. Network failures give a retry view for
 * the list and a network toast for update and delete. The context supplies strings and toasts.
 */
package com.ralvodor.module.contact.employeelist;

import android.content.Context;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.contact.R;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.bean.EmployeeListBean;
import com.ralvodor.sharelibrary.toast.ProgressDialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

import java.util.List;

public class EmployeeListPresenterImpl implements EmployeeListContract.EmployeePresenter {

    private EmployeeListContract.EmployeeListView view;
    private EmployeeListContract.EmployeeListModel model;
    private Context context;

    public EmployeeListPresenterImpl(Context context, EmployeeListContract.EmployeeListView view) {
        this.context = context;
        this.view = view;
        this.model = new EmployeeListModelImpl();
    }

    @Override
    public void loadEmployeeList(int kindergartenId) {
        // Passes true for needCache, so the list request allows cached data.
        model.fetchEmployeeList(true, kindergartenId, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // shopLoadingView runs first in both the success and the failure callback, before
                // the content, empty or retry state is chosen.
                view.shopLoadingView();
                EmployeeListBean employeeListBean = GsonUtil.fromJson(response, EmployeeListBean.class);
                if (employeeListBean != null && employeeListBean.errcode == 0) {
                    List<EmployeeListBean.EmployeeItemBean> staff = employeeListBean.staff;
                    // The class list reaches the view on every errcode-0 reply, even when staff is
                    // empty or classes is null, and is set before choosing between the list and
                    // the empty view.
                    view.setClassList(employeeListBean.classes);
                    if (staff != null && staff.size() > 0) {
                        view.showEmployeeList(staff);
                    } else {
                        view.showEmptyView();
                    }
                } else if (employeeListBean != null) {
                    ToastUtils.showCenterToast(context, employeeListBean.errmsg);
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                view.shopLoadingView();
                // Any failure ends in the retry view; the status code and error are not inspected.
                view.showRetryView();
            }
        });

    }

    @Override
    public void updateEmployee(int kindergartenId, long targetId, final int updateType, int postId, String classids) {
        view.showProgressDialog(context.getString(R.string.bm_contact_update_tip));
        model.updateEmployee(kindergartenId, targetId, updateType, postId, classids, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String response) {
                view.hideProgressDialog();
                BaseBean baseBean = GsonUtil.fromJson(response, BaseBean.class);
                if (baseBean != null && baseBean.errcode == 0) {
                    view.onUpdateInfoSucess(updateType);
                } else if (baseBean != null) {
                    ToastUtils.showCenterToast(context, baseBean.errmsg);
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                view.hideProgressDialog();
                ToastUtils.showCenterToastRes(context, R.string.network_unavailable);
            }
        });

    }

    @Override
    public void deleteEmployee(int kindergartenId, long targetId) {
        // Shows the delete progress message through ProgressDialogUtil before the request; both
        // callbacks then call hideProgressDialog on the view.
        ProgressDialogUtil.show(context, context.getString(R.string.bm_contact_delete_progress_tip));
        model.deleteEmployee(kindergartenId, targetId, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String response) {
                view.hideProgressDialog();
                BaseBean baseBean = GsonUtil.fromJson(response, BaseBean.class);
                if (baseBean != null && baseBean.errcode == 0) {
                    view.onDeleteTeacherSucess();
                } else if (baseBean != null) {
                    ToastUtils.showCenterToast(context, baseBean.errmsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                view.hideProgressDialog();
                ToastUtils.showCenterToastRes(context, R.string.network_unavailable);
            }
        });
    }
}
