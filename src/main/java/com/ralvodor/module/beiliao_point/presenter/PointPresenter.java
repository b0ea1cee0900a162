/*
 * Presenter for the points screen: it forwards refresh and exchange requests to a
 * PointDataRequest, receives the parsed results as that object's callback, and pushes totals,
 * product lists and toasts to the attached PointView. The last successful account reply is kept in
 * pointBean and reused when opening the detail screen. The open methods launch other screens or a
 * web page, and each records a tracking event. attachView must run before any refresh or exchange
 * call, since it creates the data request.
 */
package com.ralvodor.module.beiliao_point.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.bean.MyPointBean;
import com.ralvodor.bean.RewardProductBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.UserInfoChangedEvent;
import com.ralvodor.module.beiliao_point.activity.BeiliaoPointDetailAct;
import com.ralvodor.module.beiliao_point.activity.ExchangeHistoryActivity;
import com.ralvodor.module.beiliao_point.model.PointDataRequest;
import com.ralvodor.module.beiliao_point.presenter.callback.PointPresenterCallback;
import com.ralvodor.module.beiliao_point.view.PointView;
import com.ralvodor.module.creditmall.CreditMallActivity;
import com.ralvodor.module.freecall.activity.FreeCallCenterActivity;
import com.ralvodor.mvp_base.BasePresenter;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.UmengUtils;

public class PointPresenter extends BasePresenter<PointView> implements PointPresenterCallback {
    public static final String CREDIT_MALL_ENTRANCE_LOGIN_KEY = "CREDIT_MALL_ENTRANCE_LOGIN";

    private PointDataRequest dataRequest;
    private String entranceName;
    /**
     * Holds the last account reply whose errcode was 0; it stays null until the first successful
     * load, and until then openDetail leaves out the matching extras.
     */
    public MyPointBean pointBean;

    @Override
    public void attachView(PointView view) {
        super.attachView(view);
        // The presenter registers itself as the callback, so results come back to the on-methods
        // below.
        dataRequest = new PointDataRequest(this);
    }

    /**
     * 刷新帐户
     */
    public void refreshAccount(boolean cacheFlag) {
        dataRequest.loadAccount(cacheFlag);
    }

    /**
     * 刷新产品列表
     */
    public void refreshProducts(boolean cacheFlag) {
        dataRequest.loadProducts(cacheFlag);
    }

    /**
     * 积分兑换
     */
    public void exchangeProduct(int productId) {
        dataRequest.exchangeProduct(productId);
    }

    /**
     * Type 0 passes showType 0 plus the account's total reward, and type 1 passes showType 1 plus
     * todayDelta; each sends its own tracking code. Any other type still opens the detail screen,
     * but with no showType extra and no tracking.
     */
    public void openDetail(Context context, int type) {
        Intent intent = new Intent(context, BeiliaoPointDetailAct.class);
        switch (type) {
            case 0: // 倍苗收支明细
                intent.putExtra("showType", 0);
                // Both pointBean and its account are checked because the account load may not have
                // finished or succeeded yet.
                if (pointBean != null && pointBean.account != null) {
                    intent.putExtra("reward", pointBean.account.reward);
                }
                EventTracker.getInstance().trackIntegral(context, 0);
                UmengUtils.trackEventWithOpenId(context, context.getString(R.string.event_mybeimiao_logs));
                break;
            case 1: // 今日积分
                intent.putExtra("showType", 1);
                if (pointBean != null) {
                    intent.putExtra("todayDelta", pointBean.todayDelta);
                }
                EventTracker.getInstance().trackIntegral(context, 2);
                UmengUtils.trackEventWithOpenId(context, context.getString(R.string.event_mybeimiao_task));
                break;
            default:
                break;
        }
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Opens the web page whose address is stored under the about_member_point_url config key, then
     * records tracking.
     */
    public void openAbout(Context context) {
        PublicUtils.openWebView(context, ConfigUtil.getMetaString(context, "about_member_point_url"), false, false, null, false, false);
        EventTracker.getInstance().trackIntegral(context, 1);
        UmengUtils.trackEventWithOpenId(context, context.getString(R.string.event_mybeimiao_about_beimiao));
    }

    public void openExchangeHistory(Context context) {
        ActivityLauncher.startActivity(context, new Intent(context, ExchangeHistoryActivity.class));
        EventTracker.getInstance().trackIntegral(context, 3);
        UmengUtils.trackEventWithOpenId(context, context.getString(R.string.event_mybeimiao_gift_exchange_history));
    }

    @Override
    public void onAccountLoaded(MyPointBean mData) {
        // A null reply or a detached view drops the result without any message.
        if (mData == null || view == null) {
            return;
        }
        // errcode 0 means success; any other code shows the server's errmsg and keeps the previous
        // pointBean.
        if (mData.errcode == 0) {
            pointBean = mData;
            view.setUserTotalPoint(mData.account.reward);
            view.setTodayPoint(mData.todayDelta);
        } else {
            view.showErrorToast(mData.errmsg);
        }
    }

    @Override
    public void onNetworkError() {
        if (view == null) {
            return;
        }
        // Only an account load failure reaches here; it shows the wallet module's
        // network-unavailable string.
        view.showErrorToast(com.ralvodor.wallet.R.string.network_unavailable);
    }

    @Override
    public void onProductsLoaded(RewardProductBean mData) {
        if (null == mData || view == null) {
            return;
        }
        if (mData.errcode == 0) {
            view.setProductList(mData);
        } else {
            view.showErrorToast(mData.errmsg);
        }
    }

    @Override
    public void onProductsLoadFailed() {
        if (view == null) {
            return;
        }
        view.showErrorToast(com.ralvodor.wallet.R.string.network_unavailable);
    }

    @Override
    public void onExchangeSuccess(BaseBean baseBean) {
        if (null == baseBean || view == null) {
            return;
        }
        // This runs for every parsed exchange reply, so success is decided here by errcode rather
        // than by the method name.
        if (baseBean.errcode == 0) {
            // 兑换成功
            view.showErrorToast(R.string.beiliao_point_exchange_success);
            // 刷新倍聊积分
            refreshAccount(true);
            // After a success, the account is reloaded with caching allowed and a
            // UserInfoChangedEvent is posted to subscribers elsewhere.
            EventBus.post(new UserInfoChangedEvent());

        } else {
            view.showErrorToast(baseBean.errmsg);
        }
    }

    @Override
    public void onExchangeFailed() {
        if (view == null) {
            return;
        }
        view.showErrorToast(R.string.beiliao_point_exchange_fail);
    }

    @Override
    public void openCreditMall(Context context) {
        // If the config value is missing or empty, the call only logs it and opens nothing.
        String entrance = ConfigUtil.getMetaString(context, CREDIT_MALL_ENTRANCE_LOGIN_KEY);
        AppLogger.logWarn(entrance);
        if (!TextUtils.isEmpty(entrance)) {
            CreditMallActivity.startActivity(context, entrance);
        }
    }

    /**
     * 免费呼——模块入口
     */
    public void openFreeCall(Context context) {
        // Unlike the other open methods, this records the click through trackMeClick rather than
        // trackIntegral.
        ActivityLauncher.startActivity(context, new Intent(context, FreeCallCenterActivity.class));
        EventTracker.getInstance().trackMeClick(context, 2);
    }

}
