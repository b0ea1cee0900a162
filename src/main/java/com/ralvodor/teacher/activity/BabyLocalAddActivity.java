/*
 * Lets the user attach one image, date it, add text and upload it as a memory. The image comes
 * from the "Image" extra or from MediaSelectActivity, and loadImage takes its date from EXIF,
 * falling back to the current time. On upload, the file goes through UploadManager2, and its
 * returned URL is put into a bean from createMemoryBean. submitMemory then posts that bean to the
 * rich add request, and RichAddCallback closes the screen with result 999 on success. Shared
 * fields carry state between these steps: imagePath and imageUri from loading, timeSeconds from
 * updateTime, the image size from the loader, and sendButton's enabled state.
 */
package com.ralvodor.teacher.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.bean.Image;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.UploadManager2;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.parseBean.LifeRichAddParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.ImageUtils;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.sharelibrary.view.TextFont;
import com.lantemex.listener.ImageLoadOptions;
import com.lantemex.ImageLoaderManager;
import com.ralvodor.util.ImageOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 妙笔生花选择图片添加页面
 */
public class BabyLocalAddActivity extends FrameBaseActivity {

	/**
	 * Request code passed to the media picker and checked in onActivityResult.
	 */
	private static final int selectImageRequest = 2;
	private Button sendButton;
	private TextView titleView, cancelView;
	private ImageView addImageView;
	private EditText inputEdit;
	private TextView dateText;
	private View scrollView, dateLayout;
	private TextFont dateIcon;
	private Uri imageUri;
	private String imagePath;

	/**
	 * Resolved in processBiz: red marks a date taken from the image, and textColor marks a date
	 * the user picked.
	 */
	private int textColor, redColor;

	private BabyMemoryBean memoryBean;
	/**
	 * Set when the bitmap finishes loading and swapped if EXIF rotation applies; they stay 0 until
	 * then, and 0 is what gets submitted.
	 */
	private int imageWidth, imageHeight;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Set only by updateTime as milliseconds / 1000; 0 means no date yet, so the picker opens on
	 * today.
	 */
	private long timeSeconds;// 选择的时间，单位秒

	/**
	 * Kept in a field so the confirm listener can dismiss it.
	 */
	private Dialog dialog;

	/**
	 * Limits the future-date toast to once per picker opening; showDatePicker resets it to true.
	 */
	private boolean tipShown = true;

	private HttpCallback responseCallback = new RichAddCallback();

	/**
	 * Handles the rich add response: errcode 0 ends the screen with result 999, and every failure
	 * path re-enables sendButton, which was disabled when the upload started.
	 */
	private class RichAddCallback extends HttpCallback2 {
		@Override
		public void onSuccess(int requestId, String json) {

			switch (requestId) {
				case R.string.teacher_lifetime_rich_add:
					LifeRichAddParseBean bean = GsonUtil.fromJson(json, LifeRichAddParseBean.class);
					if (bean != null) {
						if (bean.errcode == 0) {
							// 成功
							AppLogger.logInfo("上传成功", bean + "");
							ToastUtils.showCenterToast(getApplicationContext(), "上传成功");
							// memoryBean is assigned just before submitMemory, so the success path
							// normally finishes here.
							if (memoryBean != null) {
								Intent intent = new Intent();
								intent.putExtra("className", BabyLocalAddActivity.class.getSimpleName());
								setResult(999, intent);
								finish();
							}
						} else {
							// 失败
							ToastUtils.showCenterToast(getApplicationContext(), "上传失败");
							sendButton.setEnabled(true);
						}
					} else {
						ToastUtils.showCenterToast(getApplicationContext(), "上传失败");
						sendButton.setEnabled(true);
					}
					break;
				default:
					break;
			}

		}

		@Override
		public void onFailure(int requestId, Throwable throwable) {
			// 失败
			ToastUtils.showCenterToast(getApplicationContext(), "上传失败");
			sendButton.setEnabled(true);
		}
	}

