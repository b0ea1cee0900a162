/*
 * Groups the view, model and presenter roles of the group monitoring screen. The presenter calls
 * the model, then drives the view with loading state, header values and the list.
 */
package com.ralvodor.module.messagemonitor.groupmonitor;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.bean.messagemonitor.GroupMonitorBean;

import java.util.List;

public class GroupMonitorContract {

    /**
     * The presenter calls showLoadingView first, then stopLoadingView before any result method.
     */
    interface GroupMonitorView {

        void showLoadingView();

        void stopLoadingView();

        void showRetryView();

        void showErrorView(String errorMsg);

        void showEmptyView();

        void setDailySensitiveWord(int count);

        void setTotalSensitiveWord(int count);

        void setHelpLink(String link);

        void setGrouopName(String groupName);

        void showGroupSensitiveList(List<GroupMonitorBean.SensitivesBean> sensitiveList);
    }

    interface GroupMonitorModel {


        /**
         * The result arrives asynchronously through the callback, not as a return value.
         */
        void requestSensitiveList(int kindergartenId, String groupId, HttpCallback callback);


    }

    interface GroupMonitorPresenter {

        void loadData(int kindergartenId, String groupId);
    }
}
