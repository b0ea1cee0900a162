/*
 * Converts a pay channel's raw result string into a PayResultBean and hands it to a subclass.
 * onPayResult picks a handler by the pay_way number. Each handler maps that channel's status to a
 * CODE_ constant and a message through setResult. notifyResult then stamps pay_way onto the result
 * and calls deliverResult. An empty raw string goes straight to CODE_EMPTY for every pay_way
 * except -5, and an unrecognised pay_way delivers nothing.
 */
package com.ralvodor.pay.channel.callback;

import android.text.TextUtils;

import com.ralvodor.pay.bean.AliPayResult;
import com.ralvodor.pay.bean.BasePayResult;
import com.ralvodor.pay.bean.PayResultBean;
import com.ralvodor.pay.bean.WxPayResult;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;

/**
 * Turns the raw results of the different pay channels into a uniform PayResultBean.
 */
public abstract class PayResultHandler {

    // pay interface is fail
    public static final int CODE_FAIL = 500;

    // cancel by user
    public static final int CODE_CANCEL = 300;

    // pay success
    public static final int CODE_SUCCESS = 200;

    // pay result is processing
    public static final int CODE_PROCESSING = 400;

    // pay result is empty
    public static final int CODE_EMPTY = 600;

    /**
     * Reported for pay_way -5, whatever the raw string holds; PayTypeDialogHandler takes this path
     * with an empty string when the server answers errcode 2020.
     */
    public static final int CODE_ABORTED = 700;

    public static final int CODE_NONE = 0;

    /**
     * Set only by handleBaseBean, when the server errcode equals SERVER_ERROR_CODE.
     */
    public static final int CODE_TIMEOUT = 800;

    public static final int SERVER_ERROR_CODE = 5000;

    /**
     * These strings serve as result messages and log prefixes; RESERVED_STR_4 is put before the
     * raw JSON in the verbose log of each of the four parsing handlers.
     */
    public static final String RESERVED_STR_1 = "";
    public static final String RESERVED_STR_2 = "";
    public static final String RESERVED_STR_3 = "";
    public static final String RESERVED_STR_4 = "";
    public static final String RESERVED_STR_5 = "";
    public static final String RESERVED_STR_6 = "";
    public static final String RESERVED_STR_7 = "";
    public static final String RESERVED_STR_8 = "";
    public static final String RESERVED_STR_9 = "";
    public static final String RESERVED_STR_10 = "";

    /**
     * Receives each result built here, already carrying code, message and pay_way; the subclass
     * decides where it goes.
     */
    public abstract void deliverResult(PayResultBean result, int pay_way);

    /**
     * Copies pay_way into the nested pay_result so the receiver finds it in the bean as well as in
     * the argument; a bean without pay_result passes straight through.
     */
    private void notifyResult(PayResultBean resultBean, int pay_way) {
        if (resultBean != null && resultBean.pay_result != null) {
            resultBean.pay_result.pay_way = pay_way;
        }
        deliverResult(resultBean, pay_way);
    }

    public void onPayResult(String rawJson, int pay_way) {
        PayResultBean resultBean = new PayResultBean();
        // Created up front because setResult writes into pay_result without a null check.
        resultBean.pay_result = new PayResultBean.PayResult();
        // onPayResult("", 2) yields CODE_EMPTY, while onPayResult("", -5) skips this branch and
        // yields CODE_ABORTED.
        if (TextUtils.isEmpty(rawJson) && pay_way != -5) {
            handleEmptyResult(pay_way, resultBean);
        } else {
            switch (pay_way) {
                case 2:
                    handleWxResult(pay_way, rawJson, resultBean);
                    break;
                case 1:
                    handleAliResult(pay_way, rawJson, resultBean);
                    break;
                case 3:
                case 4:
                case 5:
                    handleBasePayResult(pay_way, rawJson, resultBean);
                    break;
                case 11:
                    handleBaseBean(pay_way, rawJson, resultBean);
                    break;
                case -5:
                    handleAborted(pay_way, resultBean);
                    break;
                // For any other pay_way no handler runs and deliverResult is not called.
                default:
                    break;
            }
        }
    }

