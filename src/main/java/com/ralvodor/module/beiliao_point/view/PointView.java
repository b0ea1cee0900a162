/*
 * Display operations the points presenter drives: toasts from text or a resource id, the total and
 * today's points, and the product list.
 */
package com.ralvodor.module.beiliao_point.view;

import com.ralvodor.bean.RewardProductBean;
import com.ralvodor.mvp_base.MvpView;

public interface PointView extends MvpView {

    /**
     * 显示错误消息
     */
    void showErrorToast(String errorMsg);

    /**
     * 显示错误消息
     */
    void showErrorToast(int erroMsgId);

    /**
     * 设置用户总积分
     */
    void setUserTotalPoint(int reward);

    /**
     * 设置今日积分
     */
    void setTodayPoint(int todayDelta);

    /**
     * 设置商品列表信息
     */
    void setProductList(RewardProductBean mData);

}
