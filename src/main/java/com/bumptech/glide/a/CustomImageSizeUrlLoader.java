/*
 * Glide model loader that turns a CustomImageSizeModel into a URL sized for the target, then hands
 * that URL to the wrapped loader for fetching.
 */
package com.bumptech.glide.a;

import android.support.annotation.Nullable;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

public class CustomImageSizeUrlLoader extends BaseGlideUrlLoader<CustomImageSizeModel> {

    protected CustomImageSizeUrlLoader(ModelLoader loader) {
        this(loader, null);
    }

    protected CustomImageSizeUrlLoader(ModelLoader loader, @Nullable ModelCache modelCache) {
        // When no loader is passed, an OkHttp-based URL loader is built and used instead.
        super(loader == null ? new OkHttpUrlLoader.Factory().build(null) : loader, modelCache);
    }

    @Override
    protected String getUrl(CustomImageSizeModel model, int width, int height, Options options) {
        return model.requestCustomSizeUrl(width, height);
    }

    @Override
    public boolean handles(CustomImageSizeModel model) {
        // Accepts every CustomImageSizeModel.
        return true;
    }
}