    private void handleEmptyResult(int pay_way, PayResultBean resultBean) {
        setResult(resultBean, CODE_EMPTY, RESERVED_STR_2);
        AppLogger.logVerbose(RESERVED_STR_1);
        notifyResult(resultBean, pay_way);
    }

    private void handleBasePayResult(int pay_way, String rawJson, PayResultBean resultBean) {
        BasePayResult result = GsonUtil.fromJson(rawJson, BasePayResult.class);
        AppLogger.logVerbose(RESERVED_STR_4 + rawJson);
        // Here errCode 1 counts as success; every other value, including 0, is a failure.
        switch (result.errCode) {
            case 1:
                setResult(resultBean, CODE_SUCCESS, RESERVED_STR_5);
                break;
            default:
                setResult(resultBean, CODE_FAIL, RESERVED_STR_6);
                break;
        }
        notifyResult(resultBean, pay_way);
    }

    private void handleBaseBean(int pay_way, String rawJson, PayResultBean resultBean) {
        BaseBean result = GsonUtil.fromJson(rawJson, BaseBean.class);
        AppLogger.logVerbose(RESERVED_STR_4 + rawJson);
        // This server-style bean uses errcode 0 for success and reports SERVER_ERROR_CODE
        // separately as a timeout.
        switch (result.errcode) {
            case 0:
                setResult(resultBean, CODE_SUCCESS, RESERVED_STR_5);
                break;
            case SERVER_ERROR_CODE:
                setResult(resultBean, CODE_TIMEOUT, RESERVED_STR_10);
                break;
            default:
                setResult(resultBean, CODE_FAIL, RESERVED_STR_6);
                break;
        }
        notifyResult(resultBean, pay_way);
    }

    private void handleAborted(int pay_way, PayResultBean resultBean) {
        setResult(resultBean, CODE_ABORTED, RESERVED_STR_9);
        AppLogger.logVerbose(RESERVED_STR_1);
        notifyResult(resultBean, pay_way);
    }

    private void handleWxResult(int pay_way, String rawJson, PayResultBean resultBean) {
        WxPayResult wxPayResult = GsonUtil.fromJson(rawJson, WxPayResult.class);
        AppLogger.logVerbose(RESERVED_STR_4 + rawJson);
        // errCode 0 is success and -2 is a user cancel; anything else becomes CODE_FAIL.
        switch (wxPayResult.errCode) {
            case 0:
                setResult(resultBean, CODE_SUCCESS, RESERVED_STR_5);
                break;
            case -2:
                setResult(resultBean, CODE_CANCEL, RESERVED_STR_3);
                break;
            default:
                setResult(resultBean, CODE_FAIL, RESERVED_STR_6);
                break;
        }
        notifyResult(resultBean, pay_way);
    }

    private void handleAliResult(int pay_way, String rawJson, PayResultBean resultBean) {
        AliPayResult aliPayResult = new AliPayResult(rawJson);
        AppLogger.logVerbose(RESERVED_STR_4 + rawJson);
        // Status "9000" is success, "6001" a user cancel and "8000" still processing; any other
        // string, such as "4000", falls to CODE_FAIL.
        switch (aliPayResult.getResultStatus()) {
            case "9000":
                setResult(resultBean, CODE_SUCCESS, RESERVED_STR_5);
                break;
            case "6001":
                setResult(resultBean, CODE_CANCEL, RESERVED_STR_3);
                break;
            case "8000":
                setResult(resultBean, CODE_PROCESSING, RESERVED_STR_2);
                break;
            default:
                setResult(resultBean, CODE_FAIL, RESERVED_STR_6);
                break;
        }
        notifyResult(resultBean, pay_way);
    }

    /**
     * Overwrites both fields on the shared pay_result; each handler calls it exactly once before
     * notifying.
     */
    private void setResult(PayResultBean resultBean, int code, String msg) {
        resultBean.pay_result.code = code;
        resultBean.pay_result.msg = msg;
    }
}
