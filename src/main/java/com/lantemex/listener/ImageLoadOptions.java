/*
 * Lets a caller give an image load a listener that overrides only the callbacks it needs, such as
 * onLoadingComplete, while the rest stay empty.
 */
package com.lantemex.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.lantemex.assist.FailReason;

/**
 * An ImageLoadListener whose callbacks do nothing; subclasses override the ones they need.
 */
public abstract class ImageLoadOptions implements ImageLoadListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
