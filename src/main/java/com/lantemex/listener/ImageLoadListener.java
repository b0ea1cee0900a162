package com.lantemex.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.lantemex.assist.FailReason;

/**
 * Callbacks of one image load (Universal-Image-Loader style); view is null for a preload.
 */
public interface ImageLoadListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
