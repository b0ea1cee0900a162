/*
 * Runs a payment on one channel. The channels are a browser URL handed to a PaymentCallback, a
 * WeChat request built from WxInfo fields, an Alipay order, and a wallet balance confirmation over
 * HTTP. The WeChat and Alipay channels use AsyncTasks: SDK calls run in doInBackground off the UI
 * thread, while checks and toasts run in onPreExecute and onPostExecute on it. Results reach the
 * caller in different ways. Alipay and balance call the passed handler directly with code 1 or 11,
 * but WeChat only registers the handler with PayManager and itself shows at most a failure toast.
 */
package com.ralvodor.pay.channel;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.pay.PayManager;
import com.ralvodor.pay.bean.PayParseBean;
import com.ralvodor.pay.channel.callback.PayResultHandler;
import com.ralvodor.pay.channel.callback.PaymentCallback;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.prefs.PrefsHelper;

/**
 * 各类支付渠道
 */

public class PayChannel {

    private static final String MESSAGE_ONE = "您没有安装微信...";
    private static final String MESSAGE_TWO = "当前版本不支持支付功能...";
    private static final String MESSAGE_THREE = "微信支付失败...";

    public PayChannel() {
    }


    public void handleUrlPay(Context context, String url, PaymentCallback hander) {
        // Returns silently on a null context, an empty url or a null handler, so the caller gets
        // no result in those cases.
        if (context == null || TextUtils.isEmpty(url) || hander == null) {
            return;
        }

        hander.openPayUrl(context, url);
    }

    public void payWithWechat(Activity activity, PayParseBean.WxInfo wxInfo, PayResultHandler handler) {
        // A new task is built per call, because an AsyncTask instance can execute only once.
        AsyncTask<String, Integer, Boolean> task = new WxPayTask(activity, wxInfo, handler);
        task.execute();
    }

    public void payWithAlipay(Activity activity, String signedOrderInfo, PayResultHandler resultListener) {
        AsyncTask<String, Integer, String> task = new AliPayTask(activity, signedOrderInfo, resultListener);
        task.execute();
    }

    public void payBalance(final Context context, String url, final PayResultHandler handler) {
        // context must not be null, since getString is called on it before any request is made.
        EventTracker.onEvent(context, context.getString(R.string.event_balancePayment));

        RequestParams params = new RequestParams();
        params.addParam("url", url);
        // No activity is given for the loading indicator.
        params.setActivityShowLoading(null, false);
        params.setHandleResult(false);

        HttpClient.getInstance().request(R.string.bm_api_wallet_confirmPayment, params, new HttpCallback2() {
            @Override
            public void onSuccess(int i, String s) {
                // The raw response body is passed on with code 11 for the handler to parse.
                handler.onPayResult(s, PayManager.PAY_CODE_ELEVEN);
            }

            @Override
            public void onFailure(int i, Throwable throwable) {
                // On failure a freshly built BaseBean is serialized instead, so the handler
                // receives JSON on both paths.
                BaseBean bean = new BaseBean();
                handler.onPayResult(GsonUtil.toJson(bean), PayManager.PAY_CODE_ELEVEN);
            }
        });
    }


    //-------------------------inner class---------------------------------

    /**
     * 微信支付-异步线程
     */
    private class WxPayTask extends AsyncTask<String, Integer, Boolean> {

        private Context activityContext;
        private PayParseBean.WxInfo wxInfo;
        private IWXAPI wxApi;
        /**
         * Set in onPreExecute and read in doInBackground; AsyncTask runs onPreExecute first, so
         * the value is ready.
         */
        private boolean payReady;

        public WxPayTask(Activity activity, PayParseBean.WxInfo wxInfo, PayResultHandler resultListener) {
            activityContext = activity;
            this.wxInfo = wxInfo;
            // Created in the constructor on the calling thread, using the appid from the order.
            wxApi = WXAPIFactory.createWXAPI(activityContext, wxInfo.appid);
            // Stores the handler globally on PayManager instead of keeping it in this task.
            PayManager.getInstance().setResultListener(resultListener);
        }

        @Override
        protected void onPreExecute() {
            payReady = true;

            // The missing-app check returns early, so only one of the two pre-checks can show its
            // toast.
            if (!wxApi.isWXAppInstalled()) {
                ToastUtils.showToastLong(activityContext, MESSAGE_ONE);
                payReady = false;
                return;
            }

            if (!wxApi.isWXAppSupportAPI()) {
                ToastUtils.showToastLong(activityContext, MESSAGE_TWO);
                payReady = false;
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return sendPayRequest(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showFailureIfNeeded(result);
        }

        protected Boolean sendPayRequest(String... params) {
            if (payReady) {
                // The appid is registered before sending the request.
                wxApi.registerApp(wxInfo.appid);
                // The appid is persisted with a synchronous write only when it differs from the
                // stored value, which saves a write on repeat payments.
                if (!PrefsHelper.getString(PayManager.WX_APPID_KEY, "").equals(wxInfo.appid)) {
                    PrefsHelper.putStringSync(PayManager.WX_APPID_KEY, wxInfo.appid);
                }
                PayReq req = new PayReq();
                req.appId = wxInfo.appid;
                req.partnerId = wxInfo.partnerid;
                req.prepayId = wxInfo.prepayid;
                req.nonceStr = wxInfo.noncestr;
                req.timeStamp = wxInfo.timestamp;
                req.packageValue = wxInfo.packageValue;
                req.sign = wxInfo.sign;
                // This boolean is logged and becomes the task result; false leads to the failure
                // toast in onPostExecute.
                boolean result = wxApi.sendReq(req);
                AppLogger.logInfo("sendReq == " + result);
                return result;
            } else {
                return false;
            }
        }

        protected void showFailureIfNeeded(Boolean aBoolean) {
            // Also fires when payReady was false. For example, a missing app shows MESSAGE_ONE
            // first and then MESSAGE_THREE.
            if (!aBoolean) {
                ToastUtils.showToastLong(activityContext, MESSAGE_THREE);
            }
        }
    }

    /**
     * 支付宝支付-异步线程
     */
    private class AliPayTask extends AsyncTask<String, Integer, String> {

        private Activity activity;
        private String orderInfo;
        private PayResultHandler resultListener;

        public AliPayTask(Activity activity, String orderInfo, PayResultHandler listener) {
            this.activity = activity;
            this.orderInfo = orderInfo;
            resultListener = listener;
        }

        @Override
        protected String doInBackground(String... strings) {
            return payInBackground(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        protected String payInBackground(String... strings) {
            // PayTask is given the activity, and pay runs here because it blocks until the Alipay
            // flow finishes.
            PayTask alipay = new PayTask(activity);
            return alipay.pay(orderInfo, true);
        }

        protected void deliverResult(String result) {
            // The raw Alipay result string is forwarded unparsed with code 1.
            resultListener.onPayResult(result, PayManager.PAY_CODE_ONE);
        }
    }
}
