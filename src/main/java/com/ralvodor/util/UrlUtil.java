/*
 * Appends parameters only to URLs whose host passes the allowed-host check for DOMAIN, and builds
 * the dialog parameter map.
 */
package com.ralvodor.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UrlUtil {
    public static final String DOMAIN = "nestapp.example";

    /**
     * Other URLs come back unchanged, so these parameters never reach outside hosts.
     */
    public static String appendCommonParams(String url, Map<String, String> params) {
        if (isAppHostUrl(url)) {
            url = StringUtils.appendParams(url, params);
        }
        return url;
    }

    public static Map<String, String> buildDialogParams(String dialogId, int dialogType) {
        Map<String, String> params = new HashMap<>();
        params.put("dialogId", dialogId);
        params.put("dialogType", String.valueOf(dialogType));
        return params;
    }

    /**
     * Normalizes first; an empty result gives false without running the host check.
     */
    public static boolean isAppHostUrl(String url) {
        boolean result = false;
        url = UriUtils.normalize(url);
        if (!TextUtils.isEmpty(url)) {
            result = UrlUtils.isAllowedHost(new String[]{DOMAIN}, url);
        }

        return result;
    }
}
