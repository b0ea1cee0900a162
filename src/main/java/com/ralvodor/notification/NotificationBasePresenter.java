/*
 * Shared paging logic for notification presenters. reload resets the page counter to 1 and asks
 * the view to stop pull-up paging before the subclass's requestData runs. loadMore delegates to
 * requestMore. Subclasses report results through showPage for a fresh list and appendPage for a
 * further page. The page counter advances only in appendPage, after data arrives.
 */
package com.ralvodor.notification;

import android.content.Context;

import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;

import java.util.ArrayList;
import java.util.List;

public abstract class NotificationBasePresenter implements NotificationContract.NotificationPresenter {

    protected NotificationContract.NotificationView view;//UI显示
    protected NotificationContract.NotificationApi model;
    /**
     * A page that returns fewer items than this is treated as the last one.
     */
    protected final int pageSize = 10;
    private int page = 1;

    protected Context context;

    protected String date;

    protected String kind;

    public abstract void requestData();

    public abstract void requestMore();

    public NotificationBasePresenter(Context context, NotificationContract.NotificationView view) {
        this.context = context;
        this.view = view;
        // Every presenter talks to a new NotificationRequester through the NotificationApi
        // interface.
        this.model = new NotificationRequester();
    }

    @Override
    public void setParams(String kind, String date) {
        this.kind = kind;
        this.date = date;
    }

    @Override
    public void refresh() {
        reload();
    }

    @Override
    public String getKind() {
        return kind;
    }

    @Override
    public String getDate() {
        return date;
    }

    @Override
    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public void reload() {
        // Resetting before requestData means subclasses read page 1 when building the first
        // request.
        page = 1;
        view.stopRefresh();
        requestData();
    }

    @Override
    public void loadMore() {
        requestMore();
    }

    public int getPage() {
        return page;
    }

    @Override
    public void reloadWith(String kind, String date) {
        this.kind = kind;
        this.date = date;
        reload();
    }

    public final void showPage(List<NotificationListBean> list, int page) {
        // The argument, not the page field, decides the footer. For example, page 0 gives no
        // "past" footer and page 1 shows it.
        boolean nextPage = page > 0;
        view.showList(list, nextPage);
    }

    public final void appendPage(List<NotificationListBean> list) {
        // The counter advances for every appended response, even an empty one. For example, after
        // a reload and two appends, getPage returns 3.
        page++;
        if (list == null) {
            list = new ArrayList<>();
        }
        // A null list becomes empty first. Then 10 items allow another pull-up, while 0 or 7 items
        // end paging.
        boolean nextPage = !list.isEmpty() && list.size() >= pageSize;
        view.appendList(list, nextPage);
    }

}
