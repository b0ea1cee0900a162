/*
 * Process-wide singleton that starts payment requests. Its constructor wires one PayMenuListener
 * and one PayTypeDialogHandler together, sharing a single menu list and name-to-code map between
 * them. Each payment call stores the result handler, order data, activity and URL handler on that
 * shared handler, then sends an HTTP request whose response goes to it. Only one payment is
 * tracked at a time, so a later call replaces the stored handler and activity. setUrlHandler must
 * come before a payment call, because its value is copied at request time.
 */
package com.ralvodor.pay;

import android.app.Activity;
import android.support.v4.util.SimpleArrayMap;

import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.pay.bean.PayItemData;
import com.ralvodor.pay.channel.PayMenuListener;
import com.ralvodor.pay.channel.callback.PayResultHandler;
import com.ralvodor.pay.channel.callback.PayTypeDialogHandler;
import com.ralvodor.pay.channel.callback.PaymentCallback;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.view.dialog.bean.DialogBottomMenuBean;

import java.util.ArrayList;

/**
 * 负责封装支付逻辑
 */
public class PayManager {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private static volatile PayManager instance;

    public static final int ERROR_CODE = -5;
    public static final int PAY_CODE_ONE = 1;
    public static final int PAY_CODE_TWO = 2;
    public static final int PAY_CODE_THREE = 3;
    public static final int PAY_CODE_FOUR = 4;
    public static final int PAY_CODE_FIVE = 5;
    public static final int PAY_CODE_ELEVEN = 11;
    public static final String WX_APPID_KEY = "PAY_WX_APPID";

    /**
     * Created once and passed by reference to both the listener and the handler, so all three see
     * the same entries.
     */
    private ArrayList<DialogBottomMenuBean> menuItems = new ArrayList<>();
    private SimpleArrayMap<String, Integer> payCodeMap = new SimpleArrayMap<>();

    private PayMenuListener menuListener;
    private PayTypeDialogHandler httpCallback;

    private PayResultHandler resultListener;
    private PaymentCallback urlHandler;

    /**
     * The listener and handler reference each other: the handler gets the listener as orderInfo,
     * and the listener gets the handler as httpCallback.
     */
    private PayManager(){
        menuListener = new PayMenuListener();
        menuListener.menuItems = menuItems;
        menuListener.payCodeMap = payCodeMap;

        httpCallback = new PayTypeDialogHandler();
        httpCallback.orderInfo = menuListener;
        httpCallback.menuItems = menuItems;
        httpCallback.payCodes = payCodeMap;

        menuListener.httpCallback = httpCallback;
    }

    public static PayManager getInstance() {
        // Second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 处理支付的接口
     */
    @Deprecated
    public void requestAvailablePayments(Activity activity,String data , PayResultHandler listener) {
        // Data is parsed here only to read its type for the request.
        PayItemData bindData = (PayItemData) GsonUtil.fromJson2(data, PayItemData.class);
        resultListener = listener;
        httpCallback.resultHandler = listener;
        httpCallback.orderNo = data;
        httpCallback.attachActivity(activity);
        // urlHandler is read at this moment, so a later setUrlHandler does not affect this
        // request.
        httpCallback.linkCallback = urlHandler;

        RequestParams params = new RequestParams();
        params.setActivityShowLoading(activity, true);
        params.addParamValue("type", bindData.type);
        params.addParamValue("version", ConfigUtil.getCurrentVersion());
        HttpClient.getInstance().request(R.string.payment_app_getAvailablePayments, params, httpCallback);
    }

    /**
     * 处理支付的接口
     */
    public void payForFees(Activity activity, String data, int payCode, PayResultHandler listener) {
        resultListener = listener;
        httpCallback.resultHandler = listener;
        httpCallback.orderNo = data;
        httpCallback.attachActivity(activity);
        httpCallback.linkCallback = urlHandler;

        RequestParams params = new RequestParams();
        // Stored before sending so the shared handler holds the chosen code when the response
        // arrives.
        httpCallback.payType = payCode;
        params.setActivityShowLoading(activity, true);
        params.addParamValue("payCode", Integer.valueOf(payCode));
        params.addParamValue("version", ConfigUtil.getCurrentVersion());
        // The order data is sent as is and also kept as orderNo on the handler.
        params.addParam("data", data);
        HttpClient.getInstance().request(R.string.payment_app_payForFees, params, httpCallback);
        AppLogger.logVerbose("payCode " + payCode + " data " + data);
    }

    /**
     * 设置浏览器支付
     */
    public void setUrlHandler(PaymentCallback callback) {
        urlHandler = callback;
    }

    /**
     * Forwards to whichever handler was stored last, and does nothing if none has been set.
     */
    public void notifyResult(String msg, int result) {
        if (resultListener != null) {
            resultListener.onPayResult(msg, result);
        }
    }

    /**
     * 设置支付结果接收
     */
    public void setResultListener(PayResultHandler listener) {
        // WxPayTask calls this so that a later notifyResult reaches the handler given to
        // payWithWechat.
        resultListener = listener;
    }

}
