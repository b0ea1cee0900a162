/* Stand-in for the Umeng social share SDK 6.x (com.umeng.socialize, not served): see ShareAction. */
package com.umeng.socialize.media;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** An image to share: a URL, a local file or a drawable resource of the app. */
public class UMImage {
    private final String uri;

    public UMImage(Context context, String imageUrl) {
        this.uri = imageUrl;
    }

    public UMImage(Context context, File file) {
        this.uri = Uri.fromFile(file).toString();
    }

    public UMImage(Context context, int resId) {
        this.uri = "android.resource://" + context.getPackageName() + "/" + resId;
    }

    public String toUrl() {
        return uri;
    }
}
