/*
 * Asks the model for a kindergarten's audit state over HTTP, parses the JSON reply and tells the
 * view whether to show the monitor center entry. The model is always an AuditStateRequest built in
 * the constructor.
 */
package com.ralvodor.module.contact.kindergartenmanagement;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.sharelibrary.bean.messagemonitor.MonitorStateBean;
import com.ralvodor.util.GsonUtil;

public class AuditStatePresenterImpl implements KindergartenManagementContract.AuditStatePresenter {
    private KindergartenManagementContract.AuditStateModel model;
    private KindergartenManagementContract.KindergartenView view;

    public AuditStatePresenterImpl(KindergartenManagementContract.KindergartenView view) {
        this.view = view;
        this.model = new AuditStateRequest();
    }

    @Override
    public void loadAuditState(int kindergartenId) {
        model.requestAuditState(kindergartenId, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String response) {
                MonitorStateBean monitorStateBean = GsonUtil.fromJson(response, MonitorStateBean.class);
                // Only a parsed reply with errcode 0 changes the view: auditOpen 1 shows the entry
                // and any other value hides it. A parse failure or an error code leaves the entry
                // as it was.
                if (monitorStateBean != null && monitorStateBean.errcode == 0) {
                    view.setMonitorCenterVisibility(monitorStateBean.auditOpen == 1);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                // no-op
            }
        });
    }
}
