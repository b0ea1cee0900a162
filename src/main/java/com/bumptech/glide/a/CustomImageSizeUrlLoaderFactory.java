package com.bumptech.glide.a;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class CustomImageSizeUrlLoaderFactory implements ModelLoaderFactory<CustomImageSizeModel, InputStream> {

    @Override
    public ModelLoader<CustomImageSizeModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
        // Passing null makes CustomImageSizeUrlLoader build a default OkHttp loader. multiFactory
        // is not used.
        return new CustomImageSizeUrlLoader(null);
    }

    @Override
    public void teardown() {

    }
}
