/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.chat): the SDK's entry. init reads the app key
 * (meta-data EASEMOB_APPKEY) and the IM server's address (meta-data EASEMOB_IM_SERVER) from the
 * app's manifest.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class EMChat {

    private static final EMChat INSTANCE = new EMChat();

    Context appContext;
    String serverUrl;
    String appKey;
    boolean debugMode;
    boolean appInited;
    boolean autoLogin = true;

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                serverUrl = meta.getString("EASEMOB_IM_SERVER");
                appKey = meta.getString("EASEMOB_APPKEY");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        EMChatConfig.getInstance().APPKEY = appKey;
        EMChatConfig.getInstance().storageUrl = serverUrl;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /** The app tells the SDK that its listeners are in place. */
    public void setAppInited() {
        appInited = true;
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }

    public Context getAppContext() {
        return appContext;
    }
}
