/*
 * Adapts the payment library's PayResultHandler to the presenter: each delivered result and pay
 * code is passed straight to the given PayResultListener, or dropped when that listener is null.
 */
package com.ralvodor.wallet.mywallet;

import com.ralvodor.pay.bean.PayResultBean;
import com.ralvodor.pay.channel.callback.PayResultHandler;

public class PayResultForwarder extends PayResultHandler {
    private PayResultListener listener;

    public PayResultForwarder(PayResultListener listener) {
        this.listener = listener;
    }

    @Override public void deliverResult(PayResultBean payResultBean, int payCode) {
        if (listener != null) {
            listener.onPayResult(payResultBean, payCode);
        }
    }

    interface PayResultListener {
        void onPayResult(PayResultBean payResultBean, int payCode);
    }
}
