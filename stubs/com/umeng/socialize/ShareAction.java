/*
 * Stand-in for the Umeng social share SDK 6.x (com.umeng.socialize, not served). share() hands the
 * content to the chosen platform's app as the SDK does: an ACTION_SEND intent for that app's
 * package (text, link, title, image), started for a result. The listener hears onStart, then the
 * result through UMShareAPI.onActivityResult (or WXCallbackActivity for WeChat): onResult on
 * RESULT_OK, onCancel otherwise; onError when the app is not installed.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    public static final int REQUEST_CODE = 10103;

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text;
    private UMImage image;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(platform.getPackageName()).setType("text/plain");
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        if (web != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            if (body.indexOf(web.toUrl()) < 0) {
                body.append(body.length() > 0 ? " " : "").append(web.toUrl());
            }
            if (web.getThumbImage() != null) {
                intent.putExtra("thumb", web.getThumbImage().toUrl());
            }
        }
        if (image != null) {
            intent.putExtra("image", image.toUrl());
        }
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        intent.putExtra("share_media", platform.name());
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            fail(new ActivityNotFoundException(platform + " is not installed"));
            return;
        }
        UMShareAPI.get(activity).pending(platform, listener);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            UMShareAPI.get(activity).pending(null, null);
            fail(e);
        }
    }

    private void fail(Throwable t) {
        if (listener != null) {
            listener.onError(platform, t);
        }
    }
}
