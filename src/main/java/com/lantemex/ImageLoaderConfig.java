/*
 * Holds the Context that ImageLoaderManager.getContext() reads after setConfig; the builder only
 * forwards its constructor argument.
 */
package com.lantemex;

import android.content.Context;

/**
 * Glide 简单配置
 */
public class ImageLoaderConfig {
	public Context appContext;

	private ImageLoaderConfig(Context context) {
		appContext = context;
	}

	public static class ImageLoaderConfigBuilder {
		private Context context;

		public ImageLoaderConfigBuilder(Context ctx) {
			context = ctx;
		}

		public ImageLoaderConfig build() {
			return new ImageLoaderConfig(context);
		}
	}
}
