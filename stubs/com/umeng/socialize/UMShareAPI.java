/* Stand-in for the Umeng social share SDK 6.x (com.umeng.socialize, not served): see ShareAction. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Brings the share result back from the platform's app to the waiting listener. */
public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private SHARE_MEDIA pendingPlatform;
    private UMShareListener pendingListener;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    synchronized void pending(SHARE_MEDIA platform, UMShareListener listener) {
        pendingPlatform = platform;
        pendingListener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ShareAction.REQUEST_CODE) {
            deliver(resultCode == Activity.RESULT_OK ? 0 : -2, null);
        }
    }

    /** A result in WeChat's terms: 0 shared, -2 cancelled, other codes failed. */
    public synchronized void deliver(int errCode, String errStr) {
        SHARE_MEDIA platform = pendingPlatform;
        UMShareListener listener = pendingListener;
        pendingPlatform = null;
        pendingListener = null;
        if (listener == null) {
            return;
        }
        if (errCode == 0) {
            listener.onResult(platform);
        } else if (errCode == -2) {
            listener.onCancel(platform);
        } else {
            listener.onError(platform, new Exception(errStr == null ? "share failed: " + errCode : errStr));
        }
    }

    public void release() {
        pending(null, null);
    }
}
