/*
 * Groups the view, request and presenter interfaces of the notification list screens, so the
 * fragment, presenter and requester are coupled only through these types. The view gets full pages
 * through showList and extra pages through appendList. The presenter exposes reload and paging
 * commands, and NotificationApi carries paging and filter arguments through to an HttpCallback.
 */
package com.ralvodor.notification;

import com.ralvodor.http.HttpCallback;

import java.util.List;

public interface NotificationContract {

    /**
     * Type labels and a class label shared by the list screens through this interface.
     */
    String MANAGER_NOTIFICATION_TYPE = "MANAGER_NOTIFICATION";
    String SELF_NOTIFICATION_TYPE = "SELF_NOTIFICATION";
    String CLASS_LABEL = "老师班";

    /**
     * Implemented by NotificationBaseFragment. nextPage tells the view whether more data can be
     * requested.
     */
    interface NotificationView {

        void showList(List list, boolean nextPage);

        void appendList(List list, boolean nextPage);

        void stopRefresh();

        void setupEmptyHandler();

        void showPastTip();
    }

    /**
     * The reload flag and winId are passed through to the requester, which interprets them.
     */
    interface NotificationApi {

        void requestList(String url, int classId, int page, int pageSize, int winId, boolean reload, HttpCallback callback);

        void requestFilteredList(String url, int classId, String type, String date, boolean todo, boolean freeze, boolean backlog, int page, int pageSize, int winId, HttpCallback callback);
    }

    /**
     * reloadWith replaces kind and date and then reloads, while setParams only stores them.
     */
    interface NotificationPresenter {
        void setParams(String kind, String date);

        void reloadWith(String kind, String date);

        String getKind();

        String getDate();

        void setDate(String date);

        void refresh();

        void reload();

        void loadMore();
    }
}
