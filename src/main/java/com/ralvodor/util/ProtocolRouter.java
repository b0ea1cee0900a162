/*
 * Keeps one static LinkRouter and forwards every createIntent overload to it, so setRouterFactory
 * must run before any of them. Also tests whether a URL uses the app scheme or points to a PDF,
 * and builds app-scheme URLs from a numeric type and ids.
 */
package com.ralvodor.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvodor.link.Link;
import com.ralvodor.link.LinkComponent;
import com.ralvodor.link.LinkRouter;

public class ProtocolRouter {

    private static LinkRouter router;

    /**
     * Each call builds a new router that replaces the old one for all later calls.
     */
    public static void setRouterFactory(LinkComponent component){
        router = new LinkRouter.Builder().build(component);
    }

    public static Intent createIntent(Context context, String url) {
        return router.createIntent(context,url);
    }

    public static Intent createIntent(Context context, Link link) {
        return router.createIntent(context,link.getUrl());
    }

    public static Intent createIntent(Context context, String url, String title) {
        return router.createIntent(context,url,title);
    }
    public static Intent createIntent(Context context, String url, boolean needLogin, String title) {
        return router.createIntent(context,url,needLogin,title);
    }
    public static Intent createIntent(Context context, String url, boolean needLogin, String title, boolean hideShare, String shareTitle, String shareContent) {
        return router.createIntent(context,url, needLogin, title, hideShare, shareTitle, shareContent);
    }

    /**
     * Case-insensitive prefix test; the URL must be longer than the prefix, so the bare scheme
     * returns false.
     */
    public static boolean isAppScheme(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            int index = LinkRouter.SCHEME_APP.length();
            if (url.length() > index && LinkRouter.SCHEME_APP.equalsIgnoreCase(url.substring(0, index))) {
                result = true;
            }
        }
        return result;
    }


    public static boolean isPdfUrl(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri u = Uri.parse(url);
                if (u.getPath().endsWith(".pdf") || url.endsWith(".PDF")) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 构建协议链接
     */
    public static String buildProtocolUrl(int type, String... ids) {
        String nativeMsgUrl = ids[0];
        switch (type) {
            case 1:
                // e.g. type 1 with "42" gives SCHEME_APP followed by "timeline?id=42".
                nativeMsgUrl = String.format(LinkRouter.SCHEME_APP + "timeline?id=%s", ids[0]);
                break;
            case 2:
                nativeMsgUrl = String.format(LinkRouter.SCHEME_APP + "social?id=%s", ids[0]);
                break;
            case 3:
                nativeMsgUrl = String.format(LinkRouter.SCHEME_APP + "community?id=%s", ids[0]);
                break;
            case 4:
                break;
            case 5:
                nativeMsgUrl = String.format(LinkRouter.SCHEME_APP + "loseBaby?type=%s", ids[0]);
                break;
            case 6:
                nativeMsgUrl = String.format(LinkRouter.SCHEME_APP + "plate?id=%s", ids[0]);
                break;
            case 7:
                // Needs three ids, in the order check-in, task, template.
                nativeMsgUrl = String.format(LinkRouter.SCHEME_APP + "habit_task?checkinid=%s&taskid=%s&templateid=%s", ids[0],ids[1],ids[2]);
                break;
            default:
                // Unknown types are logged and give an empty URL.
                nativeMsgUrl = "";
                AppLogger.logError(String.format("不支持的类型，type=%s，id=%s", type, ids[0]));
                break;
        }
        return nativeMsgUrl;
    }

}
