/*
 * MVP view contract that receives weekly ranking rows and the accompanying habit info block.
 */
package com.ralvodor.module.habit.view;

import com.ralvodor.bean.WeeklyRankingBean;
import com.ralvodor.mvp_base.MvpView;

import java.util.List;

public interface WeeklyRankingView extends MvpView {
    void showRankingListData(List<WeeklyRankingBean.RankBean> list);

    void showHabitInfo(WeeklyRankingBean.InfoBean bean);
}
