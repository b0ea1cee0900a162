/*
 * Gives Glide a size-limited disk LRU cache in the directory from FileUtils.getImageDiskCacheDir,
 * or in a given path. The shorter constructors delegate to the three-argument one, and the default
 * limit is 250 * 1024 * 1024 bytes.
 */
package com.lantemex;

import android.content.Context;

import com.ralvodor.util.FileUtils;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

/**
 * Glide disk cache factory whose directory comes from FileUtils unless one is passed in.
 */
public class ImageDiskCacheFactory extends DiskLruCacheFactory {

	private static String cacheDir;

	public ImageDiskCacheFactory(Context context) {
		this(context, FileUtils.getImageDiskCacheDir(context), 250 * 1024 * 1024);// 250M
	}

	public ImageDiskCacheFactory(Context context, int diskCacheSize) {
		this(context, FileUtils.getImageDiskCacheDir(context), diskCacheSize);
	}

	public ImageDiskCacheFactory(final Context context, final String cacheDir, int diskCacheSize) {
		super(new DiskLruCacheFactory.CacheDirectoryGetter() {
			@Override
			public File getCacheDirectory() {
				// Each call builds a new File from the path captured when the factory was made.
				return new File(cacheDir);
			}
		}, diskCacheSize);
	}
}
