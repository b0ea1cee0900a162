/*
 * Methods PointDataRequest calls with parsed replies or failures for the account, product and
 * exchange requests, plus an entry for opening the credit mall; PointPresenter implements it.
 */
package com.ralvodor.module.beiliao_point.presenter.callback;

import android.content.Context;

import com.ralvodor.bean.MyPointBean;
import com.ralvodor.bean.RewardProductBean;
import com.ralvodor.parseBean.base.BaseBean;

public interface PointPresenterCallback {

    /**
     * 帐户加载失败
     */
    void onNetworkError();

    /**
     * 帐户加载完毕
     */
    void onAccountLoaded(MyPointBean mData);

    /**
     * 商品列表加载完毕
     */
    void onProductsLoaded(RewardProductBean mData);

    /**
     * 兑换结果返回
     */
    void onExchangeSuccess(BaseBean baseBean);

    /**
     * 商品列表加载失败
     */
    void onProductsLoadFailed();

    /**
     * 兑换失败
     */
    void onExchangeFailed();

    void openCreditMall(Context context);
}
