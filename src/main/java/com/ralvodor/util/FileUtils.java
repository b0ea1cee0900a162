/*
 * Builds and creates directories for app data under shared external storage and under the
 * app-specific storage folders, measures and clears the cache folders, and performs small file
 * operations. Each directory getter calls mkdirs when the folder is missing, so calling it also
 * creates the path. getCacheSizeText and clearCache cover the same cache folders, and clearCache
 * also removes the temporary compress folder. Reading and writing text go through the lazily
 * created singleton, while everything else is static.
 */
package com.ralvodor.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * Folder name under the external storage root; the names below are subfolders of it, except
	 * the camera path, which sits at the storage root.
	 */
	private static final String APP_DIR = "beiliao/";

	private static final String LOG_DIR = "log";
	private static final String CRASH_LOG_DIR = "CrashLogs";
	private static final String TEMP_COMPRESS_DIR = "tempCompress";//compress 压缩
	private static final String IMAGE_CACHE_DIR = "imageCache";//缓存
	private static final String IMAGE_DISK_CACHE_DIR = "image_disk_cache";//磁盘
	private static final String VIDEO_CACHE_DIR = "VideoCache";
	private static final String PICTURE_DIR = "picture";
	private static final String COMMON_FILE_DIR = "common_file";//文件
	private static final String COMMON_CACHE_DIR = "common_cache";
	public static final String CAMERA_DIR = "DCIM/Camera";

	public static String getExternalStoragePath() {
		// Returns the root of shared external storage only while it is mounted; otherwise it
		// returns an empty string, which the callers below prepend as it is.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = Environment.getExternalStorageDirectory();
			return dir.getAbsolutePath();
		}
		return "";
	}

	public static String getCameraDir() {
		File dir = new File(getExternalStoragePath() + "/" + CAMERA_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getAppDir() {
		File dir = new File(getExternalStoragePath() + "/" + APP_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getVideoCacheDir() {
		return getAppSubDir(VIDEO_CACHE_DIR);
	}

	public static String getCrashLogDir() {
		return getAppSubDir(CRASH_LOG_DIR);
	}

	public static String getLogDir() {
		return getAppSubDir(LOG_DIR);
	}

	public static String getImageCacheDir() {
		return getAppSubDir(IMAGE_CACHE_DIR);
	}

	public static String getCommonFileDir() {
		return getAppSubDir(COMMON_FILE_DIR);//文件
	}

	public static String getCommonCacheDir() {
		return getAppSubDir(COMMON_CACHE_DIR);//缓存
	}

	/**
	 * The sub-folder getters join subPath with a slash, so a nested path such as a/b creates both
	 * levels.
	 */
	public static String getCommonFileSubDir(String subPath) {
		File dir = new File(getCommonFileDir() + "/" + subPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getCommonCacheSubDir(String subPath) {
		File dir = new File(getCommonCacheDir() + "/" + subPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getImageCacheSubDir(String subPath) {
		File dir = new File(getImageCacheDir() + "/" + subPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getVideoCacheSubDir(String subPath) {
		File dir = new File(getVideoCacheDir() + "/" + subPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Every named app subfolder resolves through here, e.g. LOG_DIR gives the storage root plus
	 * /beiliao/log. mkdirs also creates the app folder when it is missing.
	 */
	public static String getAppSubDir(String subPath) {
		File dir = new File(getAppDir() + "/" + subPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Prefers the context's app-specific external files folder; when that returns null it builds
	 * the Android/data/<package>/files path under shared storage instead. A null context gives
	 * null.
	 */
	public static String getExternalFilesDir(Context context) {
		String path = null;
		if (context != null) {
			File dir = context.getExternalFilesDir(null);

			if (dir == null) {
				dir = new File(getExternalStoragePath() + "/Android/data/" + context.getPackageName() + "/files");
			}

			if (!dir.exists()) {
				dir.mkdirs();
			}
			path = dir.getAbsolutePath();
		}
		return path;
	}

	/**
	 * Unlike its neighbours, this starts from the internal cache folder and falls back to the
	 * external Android/data cache path only when that is null. It always appends the disk-cache
	 * subfolder.
	 */
	public static String getImageDiskCacheDir(Context context) {
		String path = null;
		if (context != null) {
			File dir = context.getCacheDir();
			if (dir == null) {
				dir = new File(getExternalStoragePath() + "/Android/data/" + context.getPackageName() + "/cache");
			}
			dir = new File(dir,IMAGE_DISK_CACHE_DIR);//磁盘
			if (!dir.exists()) {
				dir.mkdirs();
			}
			path = dir.getAbsolutePath();
		}
		return path;
	}

	public static String getExternalCacheDir(Context context) {
		String path = null;
		if (context != null) {
			File dir = context.getExternalCacheDir();
			if (dir == null) {
				dir = new File(getExternalStoragePath() + "/Android/data/" + context.getPackageName() + "/cache");
			}

			if (!dir.exists()) {
				dir.mkdirs();
			}
			path = dir.getAbsolutePath();
		}
		return path;
	}

	public static String getExternalFilesSubDir(Context context, String subPath) {
		String path = null;
		if (context != null) {
			File dir = context.getExternalFilesDir(null);
			if (dir == null) {
				dir = new File(getExternalStoragePath() + "/Android/data/" + context.getPackageName() + "/files");
			}
			dir = new File(dir, subPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			path = dir.getAbsolutePath();
		}
		return path;
	}

	public static String getExternalCacheSubDir(Context context, String subPath) {
		String path = null;
		if (context != null) {
			File dir = context.getExternalCacheDir();
			if (dir == null) {
				dir = new File(getExternalStoragePath() + "/Android/data/" + context.getPackageName() + "/cache");
			}
			dir = new File(dir, subPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			path = dir.getAbsolutePath();
		}
		return path;
	}

	public static long getDirSize(String dirPath) {
		long size = 0;
		FileSizeUtil fileSizeUtil = FileSizeUtil.getInstance();
		try {
			size = fileSizeUtil.getDirectorySize(new File(dirPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * Sums the sizes of six folders, each measured by getDirSize, which gives 0 when measuring
	 * throws. Measuring also creates any folder that is missing. The temp compress folder that
	 * clearCache removes is not counted.
	 */
	public static String getCacheSizeText(Context context) {
		String path = getAppDir() + File.separator + PICTURE_DIR;
		long pictureDirSize = getDirSize(path);//图片
		long commonCacheSize = getDirSize(getCommonCacheDir());//公共缓存
		long imageCacheSize = getDirSize(getImageCacheDir());//图片缓存
		long videoCacheSize = getDirSize(getVideoCacheDir());//视频缓存

		long logsize = getDirSize(getLogDir());// 日志

		long externCacheSize = getDirSize(getExternalCacheDir(context));

		long totalSize = pictureDirSize + commonCacheSize + imageCacheSize + videoCacheSize + logsize + externCacheSize;
		return FileSizeUtil.getInstance().formatSize(totalSize);
	}

	/**
	 * Deletes the same folders plus the temp compress folder on a background thread, then calls
	 * callback.onCleared on the main thread; the callback must not be null.
	 */
	public static void clearCache(final Context context, final CleanCallback callback) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				String path = getAppDir() + File.separator + PICTURE_DIR;
				// 释放空间
				deleteRecursively(path);
				deleteRecursively(getCommonCacheDir());
				deleteRecursively(getImageCacheDir());
				deleteRecursively(getVideoCacheDir());

				// 日志
				deleteRecursively(getLogDir());
				// 释放空间
				deleteRecursively(getExternalCacheDir(context));

				deleteRecursively(getAppDir() + File.separator + TEMP_COMPRESS_DIR);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				callback.onCleared();
			}
		}.execute();
	}

	public interface CleanCallback {
		void onCleared();
	}

	/**
	 * Removes a folder's contents depth first. Each child folder is emptied by the recursive call
	 * and then deleted by f.delete(), but the top folder is deleted only when it was already empty
	 * when listed, so a folder holding one file is left behind empty. Empty paths, missing paths
	 * and plain files are ignored, and failed deletes are not reported.
	 */
	public static void deleteRecursively(String path) {
		if (!TextUtils.isEmpty(path)) {
			File dir = new File(path);
			if (dir.exists() && dir.isDirectory()) {
				File[] files = dir.listFiles();
				if (files == null || files.length == 0) {
					dir.delete();
				} else {
					for (File f : files) {
						if (f.isDirectory()) {
							deleteRecursively(f.getAbsolutePath());
						}
						f.delete();
					}
				}
			}
		}
	}

	public static void scanMediaFile(String filePath, Context context) {
		MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
	}

	/**
	 * Created lazily under the class lock; only the instance text methods need it.
	 */
	private static FileUtils instance;

	public static synchronized FileUtils getInstance() {
		if (instance == null) {
			instance = new FileUtils();
		}
		return instance;
	}

	public static boolean fileExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/**
	 * Returns false for an empty path, a null file or a missing file, as well as for a failed
	 * delete.
	 */
	public static boolean deleteFile(String path) {
		return !TextUtils.isEmpty(path) && deleteFile(new File(path));
	}

	public static boolean deleteFile(File file) {
		return file != null && file.exists() && file.delete();
	}

	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		// Copies in 8 KB chunks until read returns -1, then flushes, but closes neither stream;
		// the caller owns both.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
		os.flush();
	}

	/**
	 * Copies a file, creating the target's folder when needed.
	 */
	public static void copyFile(String from, String to) throws IOException {
		File target = new File(to);
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// The nested finally blocks close the output before the input, and close the input even
		// when opening the output fails.
		InputStream is = new FileInputStream(from);
		try {
			OutputStream os = new FileOutputStream(target);
			try {
				copyStream(is, os);
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}

	/**
	 * Moves a downloaded archive to its .zip name and returns that path, ready to be unpacked.
	 */
	public static String unzip(String downloadedPath, String zipPath) {
		File zip = new File(zipPath);
		// Clears anything already at zipPath so the rename can take its place; no extraction
		// happens here.
		if (zip.exists()) {
			zip.delete();
		}
		new File(downloadedPath).renameTo(zip);
		return zipPath;
	}

	/**
	 * Replaces the file's text; false when it could not be written.
	 */
	public boolean writeToFile(String content, String path) {
		return write(content, path, false);
	}

	public boolean appendToFile(String content, String path) {
		return write(content, path, true);
	}

	/**
	 * Creates missing parent folders, then writes with FileWriter in the default charset,
	 * appending when append is true. Null content writes an empty string, which still creates or
	 * truncates the file. An IOException is logged and turned into false.
	 */
	private boolean write(String content, String path, boolean append) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			FileWriter writer = new FileWriter(file, append);
			try {
				writer.write(content == null ? "" : content);
			} finally {
				writer.close();
			}
			return true;
		} catch (IOException e) {
			AppLogger.logWarn("write " + path, e);
			return false;
		}
	}

	/**
	 * The whole file as text, or "" when it does not exist.
	 */
	public String readFile(String path) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			// readLine drops line endings and the loop appends '\n' after each line, so "a\r\nb"
			// reads back as "a\nb\n". Only a missing file gives ""; other read errors throw.
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}
}
