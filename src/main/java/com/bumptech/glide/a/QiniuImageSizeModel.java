/*
 * Builds the URL to fetch for an image at a wanted size. URLs on the two listed hosts get a resize
 * query appended, and all others pass through unchanged. Each requestCustomSizeUrl call records
 * its result, which getLastUrl then returns.
 */
package com.bumptech.glide.a;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 七牛图片以imageView2/1方式，缩放图片
 */
public class QiniuImageSizeModel implements CustomImageSizeModel {

    private static final String RESIZE_PARAMS = "?imageView2/1/";
    private static final String SIZE_FORMAT = "w/%d/h/%d";
    private String lastUrl, url;

    public QiniuImageSizeModel(String url) {
        this.url = url;
    }

    @Override
    public String requestCustomSizeUrl(int wantWidth, int wantHeight) {
        String result;
        // A null or empty url yields an empty result and sets lastUrl to match.
        if (TextUtils.isEmpty(url)) {
            lastUrl = "";
            result = "";
        } else {
            if (url.startsWith("http://qiniu-pic.example")
                    || url.startsWith("http://qiniu-avatar.example")) {
                //七牛图片
                StringBuilder builder = new StringBuilder();
                builder.append(url);
                builder.append(RESIZE_PARAMS);
                // Example: with wantWidth 100 and wantHeight 200, "?imageView2/1/w/100/h/200" is
                // appended to the url.
                builder.append(String.format(Locale.CHINA, SIZE_FORMAT, wantWidth, wantHeight));
                result = builder.toString();
                lastUrl = result;
            } else {
                // Other hosts get no resize query, so the wanted size is ignored.
                result = url;
                lastUrl = result;
            }
        }
        return result;
    }

    @Override
    public String getLastUrl() {
        // Returns "" before the first requestCustomSizeUrl(int, int) call.
        return lastUrl == null ? "" : lastUrl;
    }
}
