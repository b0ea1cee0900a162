/*
 * Static helpers for an Android app's screens: screen metrics, image and video decoding, network
 * and storage checks, date, size and version formatting, form validation, vendor status bar
 * styling, list-row binding and logout. The only stored state is the two brand-name fields read by
 * the brand checks. The image methods share a two-pass decode: bounds are read first,
 * calculateInSampleSize picks a sample factor from them, and then the file is decoded at that
 * factor. Form validators read an EditText's trimmed text and, on failure, move focus back to the
 * field. Many helpers catch exceptions and print them instead of throwing.
 */
package app.prefs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.sharelibrary.view.TextFont;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiUtils {
	/**
	 * 获取sdk version
	 *
	 * @return
	 */
	public static int getSdkVersion() {
		int version;
		try {
			version = Build.VERSION.SDK_INT;
		} catch (NumberFormatException e) {
			version = -1;
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获取屏幕尺寸
	 *
	 * @return
	 */
	public static int[] getScreenSize(Context context) {
		// Returns the default display's size in pixels as {width, height}; compressImageToBytes
		// depends on this order.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	/**
	 * 得到屏幕宽度
	 *
	 * @param activity
	 * @return
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 得到屏幕高度度
	 *
	 * @param activity
	 * @return
	 */
	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 得到屏幕密度度
	 *
	 * @param activity
	 * @return
	 */
	public static float getScreenDensity(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.density;
	}

	/**
	 * 编码图片到base
	 *
	 * @param filePath
	 */
	public static String encodeImageBase64(Context context, String filePath) {
		// An image that cannot be decoded yields the empty string. Otherwise the JPEG bytes are
		// encoded with Base64.DEFAULT, which puts line breaks into the output.
		String result = "";

		byte[] imageBt = compressImageToBytes(context, filePath);
		if (imageBt == null) {
			File file = new File(filePath);
			try {
				UiUtils.formatFileSize(UiUtils.getFolderSize(file));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		result = new String(Base64.encode(imageBt, Base64.DEFAULT));
		return result;
	}

	/**
	 * 从指定路径图像压缩到图像字节
	 */
	public static byte[] compressImageToBytes(Context context, String filePath) {
		// The Context is cast to Activity, so passing any other kind of Context throws
		// ClassCastException. The screen size becomes the decode target.
		int[] wh = getScreenSize((Activity) context);
		int w = wh[0];
		int h = wh[1];
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels. The flag
		// must be cleared before the second decode, or no bitmap comes back.
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, newOpts);
		int sampleSize = calculateInSampleSize(newOpts, w, h);
		newOpts.inSampleSize = sampleSize;
		newOpts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, newOpts);
		// Null when the file is missing or is not a decodable image.
		if (bitmap == null) {
			return null;
		}
		byte[] data = compressBitmap(bitmap);
		return data;
	}

	/**
	 * 缩放图片
	 *
	 * @param context
	 * @param filePath
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap getScaledBitmap(Context context, String filePath,
										 int w, int h) {
		// w and h are taken as dp and multiplied by the density. For example, 100 x 50 at density
		// 3 gives a 300 x 150 pixel target. The result is only subsampled, not resized to that
		// exact size, and is null if the file cannot be decoded.
		float ds = getScreenDensity((Activity) context);
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, newOpts);
		int sampleSize = calculateInSampleSize(newOpts, (int) (w * ds),
				(int) (h * ds));
		newOpts.inSampleSize = sampleSize;
		newOpts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, newOpts);
		return bitmap;
	}

	/**
	 * 创建视频缩放图片
	 *
	 * @param videoPath
	 * @param w
	 * @param h
	 * @param type      {@link android.provider.MediaStore.Video.Thumbnails#MICRO_KIND} or
	 *                  {@link android.provider.MediaStore.Video.Thumbnails#MINI_KIND}
	 * @return
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int w, int h,
										   int type) {
		Bitmap bitmap = null;
		try {
			// A frame of the requested kind is grabbed and then cropped and scaled to exactly w x
			// h; OPTIONS_RECYCLE_INPUT frees the intermediate frame. If the first call throws,
			// null is returned.
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath , type);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * bitmap压缩为字节
	 *
	 * @param bitmap
	 */
	public static byte[] compressBitmap(Bitmap bitmap) {
		// Encodes as JPEG at quality 80. The bitmap passed in is recycled afterwards, so the
		// caller must not draw or reuse it.
		Bitmap copy = Bitmap.createBitmap(bitmap);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		copy.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		// 回收
		bitmap.recycle();
		return baos.toByteArray();
	}

	/**
	 * 计算采样大小
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
											int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		// The factor comes from the longer source side only. Example: a 4000 x 3000 source against
		// a 1080 x 1920 target is wider than tall, so round(4000 / 1080) = round(3.7) = 4. A
		// source that fits the target on both sides keeps 1.
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {

			// 计算出实际宽度和目标宽度的比率
			if (width > height) {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			} else {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			}
		}
		return inSampleSize;
	}

	/**
	 * 检查网络是否链接
	 *
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		// A null context, or no active network, gives false.
		boolean isOk = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo aInfo = cm.getActiveNetworkInfo();
			if (aInfo != null && aInfo.isConnected())
				isOk = true;
		}
		return isOk;
	}

	/**
	 * 检查是否wifi连接
	 *
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the active network is checked, by comparing its type name with WIFI ignoring case.
		if (info != null && "WIFI".equalsIgnoreCase(info.getTypeName()))
			return true;
		return false;
	}

	/**
	 * 获取存储设备路径
	 *
	 * @return
	 */
	public static String getExternalStoragePath() {
		// Returns the empty string when external storage is not mounted.
		String dir = Environment.getExternalStorageState();
		if (dir.equals(Environment.MEDIA_MOUNTED)) {
			dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			dir = "";
		}
		return dir;
	}

	/**
	 * 获取相机存储路径
	 *
	 * @return
	 */
	public static String getCameraDir() {
		// The mkdirs result is ignored, so the returned path may not exist if creation failed.
		File dir = new File(getExternalStoragePath() + "/DCIM/Camera");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 获取应用程序桢图缓存路径
	 *
	 * @return
	 */
	public static String getModelImageDir() {
		File dir = new File(getExternalStoragePath() + "/beiliao/ModeImg");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 当前时间字符串
	 *
	 * @return String
	 */
	public static String getCurrentTimeString() {
		// Formats in the device's default time zone and locale.
		String str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis()));
		if (null == str || "".equalsIgnoreCase(str)) {
			str = "0000-00-00 00:00";
		}
		return str;
	}

	/**
	 * 格式化time
	 *
	 * @param t
	 * @return
	 */
	public static String formatMinuteSecond(String t) {
		long time = StringUtils.parseLong(t);
		// t is in seconds and is turned into milliseconds. Minutes wrap every hour, so 3725 gives
		// "02:05".
		String str = new SimpleDateFormat("mm:ss").format(new Date(time * 1000));
		if (null == str || "".equalsIgnoreCase(str)) {
			str = "00:00";
		}
		return str;
	}

	/**
	 * 设备型号
	 *
	 * @return
	 */
	public static String getDeviceModel() {
		String model = Build.MODEL;
		model = model.toLowerCase();
		return model;
	}

	/**
	 * 打印错误日志
	 *
	 * @param obj
	 */
	public static void logError(Object obj) {
		Log.e("beiliao", obj + "");
	}

	/**
	 * 设置视图是否显示
	 *
	 * @param view
	 * @param visibility
	 */
	public static void setViewVisibility(View view, int visibility) {
		view.setVisibility(visibility);
	}

	/**
	 * 根据viewId设置是否显示视图
	 *
	 * @param activity
	 * @param id
	 * @param visibility
	 */
	public static void setViewVisibilityById(Activity activity, int id,
											 int visibility) {
		// If the id is not in the activity's layout, findViewById returns null and this throws
		// NullPointerException.
		View view = activity.findViewById(id);
		view.setVisibility(visibility);
	}

	/**
	 * 拷贝io流
	 *
	 * @param input
	 * @param output
	 * @throws IOException
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		// Reads in 1 KB chunks until end of stream; neither stream is closed here, and a read or
		// write error reaches the caller.
		while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * 格式化数
	 *
	 * @param number
	 * @return
	 */
	public static String formatNumber(Object number) {
		// Grouping is off and up to 100 fraction digits are kept, so 1234567.5 becomes
		// "1234567.5". The argument must be a Number, or format throws IllegalArgumentException.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(100);
		nf.setGroupingUsed(false);
		return nf.format(number);
	}

	/**
	 * 获取目录大小
	 *
	 * @param f
	 * @return
	 * @throws Exception
	 */
	public static long getFolderSize(File f) throws Exception {
		long size = 0;
		// listFiles returns null for a path that is not a readable directory, which makes the loop
		// throw. Subdirectories are summed recursively.
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFolderSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	/**
	 * 格式化文件
	 *
	 * @param fileS
	 * @return
	 */
	public static String formatFileSize(long fileS) {
		// Zero gives the empty string. The pattern "#.00" always shows two decimals, so 512
		// becomes "512.00B", 1536 becomes "1.50K" and 3 * 1048576 becomes "3.00M".
		String fileSizeString = "";
		if (0 == fileS)
			return fileSizeString;
		DecimalFormat df = new DecimalFormat("#.00");
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * 将数值除以100格式化为字符串,如 102 -> 1.02, 100 -> 1
	 */
	public static String formatVersion(int intversion) {
		String sversion = "";
		// The last two digits become the fraction, padded to two places. For example, 110 gives
		// "1.10", 1234 gives "12.34" and 105 gives "1.05".
		int ml = intversion % 100;
		if (ml >= 10) {

			sversion = (intversion / 100) + "." + (intversion % 100);
		} else {
			sversion = ((intversion / 100) + ".0" + (intversion % 100));
			if (sversion.endsWith(".00")) {
				sversion = sversion.replace(".00", "");
			}
		}
		return sversion;
	}

	/**
	 * Same rules for long values. For example, 100000 gives "1000" and 100099 gives "1000.99".
	 */
	public static String formatVersionLong(long intversion) {
		String sversion = "";
		long ml = intversion % 100;
		if (ml >= 10) {

			sversion = (intversion / 100) + "." + (intversion % 100);
		} else {
			sversion = ((intversion / 100) + ".0" + (intversion % 100));
			if (sversion.endsWith(".00")) {
				sversion = sversion.replace(".00", "");
			}
		}
		return sversion;
	}

	/**
	 * 设置编辑框结尾处为光标
	 *
	 * @param editText
	 */
	public static void setTextAndCursorEnd(EditText editText, String s) {
		editText.setText(s);
		// The cursor goes to the trimmed length, so with "ab  " it sits after "b", before the
		// trailing spaces. A null s throws.
		editText.setSelection(s.trim().length());
	}

	public static boolean validatePhone(Context ctx, EditText editText) {

		boolean result = false;
		String input = editText.getText().toString().trim();
		// Accepts 11 digits that start with 13x, 15 followed by any digit but 4, 18x, or 145/147.
		// For example, 13812345678 passes and 15412345678 fails.
		boolean isMobile = matchesRegex(
                "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(14[5,7]))\\d{8}$", input);
		if (("").equals(input.trim())) {
			editText.requestFocus();
			editText.setFocusableInTouchMode(true);
		} else if (!isMobile) {
			editText.requestFocus();
			editText.setFocusableInTouchMode(true);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 校验邮件地址
	 *
	 * @param ctx
	 * @param editText
	 * @return
	 */
	public static boolean validateEmail(Context ctx, EditText editText) {
		boolean result = false;
		String email = editText.getText().toString().trim();
		// The pattern is checked first, so an empty string already fails there. Text that matches
		// but is longer than 50 characters is still rejected.
		boolean iscompliant = matchesRegex(
                "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$",
                email);
		if (!iscompliant) {
			editText.requestFocus();
			editText.setFocusableInTouchMode(true);
		} else if (("").equals(email.trim())) {
			editText.requestFocus();
			editText.setFocusableInTouchMode(true);
		} else if (email.length() > 50) {
			editText.requestFocus();
			editText.setFocusableInTouchMode(true);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 校验名称长度 最短2个字符，最长16个字符
	 *
	 * @param ctx
	 * @param editText
	 * @return
	 */
	public static boolean validateNameLength(Context ctx, EditText editText) {
		String value = editText.getText().toString().trim();
		// Counts characters after trimming, so 2 to 16 characters pass whatever the script.
		if (!"".equals(value) && value.length() >= 2 && value.length() <= 16) {
			return true;
		}
		return false;
	}

	/**
	 * 校验名称字节数：最多16个字节
	 *
	 * @param ctx
	 * @param editText
	 * @return
	 */
	public static boolean validateNameBytes(Context ctx, EditText editText) {
		boolean result = false;
		// Besides the 2 to 16 length rule, any character that takes more than one byte in the
		// default charset is rejected. For example, "ab中" in UTF-8 is 5 bytes for 3 characters, so
		// it fails.
		String value = editText.getText().toString().trim();
		if (("").equals(value)) {
			editText.requestFocus();
			editText.setFocusableInTouchMode(true);
		} else if (value.length() < 2 || value.length() > 16) {
			editText.requestFocus();
			editText.setFocusableInTouchMode(true);
		} else if (value.getBytes().length > 0
				&& (value.getBytes().length != value.length())) {
			editText.requestFocus();
			editText.setFocusableInTouchMode(true);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 密码复杂度检
	 *
	 * @param ctx
	 * @param editText
	 */
	public static boolean validatePasswordComplexity(Context ctx,
                                                     EditText editText) {
		// Returns false only when the whole trimmed value is letters only, digits only, or only
		// symbols from the listed set. Mixed input passes, and so does empty input, because "+"
		// needs at least one character.
		boolean isnotValid = true;

		String value = editText.getText().toString().trim();
		if (matchesRegex("[a-zA-Z]+", value)
				|| matchesRegex("[0-9]+", value)
				|| matchesRegex(
                "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]+",
                value)) {
			editText.requestFocus();
			editText.setFocusableInTouchMode(true);
			isnotValid = false;
		}
		return isnotValid;
	}

	/**
	 * 获取密码强度情况
	 *
	 * @param ctx
	 * @param password
	 * @return 0:weak 1:medium 2:strong
	 */
	public static int getPasswordStrength(Context ctx, String password) {
		// 0 for a single character class, 2 when a digit, a letter and a non-alphanumeric
		// character are all present, and 1 otherwise. For example, "abcdef" gives 0, "abc123"
		// gives 1 and "abc123!" gives 2. The empty string gives 1.
		int passwordWeak = 0;
		if (matchesRegex("[a-zA-Z]+", password)
				|| matchesRegex("[0-9]+", password)
				|| matchesRegex(
                "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]+",
                password)) {
			passwordWeak = 0;

		}

		else if (matchesRegex("^.*\\d+.*$", password)
				&& matchesRegex("^.*[a-zA-Z]+.*$", password)
				&& matchesRegex("^.*[^a-zA-Z0-9]+.*$", password)) {
			passwordWeak = 2;
		} else {
			passwordWeak = 1;
		}

		return passwordWeak;
	}

	/**
	 * 判断两个text是不是相等
	 *
	 * @param ctx
	 * @param newEdittext
	 * @param confirmEdittext
	 * @return
	 */
	public static boolean validateSameText(Context ctx,
                                           EditText newEdittext, EditText confirmEdittext) {
		boolean result = true;
		String newPassword = newEdittext.getText().toString().trim();
		String confirmPassword = confirmEdittext.getText().toString().trim();

		// Both sides are trimmed before comparing. On a mismatch, focus goes to the first field.
		if (!newPassword.equals(confirmPassword)) {
			newEdittext.requestFocus();
			newEdittext.setFocusableInTouchMode(true);
			result = false;
		}
		return result;
	}

	/**
	 * 正则表达式质检
	 */
	public static boolean matchesRegex(String regex, String value) {
		// The pattern is compiled on every call, and matches() requires the whole value to match,
		// not just a part of it.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(value);
		return matcher.matches();
	}

	/**
	 * base64解码
	 *
	 * @param info
	 * @return
	 */
	public static String base64Decode(String info) {
		// The decoded bytes are turned into text with the platform default charset.
		byte[] rs = Base64.decode(info, Base64.DEFAULT);
		String rsString = new String(rs);
		return rsString;
	}

	public static void hideIfExpired(Context ctx, TextView lable, ImageView icon, Long expireTime) {
		// Whole days from now until expireTime (given in seconds), truncated toward zero. For
		// example, 36 hours ahead gives 1. A null expireTime throws on unboxing.
		int d = (int) ((expireTime * 1000 - System.currentTimeMillis()) / (24 * 3600 * 1000));

		if (d < 1 && d >= 1) {
			lable.setVisibility(View.INVISIBLE);
			if (icon != null) {
				icon.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 生成一组TextView
	 *
	 * @param ctx
	 * @param menus
	 * @param menu_content
	 */
	public static void addTextItems(Context ctx,
									String[] menus, LinearLayout menu_content) {
		LayoutParams layoutParam;
		// Each item fills the width with layout weight 1 and is shown in white 15sp text, centred
		// horizontally. The views are appended in array order.
		for (int i = 0; i < menus.length; i++) {
			TextView tv = new TextView(ctx);
			layoutParam = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 1);
			tv.setLayoutParams(layoutParam);
			tv.setText(menus[i]);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			menu_content.addView(tv);
		}
	}

	/**
	 * 设置文本
	 *
	 * @param tv
	 * @param t
	 */
	public static void setDateText(TextView tv, String t) {
		long time = StringUtils.parseLong(t);
		// t is in seconds and is shown as yyyy.MM.dd in the default time zone.
		String str = new SimpleDateFormat("yyyy.MM.dd").format(new Date(
				time * 1000));
		if (null == str || "".equalsIgnoreCase(str)) {
			str = "0000.00.00 ";
		}
		tv.setText(str);
	}

	/**
	 * 掐头去尾
	 *
	 * @param info
	 * @return
	 */
	public static String extractBody(String info) {
		String result;

		// Drops the first line and everything from the last line break that starts at or before
		// length - 5. For example, "h\nbody\ntail\n" (length 12) searches back from index 7, finds
		// the break at 6, and returns "body".
		int heading = info.indexOf("\n");
		int trialing = info.lastIndexOf("\n", info.length() - 5);
		result = info.substring(heading + 1, trialing);

		return result;
	}

	/**
	 * 获取audio播放时间
	 *
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String getAudioDurationText(Context context, Uri uri) {
		// If MediaPlayer.create fails, the URI path is tried as a file path with a fresh player.
		// Either way the player is released after its duration is read.
		MediaPlayer mp = MediaPlayer.create(context, uri);
		if(mp == null)
		{
			mp = new MediaPlayer();
			try {
				mp.setDataSource(uri.getPath());
				mp.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		int dur = mp.getDuration();
		mp.release();

		String s;
		// Durations under one second show as "00:01". 125000 ms gives "02:05" and 45000 ms gives
		// "00:45". Minutes are not capped at 59.
		int durS = dur / 1000;
		if (durS < 1)
			s = "00:01";
		else if (durS >= 60) {
			int durM = durS / 60;
			durS = durS % 60;

			s = durM >= 10 ? durM + "" : "0" + durM;
			s += ":";
			s += (durS >= 10) ? durS + "" : "0" + durS;
		} else {

			s = (durS >= 10) ? durS + "" : "0" + durS;
			s = "00:" + s;
		}

		return s;
	}

	private static String[] brands = {"xiaomi", "meizu", "vivo", "samsung", "huawei", "google", "smartisan", "honor"};
	private static String oppoBrand = "oppo";

	/**
	 * 判断手机品牌是否在已知列表中(oppo除外)
	 */
	public static boolean isKnownBrand() {
		// The brand is lower-cased and compared by prefix. Any brand starting with oppo is
		// rejected before the list is checked, and unlisted brands are logged.
		String brand = Build.BRAND;
		if (!TextUtils.isEmpty(brand) && !brand.toLowerCase().startsWith(oppoBrand)) {
			for (String k : brands) {
				if (brand.toLowerCase().startsWith(k)) {
					return true;
				}
			}
			AppLogger.logInfo("brand==" + brand);
		}
		return false;
	}

	/**
	 * 根据手机厂商修改状态栏字体颜色的方法
	 *
	 * @param activity
	 * @return
	 */
	public static boolean setStatusBarDarkByBrand(Activity activity) {
		// brands[0] and brands[1] are read by index, so reordering the array changes which vendor
		// call runs. Any non-empty brand returns true, even one that matches neither.
		String brand = Build.BRAND;
		if (!TextUtils.isEmpty(brand)) {
			//小米手机和魅族手机上设置状态栏字体颜色
			if (brand.toLowerCase().startsWith(brands[0])) {
				setMiuiStatusBarDark(activity, true);
			} else if (brand.toLowerCase().startsWith(brands[1])) {
				setMeizuStatusBarDark(activity, true);
			}
			AppLogger.logInfo("brand == " + brand);
			return true;
		}
		return false;
	}

	/**
	 * 魅族手机设置状态栏字体颜色方法
	 *
	 * @param activity
	 * @param dark
	 * @return
	 */
	public static boolean setMeizuStatusBarDark(Activity activity, boolean dark) {
		boolean result = false;
		if (activity != null) {
			try {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				// A static field of the vendor's window parameters supplies the dark-icon bit.
				// That bit is set or cleared in the instance flags and written back through
				// setAttributes. Any reflection failure leaves the window unchanged and returns
				// false.
				Field darkFlag = WindowManager.LayoutParams.class
						.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
				Field meizuFlags = WindowManager.LayoutParams.class
						.getDeclaredField("meizuFlags");
				darkFlag.setAccessible(true);
				meizuFlags.setAccessible(true);
				int bit = darkFlag.getInt(null);
				int value = meizuFlags.getInt(lp);
				if (dark) {
					value |= bit;
				} else {
					value &= ~bit;
				}
				meizuFlags.setInt(lp, value);
				activity.getWindow().setAttributes(lp);
				result = true;
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * 修改miui状态栏字体颜色
	 */
	public static boolean setMiuiStatusBarDark(Activity activity, boolean dark) {
		boolean result = true;
		Class<? extends Window> clazz = activity.getWindow().getClass();
		Class<?> layoutParams = null;
		try {
			// The vendor call takes a value and a mask. Passing the flag as the mask with a value
			// of 0 clears dark mode, and passing it as the value sets it. A null activity throws
			// before the try.
			layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			int darkModeFlag = layoutParams.getField(
					"EXTRA_FLAG_STATUS_BAR_DARK_MODE")
					.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class,
					int.class);
			extraFlagField.invoke(activity.getWindow(), dark ? darkModeFlag : 0,
					darkModeFlag);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 解决手机设置了"超大字体"时,页面也会显示超大字体的问题
	 *
	 * @param context
	 */
	public static void resetFontScale(Context context) {
		Resources res = context.getResources();
		Configuration configuration = res.getConfiguration();
		// Forcing fontScale to 1 makes sp sizes ignore the user's font-size setting for this
		// Resources object.
		configuration.fontScale = 1;
		res.updateConfiguration(configuration, res.getDisplayMetrics());
	}

    /**
     * 检测状态栏高度
     * @param context
     * @return
     */
	public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Reads the platform dimension by name and returns 0 when it is not defined.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
	 * 打开外部链接
	 */
	public static void openUri(Context context, Uri uri) {
		try {
			// Any failure to launch, such as no app handling the URI, is printed and swallowed.
			ActivityLauncher.startActivity(context, new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 检测应用是否在前台运行
	 */
	public static boolean isAppInBackground(Context context) {
		boolean isInBackground = false;
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if(am != null)
			{
				// Returns true only when this package's process is found with an importance other
				// than foreground. A missing entry gives false, and a null manager gives true. An
				// exception leaves the result false.
				for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
					if (processInfo.processName.equals(context.getPackageName())) {
						return processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
					}
				}
				return false;
			}
			isInBackground = true;
		} catch (Exception e) {}
		return isInBackground;
	}

	public static boolean isPhoneNumber(String phone) {
		// Only the length is checked, so any 11-character string passes.
		return !TextUtils.isEmpty(phone) && phone.length() == 11;
	}

	/**
	 * 退出登陆
	 */
	public static void logout(Activity activity) {
        Context applicationContext = activity.getApplicationContext();

		// Nothing here waits on or checks the response; the local logout continues regardless of
		// the outcome.
		HttpClient.getInstance().request(R.string.teacher_loginout, new RequestParams(false), new HttpCallback2());

		// Push is turned off and login data cleared before the login screen starts, so the new
		// screen finds no session.
		com.ralvodor.igexin.PushHelper.turnOffPush2(applicationContext);

		PublicUtils.clearLoginPrefs(applicationContext);
		PublicUtils.logout3();
		Intent intent = new Intent(activity, LoginActivity.class);
		// The extra tells the login screen it was reached by logging out.
		intent.putExtra("logout", true);
		ActivityLauncher.startActivityAndFinish(activity, intent);
	}

	/**
	 * 可直接绑定的列表样式背景
	 * @param root 需要绑定的root view
	 * @param txtLeft 左边的文本
	 * @param txtContent 居中的文本
	 * @param txtRight 右边的箭头文本
	 */
	public static void bindListItem(View root, String txtLeft, String txtContent, String txtRight) {
		try {
			if (root != null) {
				// The title view comes from the wallet resources and the icons from the app's own.
				// A missing title view throws before anything else is set, and the exception is
				// caught below.
				TextView tvTitle = (TextView) root.findViewById(com.ralvodor.wallet.R.id.tv_item);
				if (!TextUtils.isEmpty(txtContent)) {
					tvTitle.setText(txtContent);
				} else {
					tvTitle.setText("");
				}
				TextFont tvLeftIcon = (TextFont) root.findViewById(R.id.tv_left_icon);
				if (!TextUtils.isEmpty(txtLeft)) {
					if (tvLeftIcon != null) {
						tvLeftIcon.setText(txtLeft);
					}
				} else {
					if (tvLeftIcon != null) {
						tvLeftIcon.setVisibility(View.GONE);
					}
					View lyLeftIcon = root.findViewById(R.id.ly_left_icon);
					if (lyLeftIcon != null) {
						lyLeftIcon.setVisibility(View.GONE);
					}
				}

				TextFont tvRightIcon = (TextFont) root.findViewById(R.id.tv_right_icon);
				if (!TextUtils.isEmpty(txtRight)) {
					if (tvRightIcon != null) {
						tvRightIcon.setText(txtRight);
					}
				} else {
					//当右边文字为空的时候，默认显示 R(右箭头)
					if (tvRightIcon != null) {
						tvRightIcon.setText("R");
					}
				}
				// These three views are hidden on every call, so a layout without any of them ends
				// the binding in the catch block.
				root.findViewById(R.id.tv_num).setVisibility(View.GONE);
				root.findViewById(com.ralvodor.wallet.R.id.tv_right).setVisibility(View.GONE);
				root.findViewById(R.id.tv_circle_dot).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 可直接绑定的列表样式背景
	 * @param root 需要绑定的root view
	 * @param txtRight 左边的图标资源
	 * @param txtMid 文本内容
	 */
	public static void bindListItemWithIcon(View root, int txtRight, String txtMid) {
		try {
			if (root != null) {
				TextView tvTitle = (TextView) root.findViewById(com.ralvodor.wallet.R.id.tv_item);
				if (!TextUtils.isEmpty(txtMid)) {
					tvTitle.setText(txtMid);
				} else {
					tvTitle.setText("");
				}

				// The int parameter is a drawable resource id, set on the left-icon view, which
				// must be an ImageView in this layout.
				ImageView tvRightIcon = (ImageView) root.findViewById(R.id.tv_left_icon);
				tvRightIcon.setImageResource(txtRight);
				root.findViewById(R.id.tv_num).setVisibility(View.GONE);
				root.findViewById(com.ralvodor.wallet.R.id.tv_right).setVisibility(View.GONE);
				root.findViewById(R.id.tv_circle_dot).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 设置文字资源或文字字符串，如果字符串为空，则显示文字资源
	 * @param activity
	 * @param textViewId
	 * @param textStr
	 * @param textResId
     */
	public static void setTextOrResource(Activity activity, int textViewId, String textStr, int textResId){
		// An empty string falls back to the resource id. If the id is also 0, the text stays
		// unchanged.
		if(activity!=null&&textViewId!=0) {
			try {
				TextFont textView = (TextFont) activity.findViewById(textViewId);
				if (TextUtils.isEmpty(textStr)) {
					if(textResId!=0){
						textView.setText(textResId);
					}
				} else {
					textView.setText(textStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setBackTextRes(Activity activity, int textRes) {
		if(activity!=null&&textRes!=0) {
			try {
				// Writes to the back-label view in the wallet resources; a zero resource id is
				// skipped.
				TextView textView = (TextView) activity.findViewById(com.ralvodor.wallet.R.id.text_back);
				textView.setText(textRes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setBackText(Activity activity,String text) {
		try {
			// Empty text is ignored, leaving the current label in place.
			if (activity != null && !TextUtils.isEmpty(text)) {
				TextView textView = (TextView) activity.findViewById(com.ralvodor.wallet.R.id.text_back);
					textView.setText(text);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
