/*
 * Declares the monitor setting roles. The presenter loads or changes a kindergarten's monitoring
 * state through the model's HTTP calls. It then reports the result back to the view as a switch
 * state, keyword row visibility, error text or network error. It also clears per-group sensitive
 * word flags.
 */
package com.ralvodor.module.messagemonitor.monitorsetting;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.view.dialog.DialogBtnClickListener;

public class MonitorSettingContract {

    interface View2 {

        void showLoadingView();

        void stopLoadingView();

        void showRetryView();

        void showErrorView(String errorMsg);

        void showEmptyView();

        void showPopDialog(String title, String message, DialogBtnClickListener onClickBtn);

        /**
         * The argument is the monitoring state the server confirmed, with true meaning on.
         */
        void setMonitorStateModel(boolean b);

        void setKeywordSettigVisibility(boolean vislibility);

        void onNetworkError();

    }

    interface Model {

        void updateAuditState(int kindergartenId, boolean monitorState, HttpCallback callback);

        void fetchAuditState(int kindergartenId, HttpCallback callback);

    }

    interface Presenter {

        void setMonitorState(int id, boolean isOpen);

        void loadMonitorState(int kindergartenId);

        /**
         * Resets the stored sensitive word flag of each locally known group.
         */
        void clearSensitiveWordCache();
    }
}
