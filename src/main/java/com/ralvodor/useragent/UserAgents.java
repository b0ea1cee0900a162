package com.ralvodor.useragent;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The device's browser user agent, which the boot-image and ad requests send (Base64) as "ua".
 */
public class UserAgents {

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            // no WebView provider on this device
            return System.getProperty("http.agent", "");
        }
    }
}
