/*
 * Groups the three interfaces of the audit-state flow: the model sends the request, the presenter
 * loads and parses it, and the view shows the result.
 */
package com.ralvodor.module.contact.kindergartenmanagement;

import com.ralvodor.http.HttpCallback;

public class KindergartenManagementContract {
    interface AuditStateModel {
        void requestAuditState(int kindergartenId, HttpCallback callback);
    }

    interface AuditStatePresenter {
        void loadAuditState(int kindergartenId);
    }

    interface KindergartenView {
        void setMonitorCenterVisibility(boolean visible);
    }
}
