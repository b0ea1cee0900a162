/*
 * Single-method callback for opening a payment URL with a Context.
 */
package com.ralvodor.pay.channel.callback;

import android.content.Context;

public interface PaymentCallback {

    void openPayUrl(Context context, String url);
}
