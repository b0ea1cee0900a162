/*
 * Extracts zip archives, deletes cache folders and measures free space on external storage, tying
 * these together in a throttled cleanup. checkStorageAndClean checks storage permissions, and
 * cleanIfEnoughSpace then requires at least 60 MB free. clearCacheIfDue then passes
 * deleteTempFilesAsync to HttpExecutor, and that task clears the temp-compress and image cache
 * folders at most once per 48 hours unless forced. The unzip methods pass each entry name through
 * resolveEntryFile, which rejects paths that leave the target folder, while unzipToFile writes
 * every file entry to one output file.
 */
package com.ralvodor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.ralvodor.constants.AppConstants;
import com.ralvodor.http.HttpExecutor;
import com.ralvodor.permission.PermissionManager;

import app.prefs.PrefsHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class StorageUtils {

	private static final int BUFFER_SIZE = 1000;

	/**
	 * 读取压缩文件中的流
	 * 需要关闭inputstream
	 * @param zipPath 压缩文件
	 * @param entryName 文件名称
	 */
	public static InputStream readZipEntry(String zipPath, String entryName) {
		// Null, empty or blank paths and entry names return null without touching the disk.
		if (null == zipPath || zipPath.trim().equals("") || null == entryName || entryName.trim().equals("")) {
			return null;
		}

		ZipFile zf = null;
		InputStream is = null;
		try {
			// The ZipFile stays open behind the returned stream. Any error, or an entry name not
			// found in the archive, yields null.
			zf = new ZipFile(new File(zipPath));
			ZipEntry ze = zf.getEntry(entryName);
			if (null != ze) {
				is = zf.getInputStream(ze);
			}
		}catch (Exception ignored){}
		return  is;
	}
	/** 解压缩文件(流的形式)
	 * @param zis 压缩文件
	 * @param unzipPath 解压后的路径
	 * @return true or false
	 */
	public static boolean unzipStream(InputStream zis, String unzipPath) {
		if (null == zis || unzipPath == null || unzipPath.trim().equals(""))
			return false;
		try {
			ZipInputStream is = new ZipInputStream(zis);
			ZipEntry ze=null;
			// An entry whose path leaves unzipPath makes resolveEntryFile throw, which stops the
			// loop and returns false; entries already written stay on disk.
			while(  (ze = is.getNextEntry()) != null){
				File file = resolveEntryFile(unzipPath, ze.getName());
				BufferedOutputStream bo = null;
				if (ze.isDirectory()) {
					// mkdir creates only the last folder level. A file entry whose parent folder
					// does not exist makes FileOutputStream throw, and the method returns false.
					file.mkdir();
				}
				else {
					bo = new BufferedOutputStream(new FileOutputStream(file));
					byte[] b = new byte[1024];
					int len;
					// The ZipInputStream reports end of stream at the end of the current entry, so
					// this loop copies just that one entry.
					while ((len = is.read(b)) >= 0)
						bo.write(b, 0, len);
					bo.close();
				}
			}
			// Closing the ZipInputStream also closes the stream that was passed in.
			is.close();
			return true;
		} catch (IOException e) {
			Log.e("common", e.getMessage());
		}
		return false;
	}
	/** 解压缩文件
	 * @param zipPath 压缩文件
	 * @param unzipPath 解压后的路径
	 * @return true or false
	 */
	public static boolean unzipFile(String zipPath, String unzipPath) {
		if (zipPath == null || zipPath.trim().equals("") || unzipPath == null || unzipPath.trim().equals(""))
			return false;
		ZipFile zf = null;
		try {
			zf = new ZipFile(new File(zipPath));
			Enumeration<? extends ZipEntry> e = zf.entries();
			while (e.hasMoreElements()) {
				ZipEntry ze = e.nextElement();
				File file = resolveEntryFile(unzipPath, ze.getName());
				BufferedOutputStream bo = null;
				if (ze.isDirectory()) {
					file.mkdir();
				}
				else {
					bo = new BufferedOutputStream(new FileOutputStream(file));
					// copyStream closes both the entry stream and the output file after copying.
					copyStream(zf.getInputStream(ze), bo);
				}
			}
			zf.close();
			return true;
		} catch (IOException e) {
		}
		return false;
	}

	private static File resolveEntryFile(String unzipPath, String entryName) throws IOException {
		// Both paths are made canonical so that '..' segments resolve before they are compared.
		// With unzipPath /data/out, entry ../x resolves to /data/x and is rejected, while
		// dir/a.txt gives /data/out/dir/a.txt and passes.
		String basePath = new File(unzipPath).getCanonicalPath();
		File file = new File(unzipPath + "/" + entryName);
		String filePath = file.getCanonicalPath();
		// Adding the separator stops a sibling such as /data/outside from passing as inside
		// /data/out.
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
			throw new IOException("Zip entry is outside of the target dir: " + entryName);
		}
		return file;
	}

	/**
	 * Copies until end of stream, then closes both streams, so callers must not reuse either one.
	 */
	private static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] b = new byte[1024];
		int len = 0;
		while ((len = is.read(b)) >= 0)
			os.write(b, 0, len);
		is.close();
		os.close();
	}

	public static void unzipToFile(Context context, String zipFileStr, String outPathStr) {
		InputStream is = null;
		ZipInputStream zis = null;
		try {
			File findFile = new File(outPathStr);
			// Extraction is skipped when the output already exists with content, so a second call
			// with the same output path does nothing.
			if (!findFile.exists() || findFile.length() < 1) { // 目标文件不存在或为空时才解压
				is = new FileInputStream(zipFileStr);
				zis = new ZipInputStream(is);
				ZipEntry entry = null;
				while ((entry = zis.getNextEntry()) != null) {
					if (entry.isDirectory()) {
						String dir = outPathStr;
						File outFile = new File(dir);
						outFile.mkdirs();
						continue;
					}else {
						// 所有文件条目都写入同一个目标文件
						File outFile = new File(outPathStr);
						// Each file entry reopens the same output path without appending, so with
						// several entries only the last one's bytes remain.
						OutputStream os = new FileOutputStream(outFile);
						byte[] buffer = new byte[1024];
						int realLength;
						// 读入流，读取实际的长度放入realLength中
						while ((realLength = zis.read(buffer)) != -1) {
							os.write(buffer, 0, realLength);
							os.flush();
						}
						os.close();
					}
				}
				AppLogger.logInfo("zip,解压成功！");
				//删除压缩包
				File fileZip =new File(zipFileStr);
				// The archive is deleted only after the loop finishes; an exception skips this
				// step and leaves the archive in place.
				if(fileZip.exists()){
					FileUtils.deleteFile(fileZip);
				}
			}
		} catch (Throwable e) {
			AppLogger.logError("zip解压失败", e);
		} finally {
			// Closing the ZipInputStream also closes the FileInputStream beneath it.
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 清理缓存 */
	public static void clearCacheIfDue(Context context, boolean isFocus) {
		// context and isFocus are not used; the cleanup always runs in non-forced mode, so the
		// 48-hour throttle applies.
		try {
			deleteTempFilesAsync(false);
		} catch (Throwable ignored) {
		}
	}

	private static final long DELAY_MS = 1500;
	public static void deleteTempFilesAsync(final boolean force) {
		HttpExecutor.executeCached(new Runnable() {
			@Override
			public void run() {
				try {
					// Time is kept in seconds, matching the stored value and the 172800-second
					// threshold below.
					long current = System.currentTimeMillis() / 1000;
					String lastTime = PrefsHelper.getString("OUT_BOX_PUBLISH_DELETE_CACHE", "");
					if(TextUtils.isEmpty(lastTime)) {
						// On the first run only the timestamp is stored; lastTime is still the
						// empty string when it is parsed on the next line.
						PrefsHelper.putStringSync("OUT_BOX_PUBLISH_DELETE_CACHE", "" + current);
					}

					long last = StringUtils.parseLong(lastTime);
					// 2 * 24 * 60 * 60 = 172800 seconds, which is 48 hours. Math.abs also triggers
					// a run when the clock has moved back by that much, and force skips the check.
					if (Math.abs(current - last) >= (2 * 24 * 60 * 60) || force) {//48小时
						int shareCount = PrefsHelper.getInt(AppConstants.PENDING_UPLOAD_COUNT, 0);
						// A nonzero pending-upload count skips deletion, but the timestamp below
						// is still updated, so the next attempt waits another 48 hours.
						if (shareCount == 0) {// 没有待上传的任务时才清理
							String appDirPath = FileUtils.getAppDir();
							String tempCompressPath = appDirPath + File.separator + "tempCompress/";
							deleteRecursive(new File(tempCompressPath));

							String imageCacheDir = FileUtils.getImageCacheDir();
							deleteDirectory(new File(imageCacheDir));
						}


						// A forced run leaves the stored time unchanged, so it does not push back
						// the regular cycle.
						if (!force)// 非强制清理时记录本次清理时间
							PrefsHelper.putStringSync("OUT_BOX_PUBLISH_DELETE_CACHE", "" + current);
					}
				} catch (Throwable e) {
				}
			}
		});
	}

	/**
	 * 删除文件夹里的所有文件
	 * @param root 文件或文件夹
	 */
	public static void deleteRecursive(File root) {
		// Removes files, then each child depth-first, and finally the root folder itself. Results
		// of delete are ignored, so an item that fails to delete is left silently.
		if (root != null && root.exists()) {
			if (root.isFile()) {
				root.delete();
			}
			else if (root.isDirectory()) {
				File[] files = root.listFiles();
				if (files == null || files.length == 0) {
					root.delete();
				}
				else {
					for (File file : files) {
						deleteRecursive(file);
					}
					root.delete();
				}
			}
		}
	}

	/**
	 * 删除指定路劲下的此文件夹中的所有文件
	 */
	public static void deleteDirectory(File root) {
		// Same depth-first removal as deleteRecursive, including the root folder itself.
		if (root != null && root.exists()) {
			if (root.isFile()) {
				root.delete();
			} else if (root.isDirectory()) {
				File[] files = root.listFiles();
				if (files == null || files.length == 0) {
					root.delete();
				} else {
					for (File file : files) {
						deleteDirectory(file);
					}
					root.delete();
				}
			}
		}
	}

	public static boolean hasSpaceBytes(long bytesSize) {

		long sdSize = getSdAvailableMb();
		AppLogger.logError("ffmpeg", "sdSize=========>" + sdSize);
		return (sdSize >= bytesSize);
	}

	/**
	 * 返回外部存储的剩余容量（MB）
	 */
	public static long getSdAvailableMb() {
		// Example: 4096-byte blocks and 1,000,000 free blocks give 4,096,000,000 bytes, which
		// divides down to 3906 MB after truncation.
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The int sizes are widened to long before they are multiplied, so the product does not
		// overflow on large volumes.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long temp = (availableBlocks * blockSize) / 1024 / 1024;
		return temp;
	}

	public static boolean hasSpaceMb(int sdSize){
		long sdFreeSpaceSize = getSdAvailableMb();
		return (sdFreeSpaceSize >= sdSize);
	}
	/**有读写存储权限时，检查空间并清理缓存*/
	public static void checkStorageAndClean(final Activity activity) {
		try {
			Context appContext = activity.getApplicationContext();
			// From API 23 both read and write storage permissions must be granted at run time;
			// earlier versions grant them at install.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean hasWrite = PermissionManager.getInstance().hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				boolean hasRead = PermissionManager.getInstance().hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
				if (hasRead && hasWrite) {
					cleanIfEnoughSpace(appContext);
				}
			} else {
				cleanIfEnoughSpace(appContext);
			}
		} catch (Throwable ignored) {
		}
	}
	private static void cleanIfEnoughSpace(Context context) {
		// 剩余空间不小于60M时才清理缓存
		if (StorageUtils.hasSpaceMb(60)) {
			// The cleanup is still non-forced, because clearCacheIfDue ignores the true passed
			// here.
			StorageUtils.clearCacheIfDue(context, true);
		}
	}
}
