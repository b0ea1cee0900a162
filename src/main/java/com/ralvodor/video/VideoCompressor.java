/*
 * Decides whether a picked video should be re-encoded before use and, if so, shrinks it with a
 * native Transcoder, reporting the chosen file path through a CompressCallback. compressVideo is
 * the entry point: it checks free storage and size thresholds, then reuses earlier results, found
 * either as a file named by the input path's MD5 in the temp directory or in the static
 * compressedPaths map. Otherwise it goes through compressIfNew to doCompress. doCompress writes a
 * timestamped MP4, transcodeFile picks a target resolution from the source codec and dimensions,
 * and handleResult renames the output so later calls find it. The singleton's outputPath field
 * carries the output location from doCompress into handleResult.
 */
package com.ralvodor.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.Image;
import com.ralvodor.http.VideoUploadManager;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.LogManager;
import com.ralvodor.util.Md5Util;
import com.ralvodor.util.ScreenUtils;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.FileUtils;
import com.ibeiliao.transcode.Transcoder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoCompressor {

	/**
	 * Shared instance, created lazily by getInstance; compressVideo and doCompress are
	 * synchronized on it.
	 */
	public static VideoCompressor instance;
	/**
	 * Maps an input path to its transcoded output when the rename to the MD5 name fails;
	 * getCompressedPath uses an entry only if that file still exists and is non-empty.
	 */
	public static HashMap<String, String> compressedPaths = new HashMap<String, String>();
	/**
	 * Input paths handed to doCompress by compressIfNew, so the same path is not started twice;
	 * doCompress empties the list when it finishes.
	 */
	public static ArrayList<String> pendingPaths = new ArrayList<String>();
	public static ArrayList<ChatdetailPublish> publishItems = new ArrayList<ChatdetailPublish>();
	public int status = 0;
	public int flag = 1;
	public Handler handler;
	/**
	 * Set by doCompress before transcoding and read by handleResult, so the two must run in that
	 * order on the same instance.
	 */
	public String outputPath;
	public String videoPath;
	public String displayName;
	public long startTime;
	public long endTime;
	int mode;
	int maxCount;
	ArrayList<Image> images;
	String[] paths;
	File tempDir = null;
	private int retryCount;

	/**
	 * Same directory doCompress writes into, so a file here named by an input's MD5 is a finished
	 * result from an earlier run.
	 */
	String getTempDirPath() {
		return FileUtils.getAppDir() + File.separator + "tempCompress/";
	}

	public static VideoCompressor getInstance() {
		if (instance == null) {
			instance = new VideoCompressor();
		}
		return instance;
	}

	public synchronized void compressVideo(String inputPath, Context context, CompressCallback callBack) {
		try {

			File inputFile = new File(inputPath);

			// Whole megabytes, truncated: a 35.9 MB file counts as 35.
			long INPUT_MB = inputFile.length() / 1024 / 1024;
			long needSpace = 0l;

			// The free-space threshold grows with input size: a 250 MB file falls in the second
			// branch and asks for 150, and 100 to 200 MB inclusive gets 80.
			if (INPUT_MB > 400) {

				needSpace = 200;
			} else if (INPUT_MB > 200) {
				needSpace = 150l;
			} else if (INPUT_MB < 100) {

				needSpace = 60l;
			} else {

				needSpace = 80l;
			}

			AppLogger.logInfo("ffmpeg", "====>" + StorageUtils.getSdAvailableMb());
			AppLogger.logInfo("ffmpeg", "====>" + StorageUtils.hasSpaceBytes(needSpace));
			AppLogger.logInfo("ffmpeg", "video size====>" + INPUT_MB);

			// 剩余空间不足时不转码
			if (StorageUtils.hasSpaceBytes(needSpace)) {
				AppLogger.logInfo("ffmpeg", "video path====>" + inputPath);
				String tempCompressPath = getTempDirPath() + Md5Util.md5(inputPath);
				File tempCompressedFile = new File(tempCompressPath);

				String compressedPath = getCompressedPath(inputPath);

				// The literal checks are case-sensitive, while containsPattern also catches other
				// casings of the same markers.
				if (inputPath.contains("faceu")
						|| inputPath.contains("B612")
						|| containsPattern(inputPath, "faceu")
						|| containsPattern(inputPath, "B612")) {
					AppLogger.logInfo("ffmpeg", "faceu----b612");
					if (callBack != null) {
						callBack.onResult(inputPath, 0);
					}
				} else {
					if (inputPath.contains(FileUtils.getVideoCacheDir())) {
						if (callBack != null) {
							callBack.onResult(inputPath, 0);
						}
						// 屏幕高度超过2000时不论大小都压缩
						int heigth = ScreenUtils.getScreenHeight(context);
						AppLogger.logInfo("ffmpeg", "heigth---->" + heigth);
						if (heigth > 2000) {
							compressIfNew(inputPath, context, callBack);
						}
						// 不超过35M时不压缩
						else if (INPUT_MB <= 35 && callBack != null) {
							callBack.onResult(inputPath, 0);
						} else {

							compressIfNew(inputPath, context, callBack);
						}

					} else if (tempCompressedFile != null && tempCompressedFile.exists() && tempCompressedFile != null
							&& tempCompressedFile.exists()
							&& tempCompressedFile.length() > 0) {
						if (callBack != null) {
							callBack.onResult(tempCompressPath, 0);
						}

					} else if (!TextUtils.isEmpty(compressedPath)) {
						if (callBack != null) {
							callBack.onResult(compressedPath, 0);
						}
					} else {
						// 本地文件不超过30M时不压缩
						if (INPUT_MB <= 30 && callBack != null) {
							callBack.onResult(inputPath, 0);
						} else {

							compressIfNew(inputPath, context, callBack);
						}

					}
				}

			} else {
				if (callBack != null) {
					callBack.onResult(inputPath, 0);
				}
			}

		} catch (Throwable e) {
			// Any throwable here falls back to the original path with status 0, so the caller
			// always gets a usable file.
			if (callBack != null) {
				callBack.onResult(inputPath, 0);
			}
		}

	}

	/**
	 * Does nothing when the path is already in pendingPaths, so such a duplicate call gets no
	 * callback; a failure reports the original path with status 0 and records an error.
	 */
	private void compressIfNew(String inputPath, Context context, CompressCallback callBack) {
		try {
			if (!pendingPaths.contains(inputPath)) {
				pendingPaths.add(inputPath);
				doCompress(inputPath, context, callBack);
			}

		} catch (Throwable e) {
			if (callBack != null) {
				callBack.onResult(inputPath, 0);
			}
			LogManager.getInstance().recordError("视频压缩失败 " + e, "200");
		}
	}

	/**
	 * The pattern is compiled as a case-insensitive regular expression and may match anywhere;
	 * null or empty input returns false.
	 */
	public static boolean containsPattern(String inputStr, String pattern) {
		if (TextUtils.isEmpty(inputStr)) {
			return false;
		}
		Pattern regex = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		Matcher matcher = regex.matcher(inputStr);
		return matcher.find();
	}

	/**
	 * Linear scan for an exact key match; returns an empty string when absent or when the stored
	 * file is missing or empty, which callers test with TextUtils.isEmpty.
	 */
	private String getCompressedPath(String inputPath) {
		for (String filePath : compressedPaths.keySet()) {
			if (filePath.equals(inputPath)) {
				File file = new File(compressedPaths.get(filePath));
				if (file != null && file.exists() && file.length() > 0) {
					return file.getAbsolutePath();
				}
			}
		}
		return "";
	}

	@TargetApi(10)
	public synchronized void doCompress(final String inputPath, final Context context, final CompressCallback callback)
			throws Throwable {

		/* 应用数据目录 */
		File dirPath = new File(context.getApplicationInfo().dataDir);
		// A millisecond timestamp keeps each output name distinct until handleResult renames it to
		// the input's MD5.
		String outputFileName = "ffmpegvbl" + System.currentTimeMillis() + ".mp4";
		String tempPath = FileUtils.getAppDir() + File.separator + "tempCompress/";
		tempDir = new File(tempPath);
		// mkdir creates only the last level, so the app directory itself must already exist.
		if (!tempDir.exists())
			tempDir.mkdir();

		outputPath = tempPath + outputFileName;

		Long start = System.currentTimeMillis() / 1000;
		AppLogger.logInfo("ffmpeg", "videoResult=====>file pre size" + (new File(inputPath).length() / 1024 / 1024));
		// handleResult treats 0 as success and 200 as HEVC input; 2 means skipped or failed, and
		// other values come from Transcoder.transcode.
		int ret = transcodeFile(inputPath, outputPath);
		Long useTime = System.currentTimeMillis() / 1000 - start;
		VideoUploadManager.getInstance().pause();
		AppLogger.logInfo("ffmpeg", "videoResult=====>" + ret + "path" + outputPath + "time "
				+ useTime + "file size"
				+ (new File(outputPath).length() / 1024 / 1024));
		handleResult(inputPath, callback, tempPath, start, ret);
		pendingPaths.clear();
	}

	/**
	 * Maps the transcoder code to a callback status: 0 with a non-empty output gives the renamed
	 * or raw output with status 1; an empty output or any code other than 0 or 200 gives the input
	 * path with status 1; 200 gives the input path with status 200.
	 */
	private void handleResult(String inputPath, CompressCallback callback, String tempPath, Long start, int ret) {
		if (ret == 0) {
			File resultFile = new File(outputPath);
			AppLogger.logInfo("ffmpeg", "videoResult=====>1");
			if (resultFile != null && resultFile.exists() && resultFile.length() > 0) {
				AppLogger.logInfo("ffmpeg", "videoResult=====>2");
				if (callback != null) {
					AppLogger.logInfo("ffmpeg", "videoResult=====>3");
					String md5 = Md5Util.md5(inputPath);
					// This name matches compressVideo's tempCompressPath, which is what lets the
					// next call for the same input find the result.
					boolean flag = resultFile.renameTo(new File(tempPath + md5));
					if (flag) {
						AppLogger.logInfo("ffmpeg", "videoResult=====>4" + tempPath + md5);
						callback.onResult(tempPath + md5, 1);
					} else {
						AppLogger.logInfo("ffmpeg", "videoResult=====>5");
						compressedPaths.put(inputPath, outputPath);
						callback.onResult(outputPath, 1);
					}

				}
			} else {
				if (callback != null) {
					AppLogger.logInfo("ffmpeg", "videoResult=====>6");
					callback.onResult(inputPath, 1);
				}
			}
			Long end = System.currentTimeMillis() / 1000;
			Long useTime = end - start;
		}
		// h265视频不转码
		else if (ret == 200) {
			if (callback != null) {
				callback.onResult(inputPath, 200);
			}
		} else {
			if (callback != null) {
				callback.onResult(inputPath, 1);
			}
		}
	}

	/**
	 * 宽高比
	 */
	static double ratio43 = 4.0 / 3;
	/**
	 * Compared by exact double equality in transcodeFile; 1920/1080 equals 16.0/9 because both
	 * divisions round the same real value.
	 */
	static double ratio169 = 16.0 / 9;

	/**
	 * Returns 2 when the input cannot be opened, is refused or throws, 200 for HEVC, and otherwise
	 * the transcode result; finally releases the native object on every path.
	 */
	public int transcodeFile(String inputPath, String outPath) {
		Transcoder transcoder = null;
		try {
			transcoder = new Transcoder();
			transcoder.initTranscoder();
			int videoResult = 138;
			int intputRet = 0;
			intputRet = transcoder.openInputFile(inputPath);
			AppLogger.logInfo("ffmpeg", " openInputFile===>" + inputPath + "=intputRet===>" + intputRet);

			if (intputRet < 0) {
				// 打开失败 退出
				return 2;
			}

			transcoder.initOptions();

			String videoCodec = transcoder.getVideoCodecName();
			AppLogger.logInfo("ffmpeg", " videoCodec===>" + videoCodec);

			if (videoCodec.equals("hevc") || videoCodec.equals("h265")) {

				AppLogger.logInfo("ffmpeg", "h265 video===>" + videoCodec);
				videoResult = 200;
			}

			else {
				int width = transcoder.getWidth();
				int height = transcoder.getHeight();

				AppLogger.logInfo("ffmpeg", "path....>" + inputPath);

				AppLogger.logInfo("ffmpeg", "transcoder w==>" + width + "h===>" + height);
				double scaleA = width / (double) height;
				double scaleB = height / (double) width;
				AppLogger.logInfo("ffmpeg", "===transcoder scale w:h==>" + scaleA + "====h:w===>" + scaleB);
				AppLogger.logInfo("ffmpeg", "===transcoder scale 4:3==>" + ratio43 + "====16:9===>" + ratio169);

				// Example: 1000x700 is neither ratio in either orientation and both sides are
				// under 1280, so it returns 2 untouched; 1920x1080 matches 16:9 and continues.
				if (scaleA != ratio43 && scaleB != ratio43 && scaleB != ratio169 && scaleA != ratio169) {
					AppLogger.logInfo("ffmpeg", "not 4:3 or 16 : 9 video size==>" + width + "h===>" + height);
					// 非4:3或16:9且两边都小于1280 返回2 不进入转码
					if (height < 1280 && width < 1280) {
						return 2;
					}
				}

				// Transcoding is skipped only when the path contains beiliao, the height is below
				// 1280, and the path lies outside beiliao/tempCompress/.
				if (!inputPath.contains("beiliao") || height >= 1280
						|| inputPath.contains("beiliao/tempCompress/")) {
					String audioCodec = transcoder.getAudioCodecName();

					AppLogger.logInfo("ffmpeg", "audio====>" + audioCodec + "video===>" + videoCodec);
					// Only AAC audio with H.264 video is re-encoded; any other pair gets 2.
					if (audioCodec.equals("aac") && videoCodec.equals("h264")) {

						// The first matching rule wins: portrait 1080x1920 hits this branch and
						// becomes 360x640, while landscape 1920x1080 has height 1080, falls to the
						// 720-and-above rule and becomes 968x540.
						if (height == 1920 || height == 1280 || height == 720 || height == 960) {
							if (height > width) {
								transcoder.optSetWidth(360);
								transcoder.optSetHeight(640);
							} else {
								transcoder.optSetWidth(640);
								transcoder.optSetHeight(360);

							}

						} else if (height == 2560) {
							if (width == 1600) {
								transcoder.optSetWidth(400);
								transcoder.optSetHeight(640);
							} else if (width == 1440) {
								transcoder.optSetWidth(360);
								transcoder.optSetHeight(640);

							} else {
								transcoder.optSetWidth(width / 4);
								transcoder.optSetHeight(height / 4);
							}
						} else if (height >= 3000 && width >= 2000) {
							transcoder.optSetWidth(width / 6);
							transcoder.optSetHeight(height / 6);
						} else if (height > 1280 && width > 1280) {

							transcoder.optSetWidth(width / 4);
							transcoder.optSetHeight(height / 4);
						} else if (height >= 720 && width >= 720) {
							transcoder.optSetWidth(width / 2 + 8);
							transcoder.optSetHeight(height / 2);

							AppLogger.logInfo("ffmpeg", "transcoder init 386 w==>" + width + "h===>" + height);
						} else if (height == 640 && width == 480) {
							transcoder.optSetWidth(384);
							transcoder.optSetHeight(512);

						} else if (height == 480 && width == 640) {
							transcoder.optSetWidth(512);
							transcoder.optSetHeight(384);

						} else if (height == 540 && width == 960) {
							transcoder.optSetWidth(640);
							transcoder.optSetHeight(480);

						} else if (height == 960 && width == 540) {
							transcoder.optSetWidth(480);
							transcoder.optSetHeight(640);

						} else if (height > 480 && width > 480) {
							transcoder.optSetWidth(width / 2);
							transcoder.optSetHeight(height / 2);

							AppLogger.logInfo("ffmpeg",
									"video--1-->"
											+ width
											+ "----"
											+ height);
						}
						else {
							transcoder.optSetWidth(width);
							transcoder.optSetHeight(height);

							AppLogger.logInfo("ffmpeg",
									"video--2-->"
											+ width
											+ "----"
											+ height);
						}

						// The output and filters are set up only after the size options are
						// chosen, and transcode runs last.
						transcoder.openOutputFile(outPath);
						transcoder.initFilters();
						videoResult = transcoder.transcode();
					} else {
						videoResult = 2;
					}
				} else {
					videoResult = 2;
				}

			}

			return videoResult;
		} catch (Throwable e) {
			AppLogger.logInfo("ffmpeg", "====>" + e.getMessage());
			AppLogger.logInfo("ffmpege", e);
		} finally {
			transcoder.freeObject();
		}
		return 2;
	}

	/**
	 * onResult is called on the same thread that called compressVideo, after any transcoding has
	 * finished.
	 */
	public interface CompressCallback {
		/**
		 * onResult:压缩回调
		 *
		 * @param result 压缩后的视频地址，也可能是原视频的地址
		 * @param status 0未转码, 1已尝试转码, 200为h265视频未转码
		 */
		public void onResult(String result, int status);
	}
}
