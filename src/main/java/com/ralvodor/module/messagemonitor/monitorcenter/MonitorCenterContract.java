/*
 * Declares the three roles of the monitor center screen. The presenter takes a kindergarten id,
 * asks the model for the data through an HTTP callback, and pushes the parsed counts, name, help
 * link and group list, or a loading, empty or retry state, into the view.
 */
package com.ralvodor.module.messagemonitor.monitorcenter;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.bean.messagemonitor.MonitorCenterBean;

import java.util.List;

public class MonitorCenterContract {

    interface View2{

        void showLoadingView();

        void stopLoadingView();

        void showRetryView();

        void showErrorView(String errorMsg);

        void showEmptyView();

        void setDailySensitiveWord(int todayNumber);

        void setTotalSensitiveWord(int totalNumber);

        void setHelpLink(String helpLink);

        void setKindergartenName(String kindergartenName);

        void showGroupChatList(List<MonitorCenterBean.GroupsBean> list);

    }

    interface Model{


        /**
         * The result arrives through the callback, not as a return value.
         */
        void requestSensitiveInfo(int kindergartenId, HttpCallback callback);
    }

    interface Presenter{

        void loadData(int kindergartenId);
    }
}
