/*
 * Opens a payment URL inside the app: a null context or empty URL is ignored, ProtocolRouter
 * builds an Intent, and a non-null Intent gets the weburl, encoded, hideBar and H5_PAY extras and
 * is started. The presenter passes this to handleUrlPay for pay codes 3 to 5.
 */
package com.ralvodor.wallet.mywallet;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.pay.channel.callback.PaymentCallback;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ProtocolRouter;

public class WalletH5PayListener implements PaymentCallback {

    @Override public void openPayUrl(Context context, String url) {
        if(context == null|| TextUtils.isEmpty(url)){
           return;
        }
        Intent intent = ProtocolRouter.createIntent(context, url, false, "");
        if (intent !=null) {
            AppLogger.logInfo ("WalletPayH5Callback->handleH5Url="+url);
            intent.putExtra ("weburl", url);
            intent.putExtra ("encoded", false);
            intent.putExtra ("hideBar", false);
            intent.putExtra ("H5_PAY", true);
            ActivityLauncher.startActivity (context, intent);
        }

    }
}
