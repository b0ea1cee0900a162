/*
 * Declares the contracts between the daily monitor screen, the presenter that pages through
 * results and the model that sends the list request.
 */
package com.ralvodor.module.messagemonitor.dailymonitorlist;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.bean.messagemonitor.DailyMessageMonitorBean;
import com.ralvodor.sharelibrary.todomvp.BasePresenter;

import java.util.List;

public class DailyMonitorContract {
    interface DailyMonitorPresenter extends BasePresenter {
        void loadMore();

        void refresh();
    }

    interface DailyMonitorModel {
        /**
         * page starts at 1 in the presenter, and isToday is sent to the server as given.
         */
        void requestList(int kindergartenId, String groupId, int page, int pageSize, int isToday, HttpCallback callback);
    }

    interface DailyMonitorView {
        /**
         * reachEnd tells the view that no further page should be requested.
         */
        void showList(List<DailyMessageMonitorBean.ItemsBean> items, boolean reachEnd);

        void showLoadingView();

        void stopLoadingView();

        void showRetryView();

        void showErrorView(String error);

        void showEmptyView();

        void setTitle(String title);
    }

}
