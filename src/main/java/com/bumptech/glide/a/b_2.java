package com.bumptech.glide.a;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class b_2 implements ModelLoaderFactory<a_2, InputStream> {

    @Override
    public ModelLoader<a_2, InputStream> build(MultiModelLoaderFactory multiFactory) {
        // Passing null makes d build a default OkHttp loader. multiFactory is not used.
        return new d(null);
    }

    @Override
    public void teardown() {

    }
}
