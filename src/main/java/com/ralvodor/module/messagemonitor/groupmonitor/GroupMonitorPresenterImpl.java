/*
 * Loads a group's sensitive-word summary through the model and turns each outcome into view calls.
 * A parse that yields null shows the empty view, errcode 0 fills the header and then the list or
 * the empty view, any other errcode shows retry, and a transport failure also shows retry. Loading
 * is stopped first in both callbacks, so the list becomes visible again on every path.
 */
package com.ralvodor.module.messagemonitor.groupmonitor;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.sharelibrary.bean.messagemonitor.GroupMonitorBean;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ListUtil;

public class GroupMonitorPresenterImpl implements GroupMonitorContract.GroupMonitorPresenter {

    private GroupMonitorContract.GroupMonitorView view;
    private GroupMonitorContract.GroupMonitorModel model;

    public GroupMonitorPresenterImpl(GroupMonitorContract.GroupMonitorView view) {

        this.view = view;
        // The model is created here, not injected, so every presenter always uses
        // GroupMonitorModelImpl.
        this.model = new GroupMonitorModelImpl();
    }

    @Override
    public void loadData(int kindergartenId, String groupId) {

        view.showLoadingView();
        model.requestSensitiveList(kindergartenId, groupId, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // Stopped before parsing so that each branch below, including the early return,
                // leaves the list visible.
                view.stopLoadingView();
                GroupMonitorBean groupMonitorBean = GsonUtil.fromJson(content, GroupMonitorBean.class);
                if (groupMonitorBean == null) {
                    view.showEmptyView();
                    return;
                }
                if (groupMonitorBean.errcode == 0) {
                    view.setGrouopName(groupMonitorBean.groupName);
                    view.setDailySensitiveWord(groupMonitorBean.todayNumber);
                    view.setTotalSensitiveWord(groupMonitorBean.totalNumber);
                    view.setHelpLink(groupMonitorBean.helpLink);
                    // An empty or absent list still leaves the header filled; only the list area
                    // falls back to the empty view.
                    if (!ListUtil.isEmpty(groupMonitorBean.sensitives)) {
                        view.showGroupSensitiveList(groupMonitorBean.sensitives);
                    } else {
                        view.showEmptyView();
                    }
                } else {
                    // A nonzero errcode is handled like a network failure: no header values are
                    // set and the user is offered a retry.
                    view.showRetryView();
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                view.stopLoadingView();
                view.showRetryView();
            }
        });
    }
}
