/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. There is
 * no Alipay here: a payment answers unpaid (resultStatus 6001, the user left the payment), unless
 * a test has called payNextOrder() first, which makes the next payment alone succeed (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean payNext;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next order passed to pay() is paid. */
    public static void payNextOrder() {
        payNext = true;
    }

    public synchronized String pay(String orderInfo, boolean showLoading) {
        if (payNext && orderInfo != null && !orderInfo.isEmpty()) {
            payNext = false;
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
