/*
 * Drives one load of the monitor center. It shows loading, asks the model for the data and parses
 * the JSON reply into a MonitorCenterBean. On errcode 0 it fills the header values and then shows
 * either the group list or the empty view. A nonzero errcode or a network failure leads to the
 * retry view, whose retry calls loadData again.
 */
package com.ralvodor.module.messagemonitor.monitorcenter;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.sharelibrary.bean.messagemonitor.MonitorCenterBean;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ListUtil;

public class MonitorCenterPresenterImpl implements MonitorCenterContract.Presenter {

    private MonitorCenterContract.View2 view;
    private MonitorCenterContract.Model model;

    public MonitorCenterPresenterImpl(MonitorCenterContract.View2 view) {
        this.view = view;
        this.model = new MonitorCenterModelImpl();

    }

    @Override
    public void loadData(final int kindergartenId) {
        // The view hides its list here and shows it again when either callback runs.
        view.showLoadingView();
        model.requestSensitiveInfo(kindergartenId, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String param) {
                view.stopLoadingView();
                // A null bean, for example from unparseable JSON, shows the empty view and skips
                // the header values.
                MonitorCenterBean bean = GsonUtil.fromJson(param, MonitorCenterBean.class);
                if (bean == null) {
                    view.showEmptyView();
                    return;
                }

                // The header fields are set even when there are no groups, so the counts still
                // show above an empty list.
                if (bean.errcode == 0) {
                    view.setKindergartenName(bean.kindergartenName);
                    view.setDailySensitiveWord(bean.todayNumber);
                    view.setTotalSensitiveWord(bean.totalNumber);
                    view.setHelpLink(bean.helpLink);
                    // A null or empty groups list shows the empty view, and the adapter keeps
                    // whatever it held before.
                    if (!ListUtil.isEmpty(bean.groups)) {
                        view.showGroupChatList(bean.groups);
                    } else {
                        view.showEmptyView();
                    }
                } else {
                    view.showRetryView();
                }
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                view.stopLoadingView();
                view.showRetryView();
            }
        });

    }


}
