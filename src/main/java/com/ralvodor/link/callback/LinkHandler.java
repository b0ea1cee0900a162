/*
 * Called by LinkRouter with an Intent to fill: with a URL for in-app and web links, or with a
 * method and params for app-scheme links, where returning false makes the router report the link.
 */
package com.ralvodor.link.callback;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public interface LinkHandler {

    boolean handle(Context context, Intent intent, String url, boolean isNeedTab, String tab, boolean isNeedLog, String from);

    boolean handle(Context context, Intent intent, String url, String channel, boolean isNeedLog, String from);

    boolean handle(Context context, String method, Intent intent, HashMap<String, String> params, boolean isNeedLog, String from);
}
