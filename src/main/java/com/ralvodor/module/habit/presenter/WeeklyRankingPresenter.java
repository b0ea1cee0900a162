/*
 * Presenter for a weekly ranking page. loadRanking forwards the check-in id and page to
 * WeeklyRankingModel. onLoaded fills the ranking list and habit header, and saves the description
 * link that openDescUrl hands to ProtocolRouter.
 */
package com.ralvodor.module.habit.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.bean.WeeklyRankingBean;
import com.ralvodor.module.habit.callback.WeeklyRankingCallback;
import com.ralvodor.module.habit.model.WeeklyRankingModel;
import com.ralvodor.module.habit.view.WeeklyRankingView;
import com.ralvodor.util.ProtocolRouter;

public class WeeklyRankingPresenter implements WeeklyRankingCallback {

    private WeeklyRankingView view;
    private WeeklyRankingModel model;
    private String descUrl;

    public WeeklyRankingPresenter(WeeklyRankingView view) {
        this.view = view;
        model = new WeeklyRankingModel(this);
    }

    public void loadRanking(boolean isPtr, String checkinId, int pageIndex) {
        model.requestWeeklyRanking(isPtr, checkinId, pageIndex);
    }

    @Override
    public void onLoaded(WeeklyRankingBean weeklyRankingBean) {
        view.stopLoadingView();
        // A null bean or nonzero errcode shows the retry view and leaves descUrl at its previous
        // value.
        if (weeklyRankingBean == null || weeklyRankingBean.errcode != 0) {
            view.setReTryView();
            return;
        }
        view.showRankingListData(weeklyRankingBean.rank);
        // info is passed even when null; only the descUrl update below is guarded, so the view
        // must handle a missing header.
        view.showHabitInfo(weeklyRankingBean.info);
        if (weeklyRankingBean.info != null) {
            descUrl = weeklyRankingBean.info.desc_url;
        }
    }

    @Override
    public void onError() {
        view.stopLoadingView();
        view.setReTryView();
    }

    public void openDescUrl(Context context) {
        if (!TextUtils.isEmpty(descUrl)) {
            ProtocolRouter.createIntent(context, descUrl);
        }
    }
}
