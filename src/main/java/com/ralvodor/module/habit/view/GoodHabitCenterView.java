/*
 * MVP view contract that receives the habit list and a done-versus-total pair for a circular
 * progress bar.
 */
package com.ralvodor.module.habit.view;

import com.ralvodor.bean.GoodHaabitCenterBean;
import com.ralvodor.mvp_base.MvpView;

import java.util.List;

public interface GoodHabitCenterView extends MvpView {
    void showHabitListData(List<GoodHaabitCenterBean.HabitBean> list);

    void setCircleProgressBar(int iHasHabit,int iTotal);
}
