/*
 * Sends the reward account, product list and product exchange requests through the shared
 * HttpClient and routes each reply back to one PointPresenterCallback. All three requests share a
 * single response handler. It tells them apart by matching `what` against the same string resource
 * ids used to send them, parses successful bodies with Gson, and forwards either the bean or a
 * failure signal to the callback.
 */
package com.ralvodor.module.beiliao_point.model;

import com.ralvodor.bean.MyPointBean;
import com.ralvodor.bean.RewardProductBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.beiliao_point.presenter.callback.PointPresenterCallback;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class PointDataRequest {

    /**
     * Receiver of every parsed result and failure, set once in the constructor and never replaced.
     */
    private PointPresenterCallback view;
    private HttpCallback callback;

    public PointDataRequest(PointPresenterCallback iFreeCallData) {
        // One handler instance serves every request made by this object, so both switches below
        // must list each request id sent here.
        callback = new PointResponseHandler();
        this.view = iFreeCallData;
    }

    /**
     * 加载帐户
     */
    public void loadAccount(boolean cacheFlag) {
        RequestParams params = new RequestParams();
        params.setLoadCache(cacheFlag);
        HttpClient.getInstance().request(R.string.teacher_reward_account, params, callback);
    }

    /**
     * 积分兑换
     */
    public void exchangeProduct(int productId) {
        RequestParams params = new RequestParams();
        // Caching is always off for an exchange, unlike the two load calls, which let the caller
        // choose.
        params.setLoadCache(false);
        params.addParamValue("productId", productId);
        HttpClient.getInstance().request(R.string.teacher_reward_exchange, params, callback);
    }

    /**
     * 加载商品列表
     */
    public void loadProducts(boolean cacheFlag) {
        RequestParams params = new RequestParams();
        params.setLoadCache(cacheFlag);
        HttpClient.getInstance().request(R.string.teacher_reward_products, params, callback);
    }

    private class PointResponseHandler extends HttpCallback2 {

        @Override
        public void onSuccess(int what, String response) {
            switch (what) {
                case R.string.teacher_reward_account:// 帐户
                    MyPointBean account = GsonUtil.fromJson(response, MyPointBean.class);
                    view.onAccountLoaded(account);
                    break;
                case R.string.teacher_reward_products:// 商品列表
                    RewardProductBean products = GsonUtil.fromJson(response, RewardProductBean.class);
                    view.onProductsLoaded(products);
                    break;
                case R.string.teacher_reward_exchange:// 兑换
                    // The exchange reply is parsed only as BaseBean, so only the error code and
                    // message reach the callback; the callback gets the bean whether errcode is
                    // zero or not.
                    BaseBean exchange = GsonUtil.fromJson(response, BaseBean.class);
                    view.onExchangeSuccess(exchange);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int what, Throwable e) {
            // An account failure is reported as onNetworkError, while the other two requests have
            // their own failure callbacks; an id not listed here is ignored.
            switch (what) {
                case R.string.teacher_reward_account:// 帐户
                    view.onNetworkError();
                    break;
                case R.string.teacher_reward_products:// 商品列表
                    view.onProductsLoadFailed();
                    break;
                case R.string.teacher_reward_exchange:// 兑换
                    view.onExchangeFailed();
                    break;
            }
        }
    }
}
