package com.ralvodor.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Local paths as file URIs, and web addresses in a form whose host can be read.
 */
public class UriUtils {

    /**
     * A local path as "file://..." (content://, file:// and http(s) addresses are kept as they are).
     */
    public static String toUriString(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return Uri.fromFile(new java.io.File(path)).toString();
    }

    /**
     * The address trimmed, with "http://" added when it names no scheme; null stays null.
     */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        if (u.length() > 0 && !u.contains("://")) {
            u = "http://" + u;
        }
        return u;
    }

    /**
     * The host of an address, or "" when it has none.
     */
    public static String getHost(String url) {
        String u = normalize(url);
        if (TextUtils.isEmpty(u)) {
            return "";
        }
        String host = Uri.parse(u).getHost();
        return host == null ? "" : host;
    }
}