	/**
	 * Also runs the delayed keyboard request from adjustSoftInput. Its timeline_add_vpic case
	 * repeats onUploaded's bean building, and 10010 only re-enables sending.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.string.timeline_add_vpic:
				UploadImageParseBean bean = (UploadImageParseBean) msg.obj;
				if (bean != null) {
					String imageurl = bean.imageurl;
					memoryBean = createMemoryBean();
					memoryBean.data = imageurl;
					memoryBean.thum = imageurl;
					submitMemory(memoryBean);
				}

				break;
			case 10010:
				sendButton.setEnabled(true);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Snapshots the current fields; type is fixed at 5, and thum/data start as the local file URI
	 * (or "" with no image), which callers then replace with the uploaded URL.
	 */
	private BabyMemoryBean createMemoryBean() {
		BabyMemoryBean memory = new BabyMemoryBean();
		memory.width = imageWidth;
		memory.height = imageHeight;
		memory.type = 5;
		memory.rtext = inputEdit.getText().toString();
		// Seconds as a decimal string, e.g. timeSeconds 1700000000 gives "1700000000".
		memory.rtime = String.valueOf(timeSeconds);
		memory.thum = imageUri == null ? "" : imageUri.toString();
		memory.data = memory.thum;
		memory.imageAbsolutePath = imagePath;
		return memory;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = null;
		switch (id) {
		case R.id.navi_left_cancel:
			showGiveUpDialog();
			break;
		case R.id.right_btn:// 上传
			// hasImage ignores notify and is false only when imagePath is empty, so tapping upload
			// with no image does nothing.
			if (hasImage(true)) {
				uploadImage(imagePath);
				// Blocks a second upload while one is running; each failure callback turns it back
				// on.
				sendButton.setEnabled(false);
			}
			break;
		case R.id.image_toadd:// 添加图片
			intent = new Intent(getBaseContext(), MediaSelectActivity.class);
			// Asks for a single image; onActivityResult uses only the first entry anyway.
			intent.putExtra("select_mode", 0);
			intent.putExtra("select_image_max", 1);
			startActivityForResult(intent, selectImageRequest);
			break;
		case R.id.rel_bottom:// 选择日期
			showDatePicker(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation only once an image is loaded; otherwise it closes right away. The back
	 * key comes here too.
	 */
	private void showGiveUpDialog() {
		if (imageUri != null) {
			dialog = DialogUtil.createConfirmDialog(this, "", getString(R.string.baby_localadd_giveup), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
		} else {
			finish();
		}
	}

	private void showDatePicker(Context context) {
		tipShown = true;
		Calendar calendar = Calendar.getInstance();
		if (timeSeconds == 0) {
			calendar.setTime(new Date());
		} else {
			calendar.setTime(new Date(timeSeconds * 1000));
		}
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				// set() changes only the date fields, so the chosen day keeps the current clock
				// time. That makes today compare as earlier than the fresh "now" below, and it is
				// accepted.
				calendar.set(year, monthOfYear, dayOfMonth);
				if (calendar.before(Calendar.getInstance()) || calendar.equals(Calendar.getInstance())) {
					long tmpTimeMill = calendar.getTimeInMillis();
					updateTime(tmpTimeMill, false, true);
				} else {
					// Later dates are rejected without changing the shown date, with the tip shown
					// only once.
					if (tipShown) {
						ToastUtils.showCenterToast(getBaseContext(), getString(R.string.baby_localadd_timepick_tip));
						tipShown = false;
					}
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		dialog.show();
	}

	private boolean hasImage(boolean notify) {
		// Only the path decides; a path to a deleted file still counts, and uploadImage then logs
		// an error.
		if (TextUtils.isEmpty(imagePath)) {
			return false;
		}
		return true;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_babymemory_localadd);
	}

	@Override
	protected void findViewById() {
		cancelView = (TextView) findViewById(R.id.navi_left_cancel);
		sendButton = (Button) findViewById(R.id.right_btn);
		titleView = (TextView) findViewById(R.id.title_bar_center_text);// 显示标题
		addImageView = (ImageView) findViewById(R.id.image_toadd);
		inputEdit = (EditText) findViewById(R.id.input);
		dateText = (TextView) findViewById(R.id.text_date);
		dateLayout = findViewById(R.id.rel_bottom);
		dateIcon = (TextFont) findViewById(R.id.tv_date_icon);
		scrollView = findViewById(R.id.scrollview);
	}

	@Override
	protected void setListener() {
		cancelView.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		addImageView.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		inputEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					hideKeyboard();
				}
				return false;
			}
		});

		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int textLength = s.length();
				// Fires only when the length is exactly 100, not on each character beyond.
				if (textLength == 100) {
					ToastUtils.showCenterToast(getBaseContext(), getString(R.string.baby_text_limit));
				}
			}
		});
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch-down in the scroll area switches to resize mode and raises the
				// keyboard; returning false lets scrolling continue.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 事件开始，在整个scroll范围点击
					adjustSoftInput(1);
				}
				return false;
			}
		});
	}

	@Override
	public void onBackPressed() {
		showGiveUpDialog();
	}

	// 0 隐藏软键盘，其他值调整布局并弹出软键盘
	private void adjustSoftInput(int stateFlags) {
		if (stateFlags == 0) {
			BabyLocalAddActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} else {
			// 调整
			BabyLocalAddActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// The keyboard request runs 100 ms after the mode change, on the main thread through
			// handler.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(inputEdit, 0);
				}
			}, 100);
		}
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(BabyLocalAddActivity.this.getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	protected void processBiz() {
		textColor = getResources().getColor(R.color.text_content_common);
		redColor = getResources().getColor(R.color.red);
		cancelView.setVisibility(View.VISIBLE);
		cancelView.setText(R.string.cancel);
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setText(R.string.upload);
		titleView.setText(R.string.babymemory_addphoto);
		dateIcon.setText("a");

		Intent intent = getIntent();
		// A null image leaves the screen empty until one is picked.
		Image image = (Image) intent.getSerializableExtra("Image");
		loadImage(image);
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		adjustSoftInput(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 999 is the only result code accepted from the picker; other codes leave the current
		// image.
		if (requestCode == selectImageRequest && resultCode == 999 && data != null) {
			ArrayList<Image> selectedImages = (ArrayList<Image>) data.getSerializableExtra("selectImages");
			if (selectedImages != null && selectedImages.size() > 0) {
				loadImage(selectedImages.get(0));
			}
			// Clears the picker's shared selection so it does not carry over to the next time the
			// picker opens.
			SelectedImages.clearSelected();
		}
	}

	private void loadImage(Image image) {
		if (image != null) {
			imagePath = image.path;
			long dateAdd = image.dateAdded;
			imageUri = Uri.parse("file://" + imagePath);
			// Default when EXIF has no date or cannot be read; a parse failure is caught and keeps
			// this value.
			long timeMill = System.currentTimeMillis();
			try {
				ExifInterface exif = new ExifInterface(imagePath);
				String exifTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
				// EXIF DateTime uses colons in the date part, e.g. "2020:01:02 03:04:05".
				SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
				if (exifTime != null) {
					Date exifTime_mill = format.parse(exifTime);
					timeMill = exifTime_mill.getTime();
				}

				AppLogger.logInfo("timeMill=" + timeMill + ", date_added=" + dateAdd);
				AppLogger.logInfo("exifTime=" + exifTime + ", current=" + format.format(new Date()) + ", date_added="
						+ format.format(new Date(dateAdd * 1000)));
			} catch (Exception e) {
				AppLogger.logError("", e);
			}

			// fromChoose false shows this EXIF-or-now date in red until the user picks one.
			updateTime(timeMill, false, false);

			ImageLoaderManager.getInstance().displayImageWithOptionsAndListener(imageUri.toString(), addImageView, ImageOptions.defaultOptions(), new ImageLoadOptions() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						imageWidth = loadedImage.getWidth();
						imageHeight = loadedImage.getHeight();
					}

					// When rotation is not 0, the bitmap is redrawn rotated and the size re-read,
					// e.g. 4000x3000 at 90 degrees becomes 3000x4000.
					int degree = ImageUtils.readExifRotation(imagePath);
					if (degree != 0) {
						Matrix matrix = new Matrix();
						matrix.postRotate(degree);
						loadedImage = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, true);
						imageWidth = loadedImage.getWidth();
						imageHeight = loadedImage.getHeight();
					}
					if (loadedImage != null) {
						addImageView.setImageBitmap(loadedImage);
					}

					AppLogger.logInfo("degree=" + degree + ", imgWidth=" + imageWidth + ", imgHeight=" + imageHeight);
				}
			});

		}
	}

	/**
	 * Every call here passes customTime false, so the date row stays enabled with its icon
	 * visible.
	 */
	private void updateTime(long timeMill, boolean customTime, boolean fromChoose) {
		timeSeconds = timeMill / 1000;
		String timeText = "";
		// A non-positive time shows today's date, but timeSeconds keeps the value that was passed
		// in.
		if (timeMill > 0) {
			timeText = dateFormat.format(new Date(timeMill));
		} else {
			timeText = dateFormat.format(new Date());
		}
		AppLogger.logDebug("timeText==" + timeText + " timeMill==" + timeMill + " showNormal==" + customTime);
		SpannableStringBuilder builder = new SpannableStringBuilder(timeText);
		int length = timeText.length();
		if (customTime) {
			builder.setSpan(new ForegroundColorSpan(textColor), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			dateLayout.setEnabled(false);
			dateLayout.setFocusable(false);
			dateIcon.setVisibility(View.GONE);
		} else {
			if (fromChoose) {
				builder.setSpan(new ForegroundColorSpan(textColor), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				builder.setSpan(new ForegroundColorSpan(redColor), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			dateLayout.setEnabled(true);
			dateLayout.setFocusable(true);
			dateLayout.setOnClickListener(this);
			dateIcon.setVisibility(View.VISIBLE);
		}
		dateText.setText(builder);
	}

	private void uploadImage(String imageAbsolutePath) {
		String openid = PrefsHelper.getString("openid", null);
		// Without a path or a stored openid, nothing is uploaded and no callback runs.
		if (!TextUtils.isEmpty(imageAbsolutePath) && !TextUtils.isEmpty(openid)) {
			File file = new File(imageAbsolutePath);
			if (!file.exists()) {
				AppLogger.logError("", "图片不存在,imageAbsolutePath=" + imageAbsolutePath);
			} else {
				String file_abs_path = file.getAbsolutePath();
				String file_name = file.getName();
				long timestamp = System.currentTimeMillis() / 1000;
				String file_key = String.format("/life/%s/%s.jpg", openid, String.valueOf(timestamp));
				// Both upload callbacks dismiss this progress dialog.
				DialogUtil.showProgressDialog(this, getString(R.string.loading));
				UploadManager2.getInstance().uploadMode2(file_abs_path, new UploadManager2.UploadCallback() {
					@Override
					public void onUploaded(UploadImageParseBean result) {
						if (null != result) {
							String imageurl = result.imageurl;
							// The bean is rebuilt now so it carries the latest text and date, then
							// both URL fields point to the uploaded image.
							memoryBean = createMemoryBean();
							memoryBean.data = imageurl;
							memoryBean.thum = imageurl;
							submitMemory(memoryBean);
						} else {
							ToastUtils.showCenterToast(getApplicationContext(), "图片上传失败，请稍后重试...");
							sendButton.setEnabled(true);
						}
						DialogUtil.dismissProgressDialog();
					}

					@Override
					public void onFailed(Exception e) {
						ToastUtils.showCenterToast(getApplicationContext(), "图片上传失败，请稍后重试...");
						sendButton.setEnabled(true);
						DialogUtil.dismissProgressDialog();
					}
				}, null);
			}
		}
	}

	/**
	 * Posts the uploaded URL, text, size and time in seconds; the reply reaches responseCallback
	 * under the same request id.
	 */
	private void submitMemory(BabyMemoryBean memoryBean) {
		// 发送请求
		RequestParams p = new RequestParams();
		p.addParam("url", memoryBean.thum);
		p.addParam("text", memoryBean.rtext);
		p.addParam("width", String.valueOf(memoryBean.width));
		p.addParam("height", String.valueOf(memoryBean.height));
		p.addParam("time", memoryBean.rtime);

		HttpClient.getInstance().request(R.string.teacher_lifetime_rich_add, p, responseCallback);

	}

}
