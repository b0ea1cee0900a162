/*
 * Builds a teacher's compose screen for posting text, photos and one video to one or more classes.
 * processBiz reads the launch extras and fills the shared selectedImages list from a
 * pre-selection, recommendation data and a saved draft, then starts a timer that saves drafts. A
 * commit click runs onClick, then publish, submit and publishContent, and ends in upLoadServer.
 * There, text-only posts go straight to HttpClient and are answered by PublishResponseHandler,
 * while posts with media are handed to PublishService as a ChatdetailPublish. autoSaveDraft
 * decides whether saveDraft stores the current content or an empty draft, and selectedImages is
 * mirrored into the static SelectedImages helper.
 */
package com.ralvodor.teacher.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.LikeBean;
import com.ralvodor.bean.NoticeParamBean;
import com.ralvodor.bean.PublishInClassDraftBean;
import com.ralvodor.bean.TimelineHelperParseBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.InsuranceSelectedEvent;
import com.ralvodor.event.VideoSelectedEvent;
import com.ralvodor.event.ClassChatRefreshEvent;
import com.ralvodor.event.ExitEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.notification.NotificationCache;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.dialog.PublishTypeSelector;
import com.ralvodor.mediathum.ImageBucket;
import com.ralvodor.mediathum.MediaLibrary;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.MediaSelectImageActivity;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.parseBean.InsuranceParseBean;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.publish.PublishService;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.PublishImageAdapter;
import com.ralvodor.teacher.adapter.ExpressionPagerAdapter;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DraftUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.google.gson.Gson;
import com.lantemex.ImageLoadHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 班级发布页
 */
public class PublishInClassActivity extends FrameBaseActivity implements OnClickListener {

	/**
	 * Colour of the commit button while canPublish is false; darkTextColor is used when it is
	 * true. updateCommitState and onActivityResult set the colour and the flag together, so the
	 * colour is the only visible sign of canPublish.
	 */
	private static final int grayTextColor = 0xFFB4B5B6;
	/** 发表按钮可用时的字体颜色 */
	private static final int darkTextColor = 0xFF636566;
	
	/**
	 * Extra key shared by start, which writes a TimelineHelperParseBean.DataBean under it, and
	 * processRecommendData, which reads it back.
	 */
	private static final String HELPER_DATA_BEAN_KEY = "helperDataBean";
	private View cancelView;
	private Button commitButton;
	private GridView mediaGrid;
	private EditText contentEdit;
	private ExpressionUtil expressionUtil;
	private ExpressionPagerAdapter expressionAdapter;
	private View toolChangeLayout, exchangeLayout, publishToLayout;
	private TextFont expressionIcon;
	private ViewPager expressionPager;
	private LinearLayout expressionPoints;
	private PublishImageAdapter mediaAdapter;
	private ViewHelper viewBinder;
	private ViewGroup publishTypeContainer;
	private PublishTypeSelector publishTypeSelector;
	private TextView publishToText;
	/**
	 * Cleared on ACTION_MOVE and set again on ACTION_UP by the touch listener; ACTION_DOWN opens
	 * the keyboard panel only while it is true.
	 */
	boolean allowExpressionPanel = true;
	private TimelineHelperParseBean.DataBean helperData;

	/**
	 * 收起键盘和表情面板
	 */
	private static final int EXCHANGE_FAILED = 0;
	/**
	 * 弹出键盘
	 */
	private static final int EXCHANGE_OPEN = 1;
	/**
	 * 显示表情面板
	 */
	private static final int EXCHANGE_EXP = 2;

	// 已选中的图片和视频
	private ArrayList<Image> selectedImages = new ArrayList<>();

	/**
	 * Comes from the "checkin" extra and may be null. It supplies the fallback checkin id in
	 * publishContent, the kindergarten id for the update-tip dialog, and the class fields copied
	 * into the media publish record.
	 */
	private CheckinClassBean checkinClass;
	// 当前面板状态
	private int panelMode = 0;

	private TopicListParseBean.Info communityInfo;// 话题
	/**
	 * Example: "c1,c2" publishes to two classes, and updatePublishTo labels the target with c1's
	 * class name and the count 2. onActivityResult rewrites it after class selection, and an empty
	 * selection makes it "".
	 */
	private String checkinids;// 可能有多个，用逗号分隔
	/** 标题 */
	private String title;
	/**
	 * Numeric style code sent to the server. processBiz derives "1" to "4" from PUBLISH_TYPE, the
	 * PublishTypeSelector can change it, and "5" switches upLoadServer to the post-add request
	 * with title and plate id.
	 */
	private String publishStyle;
	private String contentText;
	/**
	 * Gates submit inside publish. updateCommitState recomputes it on every text change, and
	 * onActivityResult sets it from the media count.
	 */
	private boolean canPublish = false;
	private String preventKid = "";

	/**
	 * Acquired in onResume and released in onDestroy, so the CPU stays awake while this screen
	 * exists.
	 */
	PowerManager.WakeLock wakeLock;// 防止发布过程中CPU休眠
	/**
	 * One handler serves every direct HTTP request from upLoadServer; onSuccess tells them apart
	 * by requestCode.
	 */
	private HttpCallback responseHandler = new PublishResponseHandler();
	/** 是否自动保存草稿，默认保存 */
	private boolean autoSaveDraft = true;

	/**
	 * Created in initDraft. It calls saveDraft on the Timer's own background thread, first after 3
	 * s and then every 10 s, until onDestroy cancels it.
	 */
	private Timer draftTimer;

	/**
	 * Passed to MediaSelectActivity as "select_image_max"; processBiz resets it to 50.
	 */
	private int maxImageCount = 50;
	private int defaultStyle = 1;
	private boolean isResend = false;

	/**
	 * Parses every response as a LikeBean. errcode starts at -1, so a response that doesn't parse
	 * counts as a failure; errmsg then stays null and no toast is shown.
	 */
	private class PublishResponseHandler extends HttpCallback2 {
		@Override
		public void onSuccess(int requestCode, String responseString) {
			LikeBean vBean;
			vBean = GsonUtil.fromJson(responseString, LikeBean.class);
			int errcode = -1;
			String errmsg = null;
			if (vBean != null) {
				errcode = vBean.errcode;
				errmsg = vBean.errmsg;
			}

			// Any non-zero code stops here. The activity stays open, autoSaveDraft keeps its
			// value, and no refresh event is posted.
			if (errcode != 0) {
				if (!TextUtils.isEmpty(errmsg)) {
					ToastUtils.showToast(PublishInClassActivity.this, errmsg);
				}
				return;
			}

			// A successful response disables draft saving, so the onDestroy save clears the stored
			// draft.
			autoSaveDraft = false;

			// requestCode is the string resource id that upLoadServer passed to
			// HttpClient.request. Every case sets result 1013 and finishes; an unknown code skips
			// straight to the refresh event.
			switch (requestCode) {
				case R.string.api_teacher_post_add:
				case R.string.teacher_timelineadd:
					// 发布动态
					Toast.makeText(PublishInClassActivity.this, R.string.publish_success, Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					setResult(1013, intent);
					finish();
					break;
				case R.string.teacher_timelineadds:
					// 发布多个班级
					AppLogger.logInfo("teacher_timelineadds", errcode + "===" + errmsg + "===");
					Toast.makeText(PublishInClassActivity.this, R.string.publish_success, Toast.LENGTH_LONG).show();
					Intent intent1 = new Intent();
					setResult(1013, intent1);
					finish();
					break;
			}

			// finish() only schedules the close, so this line still runs after each success case,
			// and class chat screens are told to reload.
			EventBus.post(new ClassChatRefreshEvent());
		}
	}

	/**
	 * 列表项点击
	 */
	private class MediaItemClickListener implements OnClickListener {
		/**
		 * The grid cells built by PublishImageAdapter route their clicks here. The cell's view id
		 * tells which kind of cell was tapped, and its tag carries either an Integer index or a
		 * String path.
		 */
		@Override
		public void onClick(View v) {
			// Ignores a second tap that ClickUtil judges too fast, so one tap doesn't open the
			// picker or preview twice.
			if (ClickUtil.isFastClick()) {
				return;
			}
			
			/** 读SD卡权限 */
			boolean requestSuc = true;
            // Before API 23, storage permission is granted at install time, so requestSuc stays
            // true; from 23 on, it reflects the runtime grant. The callee shows the denial toast.
            if (Build.VERSION.SDK_INT >= 23) {
            	requestSuc = PermissionManager.getInstance().hasPermission(
            			PublishInClassActivity.this,
						Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            
			// rel_item is the leading add cell, rel_item1 a photo tagged with its Integer index,
			// and rel_item2 a video tagged with its String path.
			switch (v.getId()) {
				case R.id.rel_item:
					//打开媒体选择器
					 PublishInClassActivity.this.openMediaSelect(requestSuc);
					break;
				case R.id.rel_item1:
					// 查看大图
					PublishInClassActivity.this.previewImage(requestSuc, (Integer) v.getTag());
					break;
				case R.id.rel_item2:
					// 打开视频播放
					PublishInClassActivity.this.playVideo((String) v.getTag());
				default:
					break;
			}
		}
	}

	/** 是否有已选择图片 */
	private boolean hasSelectedImages(){
		return selectedImages != null && selectedImages.size() > 0;
	}

	/**
	 * Both dialog beans are built lazily on first need and reused for later shows.
	 */
	private DialogConfirmBean freeSpaceDialog;//空间不足的dialog
	private DialogConfirmBean videoLimitDialog;//视频大小超过限制时弹出的dialog

	@Override
	protected void loadLayout() {
		setContentView(R.layout.publish_in_class);
		// Registers for the public onEvent methods below, which receive VideoSelectedEvent and
		// InsuranceSelectedEvent.
		EventBus.register(this);
	}

	@Override
	protected void findViewById() {
		cancelView = findViewById(R.id.navi_left_cancel);
		commitButton = (Button) findViewById(R.id.btn_commit);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		expressionPager = (ViewPager) findViewById(R.id.viewpager_expression);
		expressionPoints = (LinearLayout) findViewById(R.id.lin_exp_points);
		// Input is capped at 1000 characters. The text watcher toasts when the length reaches
		// exactly 1000, and updateCommitState uses the same upper bound.
		InputFilter[] filters = { new InputFilter.LengthFilter(1000) };
		contentEdit.setFilters(filters);

		mediaGrid = (GridView) findViewById(R.id.gv_media);

		exchangeLayout = findViewById(R.id.rel_exchange);
		toolChangeLayout = findViewById(R.id.rel_tool_change);
		expressionIcon = (TextFont) findViewById(R.id.imgExpression);

		// 默认隐藏
		exchangeLayout.setVisibility(View.GONE);
		publishTypeContainer = (ViewGroup) findViewById(R.id.publish_type_change);
		publishToText = (TextView) findViewById(R.id.tv_publish_to);
		publishToLayout = findViewById(R.id.layout_publish_to);
		
		// Wraps the insurance block. Clicks on its recommend link and its card go to this
		// activity's onClick, where the card's tag holds the insurance data.
		viewBinder = ViewHelper.from(findViewById(R.id.rel_secure));
		viewBinder.setBackgroundColor(R.id.secure_layout, R.color.background)
			.setOnClickListener(R.id.tv_secure_recommend, this)
			.setOnClickListener(R.id.secure_layout, this);
		//根据收费状态显示保险入口
		int fees = PrefsHelper.getInt("MANAGER_ITEM_FEES_STATUS", 0);
		((ViewGroup)viewBinder.getView().getParent()).setVisibility(fees==0? View.GONE: View.VISIBLE);
		
		TextView shakeView = (TextView) findViewById(R.id.tv_tips);
		shakeView.setText(R.string.bm_notification_change_tip);
		shakeView.setTextColor(getResources().getColor(R.color._85AEDC));
		shakeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tip's target comes from ConfigUtil.getMetaString under the
				// "send_notice_tips_url" key and is opened by ProtocolRouter.
				String url = ConfigUtil.getMetaString(PublishInClassActivity.this, "send_notice_tips_url");
				ProtocolRouter.createIntent(PublishInClassActivity.this, url);
			}
		});
	}

	/**
	 * 排列放置图片
	 */
	private void refreshMediaGrid() {
		// Counts the videos in the selection and stores the count in EventTracker.timelineFlag for
		// tracking.
		int videoCount = 0; // 选择的视频个数
		if(selectedImages!=null){
			for (Image item : selectedImages) {
				if(item.isVideo) {
					videoCount += 1;
				}
			}
		}

		EventTracker.getInstance().timelineFlag = videoCount;

		//图片适配器
		if (mediaAdapter == null) {
			mediaAdapter = new PublishImageAdapter(this, new MediaItemClickListener(), mediaGrid);
			mediaGrid.setAdapter(mediaAdapter);
		}
		// Notification is switched off so that clear, add and addAll don't each redraw the grid;
		// the single notifyDataSetChanged at the end redraws it once.
		mediaAdapter.setNotifyOnChange(false);
		mediaAdapter.clear();
		if (selectedImages == null) {
			selectedImages = new ArrayList<>();
		}
		// The leading null entry is the add cell. It appears when the list is empty or starts with
		// a photo and is left out when it starts with a video: [photo, photo] becomes [null,
		// photo, photo], while [video] stays [video].
		if (selectedImages.isEmpty() || (!selectedImages.isEmpty() && !selectedImages.get(0).isVideo)) {
			mediaAdapter.add(null);
		}
		mediaAdapter.addAll(selectedImages);
		mediaAdapter.notifyDataSetChanged();
	}

	/**
	 * 选择面板切换
	 * @param mode
	 */
	private void setPanelMode(int mode) {

		// Every mode starts by hiding the toolbar, the expression pager and its dots; each case
		// then shows only what it needs.
		panelMode = mode;
		exchangeLayout.setVisibility(View.GONE);
		expressionPager.setVisibility(View.GONE);
		expressionPoints.setVisibility(View.GONE);
		switch (mode) {
			case EXCHANGE_FAILED:
				// 收起键盘
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				hideSoftInput();
				break;
			case EXCHANGE_OPEN:
				// 弹出键盘
				exchangeLayout.setVisibility(View.VISIBLE);
				expressionIcon.setText("X");

				// The keyboard is requested 100 ms later, after the toolbar is visible. The window
				// switches to adjust-resize at the same moment, and the request is skipped if the
				// edit box is no longer visible.
				exchangeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						if (contentEdit.getVisibility() == View.VISIBLE) {
							showSoftInput(contentEdit);
						}
					}
				}, 100);

				break;
			case EXCHANGE_EXP:
				// 显示表情面板
				hideSoftInput();
				exchangeLayout.setVisibility(View.VISIBLE);
				expressionIcon.setText("h");

				exchangeLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						expressionPager.setVisibility(View.VISIBLE);
						expressionPoints.setVisibility(View.VISIBLE);
					}
				}, 100);
		}
	}

	@Override
	protected void setListener() {
		cancelView.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		toolChangeLayout.setOnClickListener(this);
		expressionIcon.setOnClickListener(this);
		publishToLayout.setOnClickListener(this);
		contentEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// While any panel is open, the back key collapses it and returns true to consume
				// the key, so the activity's own back handling (exit) doesn't run.
				if (keyCode == KeyEvent.KEYCODE_BACK && panelMode != EXCHANGE_FAILED) {
					setPanelMode(EXCHANGE_FAILED);
					return true;
				}
				return false;
			}
		});
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Runs on every edit so that the commit colour and canPublish follow the text. For
				// example, typing a fourth non-blank character turns the button dark.
				updateCommitState();
				AppLogger.logInfo("", "editable.length()=" +editable.length());
				if(editable.length() == 1000){
					ToastUtils.showToastRes(PublishInClassActivity.this, R.string.publish_has_intercepted);
				}
			}
		});

		// 按下时弹出键盘，滑动时不弹出
		contentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Always returns false so the EditText still handles the touch itself, such as
				// placing the cursor or scrolling.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (allowExpressionPanel) {
							setPanelMode(EXCHANGE_OPEN);
						}
						break;
					case MotionEvent.ACTION_UP:
						allowExpressionPanel = true;
						break;
					case MotionEvent.ACTION_MOVE:
						allowExpressionPanel = false;
						break;
				}
				return false;
			}
		});
	}

	/** 根据内容是否可发表更新发表按钮状态 */
	private void updateCommitState() {
		// Text qualifies when the box is visible and its trimmed length is between 4 and 1000.
		// Publishing is allowed when the text qualifies or at least one media item is selected:
		// "abc" alone stays gray, but "abc" with one photo turns dark.
		boolean formatRight = false;
		if (contentEdit.getVisibility() == View.VISIBLE) {
			int length = contentEdit.getText().toString().trim().length();
			formatRight = length >= 4 && length <= 1000 ? true : false;
			if (formatRight) {
				if (isNullLine()) {
					formatRight = false;
				}
			}
		} else {
			formatRight = false;
		}
		if (!formatRight && selectedImages.size() <= 0) {
			commitButton.setTextColor(grayTextColor);
			canPublish = false;
		} else {
			commitButton.setTextColor(darkTextColor);
			canPublish = true;
		}
	}

	/**
	 * 判断文本是否为是空白行
	 */
	private boolean isNullLine() {
		// Pattern.matches must match the whole string, so this is true only for an empty string or
		// one made entirely of '\n' characters.
		String regex = "[\\n]*";
		String s = contentEdit.getText().toString();

		return Pattern.matches(regex, s);
	}

	@Override
	protected void processBiz() {
		getWindow().setBackgroundDrawableResource(R.color.background);

		//默认不可发表
		commitButton.setTextColor(grayTextColor);
		commitButton.setVisibility(View.VISIBLE);

		// The expression pager is fed from ExpressionUtil's bean list. The adapter inserts into
		// contentEdit, and createExpressionPoints builds one dot per bean, with the first dot
		// highlighted.
		expressionUtil = ExpressionUtil.getInstance(getApplicationContext());
		ArrayList<ExpressionBean> faces = expressionUtil.getExpressionBeans();
		expressionAdapter = new ExpressionPagerAdapter(this, faces, 7);

		//输入框接受表情
		expressionAdapter.setEditText(contentEdit);
		//设置页码指示点
		expressionAdapter.setupPager(expressionPager, createExpressionPoints(faces.size()));
		//设置adapter
		expressionPager.setAdapter(expressionAdapter);
		expressionPager.setCurrentItem(0);

		Intent intent = getIntent();

		// Reads all launch extras. Any of them may be missing, in which case the field is null, or
		// false for isrecord.
		publishType = intent.getStringExtra("PUBLISH_TYPE");

		communityInfo = intent.getParcelableExtra("COMMUNITY_INFO");
		checkinClass = intent.getParcelableExtra("checkin");
		preventKid = intent.getStringExtra("PreventKid");

		checkinids = intent.getStringExtra("checkinids");

		isRecord = intent.getBooleanExtra("isrecord", false);
		checkinKid = intent.getStringExtra("CheckinKid");

		AppLogger.logInfo("checkinids=" + checkinids + ",detailType=" + publishType + ",classCheckin=" + checkinClass);

		maxImageCount = 50;
		// Maps PUBLISH_TYPE to a style code: TONGZHI to "2", DONGTAI to "1", KECHENG to "3" and
		// CAIPU to "4". Any other value leaves publishStyle null, and showPublishType then asks
		// StringUtils.parseInt to fall back to 1.
		if (TYPE_TONGZHI.equals(publishType)) {
			publishStyle = "2";
		}

		if (TYPE_DONGTAI.equals(publishType)) {
			publishStyle = "1";
		}
		if (TYPE_CAIPU.equals(publishType)) {
			publishStyle = "4";
		}
		if(TYPE_KECHENG.equals(publishType)){
			publishStyle = "3";
		}

		cancelView.setVisibility(View.VISIBLE);

		if (checkinids != null) {
			if (cancelView instanceof TextView) {
				((TextView) cancelView).setText(R.string.cancel);
			}
		}

		// Order matters. The picker selection is reset, then pre-selected and recommended media
		// are loaded and the grid drawn. initDraft then appends draft images after that first
		// draw, so refreshMedia runs again to show them and update the button.
		MediaLibrary.getInstance().resetSelection();
		//操作已选中图片
		loadSelectedImages();
		//排列选择图片
		refreshMediaGrid();
		//选择公告/动态
		showPublishType(publishStyle);
		//数据回显
		initDraft();
		refreshMedia();
		
		updatePublishTo();
	}

	private void updatePublishTo() {
		// Needs both a kindergarten id and checkin ids. The label is taken from the cached class
		// list of that kindergarten: no match shows a choose-class prompt, one id shows the class
		// name, and several ids show the first name with the count. If no cache exists, the label
		// is left unchanged.
		if (!TextUtils.isEmpty(checkinKid) && !TextUtils.isEmpty(checkinids)) {
			String[] ids = checkinids.split(",");
			// String.split drops trailing empty strings, so a value such as "," yields a
			// zero-length array; that case returns before ids[0] is read.
			if (ids.length == 0) {
				return;
			}
			ArrayList<CheckinClassBean> cache = (ArrayList<CheckinClassBean>) NotificationCache.getInstance().getClassMap().get(checkinKid);
			if (cache != null) {
				String className = null;
				for (CheckinClassBean beans : cache) {
					if (beans != null && TextUtils.equals(ids[0], beans.checkinid)) {
						className = beans.classname;
						break;
					}
				}
				publishToText.setText(className == null ? getString(R.string.publish_in_class_choose_class_please) :
                        ids.length > 1 ? getString(R.string.publish_in_class_publish_to, className, ids.length) : className);
			}
		}
	}

	/** 启动自动保存草稿定时器并恢复草稿 */
	private void initDraft() {
		// Cancels any earlier timer so that calling initDraft again doesn't leave two timers
		// saving at the same time.
		if (draftTimer != null) {
			draftTimer.cancel();
			draftTimer = null;
		}

		draftTimer = new Timer();
		draftTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				saveDraft();
			}
		}, 3000, 10 * 1000);

		// Any non-null value of this extra selects the "video" draft slot in saveDraft instead of
		// "image".
		selectVideoOnly = getIntent().getStringExtra("INTENT_SELECT_VIDEO_ONLY") != null;

		String draftJson = getIntent().getStringExtra("draftJson");
		// When no draft object comes back, only a log line is written. Otherwise the draft text is
		// rendered with expressions, the cursor is moved to the end, and draft images are appended
		// after any already selected.
		PublishInClassDraftBean draft = GsonUtil.fromJson(draftJson, PublishInClassDraftBean.class);
		if (draft == null) {
			AppLogger.logInfo("没有草稿信息");
		} else {
			ExpressionUtil.getInstance(this).formatText(contentEdit, draft.content);
			contentEdit.setSelection(contentEdit.length());

			// Draft entries that are null or have an empty path are dropped, so restored media
			// always has a file path.
			if (!ClickUtil.isEmpty(draft.images)) {
				for (Image img : draft.images) {
					if (img != null && !TextUtils.isEmpty(img.path)) {
						selectedImages.add(img);
					}
				}
			}
			SelectedImages.setSelectedImages(selectedImages);
		}
	}

	/** 是否仅选择视频(草稿箱) */
	private boolean selectVideoOnly;

	/**
	 * Nothing in this class assigns these two fields, so they keep -1 and null, and saveToOutBox
	 * always takes its new-slot branch.
	 */
	private int publishIdFromOutBox = -1;
	private ChatdetailPublish chatdetailPublishFromOutBox;
	private Gson gson = new Gson();
	/**
	 * Serialises the record to JSON, stores it synchronously in preferences under an outbox slot,
	 * then starts PublishService with the record, the slot id field and sendnow set to false.
	 */
	private void saveToOutBox(ChatdetailPublish publish) {
		AppLogger.logInfo("saveToOutBox()", "publishIdFromOutBox=" + publishIdFromOutBox +",chatdetailPublish=" + publish);
		String publishJson=gson.toJson(publish);
		if(chatdetailPublishFromOutBox==null)
		{
			// A new outbox slot is numbered PUBLISH_COUNT_KEY + 1, and the counter is then advanced.
			// With a count of 3, the entry is stored under PUBLISH_ITEM_KEY_PREFIX + "4" and the count
			// becomes 4. The string is written before the counter, so a crash between the two
			// writes leaves an entry the counter does not reach yet.
			int saveTimelineId= PrefsHelper.getInt(AppConstants.PUBLISH_COUNT_KEY, 0)+1;
			PrefsHelper.putStringSync(AppConstants.PUBLISH_ITEM_KEY_PREFIX+saveTimelineId, publishJson);
			PrefsHelper.putIntSync(AppConstants.PUBLISH_COUNT_KEY, saveTimelineId);
		}else{
			PrefsHelper.putStringSync(AppConstants.PUBLISH_ITEM_KEY_PREFIX+(publishIdFromOutBox+1), publishJson);
		}
		Intent publishIntent = new Intent(getApplicationContext(), PublishService.class);
		publishIntent.putExtra("chatdetailPublish",publish);
		publishIntent.putExtra("publishIdFromOutBox",publishIdFromOutBox);
		publishIntent.putExtra("sendnow",false);
		startService(publishIntent);

	}

	/** 从已选中发表 */
	private void loadSelectedImages() {
		// Any non-null value of this extra counts. The serialized "selectImages" list then
		// replaces the current selection, and the static mirror is updated.
		boolean isFromSelect = getIntent().getStringExtra("INTENT_SELECT_PUBLISH") != null;

		if (isFromSelect) {
			ArrayList<Image> pictures = (ArrayList<Image>) getIntent().getSerializableExtra("selectImages");
			if (pictures != null) {
				selectedImages.clear();
				selectedImages.addAll(pictures);
				SelectedImages.setSelectedImages(selectedImages);
			}
		}
		
		//推荐
		processRecommendData();
	}

	private boolean isRecord;
	private String publishType;
	private String checkinKid;

	public String strVideoSize;
	public String strVideoTime;

	/**
	 * 根据当前所要PUBLISH_TYPE展示相应的发布类型
	 * @param publishStyle 公告/动态/作业
	 */
	private void showPublishType(String publishStyle) {
		// Styles "2" and "3" show the update-tip dialog instead of the type selector. The
		// selector's own listener shows the same dialog whenever the user picks one of these
		// styles.
		if (TextUtils.equals(publishStyle, "2") || TextUtils.equals(publishStyle, "3")) {
			showUpdateTipDialog(publishStyle);
		} else {
			if (publishTypeSelector == null) {
				publishTypeSelector = new PublishTypeSelector(publishTypeContainer, getLayoutInflater(), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each option's tag holds its Integer index. The selector's chosen type is
						// read back as the string code stored in publishStyle.
						publishTypeSelector.select(((Integer) v.getTag()).intValue());
						PublishInClassActivity.this.publishStyle = publishTypeSelector.getSelectedType();
						if (TextUtils.equals(PublishInClassActivity.this.publishStyle, "2")
								|| TextUtils.equals(PublishInClassActivity.this.publishStyle, "3")) {
							showUpdateTipDialog(PublishInClassActivity.this.publishStyle);
						}
					}
				});
			}
			int publishtypeInt = 1;
			publishTypeSelector.select(StringUtils.parseInt(publishStyle, publishtypeInt));
		}
	}

	/**
	 * 弹出消息更新提示框
	 * @param type
	 */
	private void showUpdateTipDialog(String type) {
        // Type "3" swaps in the homework strings; every other type uses the notification strings.
        // The hint string becomes the dialog title and the tip string becomes its content.
        int textTitle = R.string.publish_notification_update_tip;
        int textHint = R.string.publish_new_notification_tip;
        if (TextUtils.equals(type, "3")) {//作业
            textHint = R.string.publish_new_homework_tip;
            textTitle = R.string.publish_homework_update_tip;
        }
        final ConfirmDialog dialog = new ConfirmDialog(this);
		DialogConfirmBean bean = new DialogConfirmBean();
		bean.setmTitle(getString(textHint))
				.setmContent(getString(textTitle))
				.setBtnType(0)
				.setCanceledOnTouchOutside(true);
		dialog.setConfirmBean(bean);
        dialog.rightButton.setText(R.string.publish_at_once);
		dialog.leftButton.setText(R.string.cancel);
		// The right button dismisses the dialog and opens the notification page for the class's
		// kindergarten, but only when checkinClass carries a kindergarten id; otherwise it only
		// dismisses.
		dialog.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (checkinClass != null && !TextUtils.isEmpty(checkinClass.kindergartenid)) {
                    NotificationCache notificationCache = NotificationCache.getInstance();
                    if (notificationCache != null) {
                        notificationCache.openNotificationPage(PublishInClassActivity.this, checkinClass.kindergartenid, null, true);
                    }
                }
            }
        });
		dialog.show();
	}

	private void openNotification() {
		// Starts the main class chosen by VersionRouter with "Class" set to "Notification", then
		// logs a tracking event.
		Intent intent = new Intent();
		VersionRouter.setMainClass(this, intent);
		intent.putExtra("Class", "Notification");
		startActivity(intent);
		EventTracker.onEvent(this, R.string.event_moments_notification_try);
	}

	/**
	 * Clears old dots and adds number new ones with 5 px margins, highlighting index 0. The
	 * returned array lets the adapter move the highlight as pages change.
	 */
	private ImageView[] createExpressionPoints(int number) {
		expressionPoints.removeAllViews();

		final ImageView[] imageViews = new ImageView[number];
		for (int i = 0; i < number; i++) {
			imageViews[i] = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 5, 5, 5);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			imageViews[i].setLayoutParams(layoutParams);

			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.shape_oval_focus);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.shape_oval_narmal);
			}
			expressionPoints.addView(imageViews[i]);
		}
		return imageViews;
	}

	private static final String TYPE_KECHENG = "TYPE_KECHENG";
	private static final String TYPE_DONGTAI = "TYPE_DONGTAI";
	private static final String TYPE_TONGZHI = "TYPE_TONGZHI";
	private static final String TYPE_CAIPU = "TYPE_CAIPU";

	@Override
	public void refresh(Object... params) {

	}

	@Override
	protected void onDestroy() {
		//删除前期拷贝的cut视频
		if (!published) {
			try {
				File fileDir = new File(FileUtils.getCommonCacheDir());
				String[] names = fileDir.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return filename.endsWith("temp");
					}
				});
				if (names != null) {
					File file;
					for (int i=0;i<names.length;i++){
						file = new File(fileDir, names[i]);
						file.delete();
					}
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}

		}

		// Saves one final draft before the timer is cancelled and the wake lock released.
		PublishInClassActivity.this.saveDraft();

		if(null != draftTimer){
			draftTimer.cancel();
			draftTimer = null;
		}

		releaseWakeLock();

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (ClickUtil.isFastClick()) {
			return;
		}
		switch (v.getId()) {
			// 返回
			case R.id.navi_left_cancel:
				exit(false);
				break;
			// 提交
			case R.id.btn_commit:
				// Checks that a class is chosen before checking storage permission, so an empty
				// target only produces the class-empty toast.
				if(TextUtils.isEmpty(checkinids)){
					ToastUtils.showToastRes(this, R.string.publish_in_class_class_empty);
					return;
				}
				// 权限相关
				boolean requestSuc = true;
				// 适配Android6.0以上系统的读写权限判断
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestSuc = PermissionManager.getInstance().hasPermission(PublishInClassActivity.this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				if (!requestSuc) {
					Toast
							.makeText(PublishInClassActivity.this, "您没有允许该应用写入数据到存储卡的权限",
									Toast.LENGTH_SHORT).show();
				} else {

					if(chatdetailPublishFromOutBox != null){
                        sendNowFlag = true;
                    }

					// Off Wi-Fi with more than 10485760 bytes of media, a confirm dialog appears.
					// Either button still publishes, but flag 0 first sets sendNowFlag, which
					// routes a media post through saveToOutBox.
					if (!ConfigUtil.isWifiConnected(PublishInClassActivity.this) && isOverSizeLimit()) {
						if (videoLimitDialog == null) {
							videoLimitDialog = new DialogConfirmBean();
							videoLimitDialog.mContent = getString(R.string.publish_video_limit);
							videoLimitDialog.mCancelText = getString(R.string.publish_saveas_caogao);
							videoLimitDialog.mOkText = getString(R.string.publish_send_now);
							videoLimitDialog.mOnClickBtn = new DialogBtnClickListener() {
								@Override
								public void onItemClick3(View view, int flag) {
									switch (flag) {
										case 0:
											sendNowFlag = true;
											publish();
											break;
										case 1:
											publish();
											break;
									}
								}
							};
						}
						showDialogConfirm(videoLimitDialog);
					} else {
						publish();
					}
				}

				break;
			case R.id.secure_layout:
			    // The tag is attached in onEvent(InsuranceSelectedEvent) when an insurance is
			    // shown, and the card is visible only then.
			    InsuranceParseBean.DataBean dataBean = (InsuranceParseBean.DataBean) v.getTag(R.id.tag_container);
                ProtocolRouter.createIntent(this, dataBean.insuranceUrl);
                break;
			case R.id.rel_tool_change:
				setPanelMode(EXCHANGE_FAILED);
				break;
			case R.id.imgExpression:
				// 表情展示
				if (panelMode != EXCHANGE_EXP) {
					setPanelMode(EXCHANGE_EXP);
				} else {
					setPanelMode(EXCHANGE_OPEN);
				}
				break;
			case R.id.layout_publish_to://选择班级
				// Rebuilds the current choice for the picker. Each cached class whose checkinid
				// appears in checkinids becomes a selected Notice, in cache order. The result
				// returns under REQUEST_STORE_SELECT.
				if (!TextUtils.isEmpty(checkinKid)) {
					ArrayList<CheckinClassBean> cacheData = (ArrayList<CheckinClassBean>) NotificationCache.getInstance().getClassMap().get(checkinKid);
					if (cacheData != null) {
						ArrayList<NoticeParamBean.Notice> checkinBeans = new ArrayList<>();
						if (!TextUtils.isEmpty(checkinids)) {
							String[] ids = checkinids.split(",");
							for (CheckinClassBean beans : cacheData) {
								for (String id : ids) {
									if (beans != null && TextUtils.equals(beans.checkinid, id)) {
										NoticeParamBean.Notice notice = new NoticeParamBean.Notice();
										notice.classId = beans.classid;
										notice.checkinId = beans.checkinid;
										notice.className = beans.classname;
										notice.selected = true;
										checkinBeans.add(notice);
									}
								}
							}
						}
						Intent intent = new Intent(this, PublishMultiClassSelect.class);
						intent.putExtra("selectedClasses", checkinBeans);
						intent.putExtra("CheckinClassBeans", cacheData);
						intent.putExtra("classSelectType", 2);
						intent.putExtra("CheckinKid", checkinKid);
						intent.putExtra("autoFix", false);
						startActivityForResult(intent, REQUEST_STORE_SELECT);
					}
				}
				break;
			case R.id.tv_secure_recommend:
				// Passes the chosen insurance id, which is "" when none has been selected.
				startActivity(new Intent(this, SecureRecommendActivity.class).putExtra(AppConstants.EXTRA_INSURANCE_ID, insuranceId));
				break;
			default:
				break;
		}
	}

	/**
	 * 打开媒体选择界面
	 * @param requestSuc
	 */
	private void openMediaSelect(boolean requestSuc){
		// Collapses the keyboard and panels, then opens the picker with the current list and the
		// cap. The result must come back as request 888 with result code 999 to be applied.
		if (!requestSuc) {
			Toast
					.makeText(PublishInClassActivity.this, "您没有允许该应用使用读取存储卡的权限",
							Toast.LENGTH_SHORT).show();
		} else {
			setPanelMode(EXCHANGE_FAILED);
			Intent intent = new Intent();
			intent.setClass(this, MediaSelectActivity.class);
			intent.putExtra("selectImgList", selectedImages);
			intent.putExtra("select_mode", 0);
			intent.putExtra("select_image_max", maxImageCount);
			startActivityForResult(intent, 888);
			EventTracker.getInstance().trackKinderWord(this, 2);

			UmengUtils.onEvent(this,getString(R.string.event_click_moments_add_photo));
		}
	}
	
	/**
	 * Uses the same request code 888 as the picker, so a preview that returns 999 with a list
	 * replaces the selection in the same way.
	 */
	private void previewImage(boolean requestSuc, int index){
		if (!requestSuc) {
			Toast
					.makeText(PublishInClassActivity.this, "您没有允许该应用使用读取存储卡的权限",
							Toast.LENGTH_SHORT).show();
		} else {
				Intent intent = new Intent(PublishInClassActivity.this, MediaSelectImageActivity.class);
				intent.putExtra("selectImages", selectedImages);
				intent.putExtra("position", index);
				intent.putExtra("SELECT_IMAGES_PRIVEW_MODE", 2);
				ActivityLauncher.startActivityForResult(PublishInClassActivity.this, intent, 888);
		}
	}
	
	/**
	 * Opens the local file for playback, with sharing off and autostart on; the path is sent under
	 * both "pathVideo" and "path".
	 */
	private void playVideo(String path){
		Intent intent = new Intent();
		intent.setClass(this, BabyVideoPlayActivity.class);
		intent.putExtra("pathVideo", path);
		intent.putExtra("isOnLine", false);
		intent.putExtra("path", path);
		intent.putExtra("isRecordEnter", false);
		intent.putExtra("canshare", false);
		intent.putExtra("autostart", true);

		ActivityLauncher.startActivity(PublishInClassActivity.this, intent);
	}

	/**
	 * 检查文件大小
	 */
	private boolean isOverSizeLimit(){
		// Adds File.length of every item that has a path; a missing file adds 0. It stops at the
		// first item where the running total exceeds 10485760 bytes: with files of 6 MiB and 5
		// MiB, the second one trips the limit.
		boolean overSizeLimit = false;
		if(selectedImages != null) {
			long sizeCount = 0;
			for (int i = 0; i < selectedImages.size(); i++) {
				long size = 0;
				Image image = selectedImages.get(i);
				if (image != null && image.path != null) {
					File file = new File(image.path);
					size = file.length();
					sizeCount += size;
					AppLogger.logInfo("i="+i+",size="+size+",sizeCount="+sizeCount);
				}
				if(sizeCount > 10485760L){
					overSizeLimit = true;
					break;
				}
			}
		}
		return overSizeLimit;
	}

	private void publish() {
		// Needs at least 50 MB of free storage; otherwise it shows the clean-space dialog and
		// sends nothing.
		boolean isStorageEnable = StorageUtils.hasSpaceMb(50);

		if (!isStorageEnable) {
			if (freeSpaceDialog == null) {
				freeSpaceDialog = new DialogConfirmBean();
				freeSpaceDialog.mContent = getString(R.string.clean_free);
				freeSpaceDialog.btnType = 1;
			}
			showDialogConfirm(freeSpaceDialog);
		} else {
			// Trims the text once here; submit later uses this trimmed text, not the raw box
			// content.
			contentText = contentEdit.getText().toString().trim();
			checkContent();
			if (canPublish) {
				hideSoftInput();
				submit();
			}
		}
	}
	
    /**
     * Non-empty text is sent as it is. A media-only post gets a caption built from the counts:
     * videos only use publish_content1, photos only publish_content2, and both publish_content3 (3
     * photos and 1 video give format(content3, 3, 1)).
     */
    private void submit() {
		if (!TextUtils.isEmpty(contentText)) {
			publishContent(contentText);
		} else if (hasSelectedImages()) {
			int videoCount = 0; // 选择的视频个数
			int photoCount = 0; // 选择的照片个数
			if(selectedImages != null){
				for (Image item : selectedImages) {
					if(item.isVideo) {
						videoCount += 1;
					}
				}
				photoCount = selectedImages.size() - videoCount;
			}
			if(photoCount == 0 && videoCount > 0){
				contentText = String.format(getString(R.string.publish_content1), videoCount);
			}else if(photoCount > 0 && videoCount == 0){
				contentText = String.format(getString(R.string.publish_content2), photoCount);
			} else if(photoCount > 0 && videoCount > 0){ 
				contentText = String.format(getString(R.string.publish_content3), photoCount, videoCount);
			}
			publishContent(contentText);
		}
		// Set after any submit attempt, including one that stopped at the network check, so
		// onDestroy then keeps the "temp" cache files.
		published = true;
	}
    
	/**
	 * 上传之前再次判断发表内容是否符合要求<br>
	 * 如果不符合要求，Toast提示
	 */
	private void checkContent() {
		int length = contentText.length();
		if (((length < 4) || (length > 1000))
				&& (selectedImages.size() == 0)) {
			ToastUtils.showToast(getApplicationContext(), getString(R.string.publish_hint_huati_content));
		}
	}

	@Override
	public void onBackPressed() {
		exit(true);
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = getCurrentFocus();
		if (currentFocus != null) {
			if (imm != null) {
				imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			}
		}
	}

	private void showSoftInput(EditText view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, 0);
		}
	}
	
	private boolean published = false;

	private void publishContent(String content) {
		// When the user chose no class id, the launch class's checkin id is used instead.
		if(TextUtils.isEmpty(checkinids) && checkinClass != null){
			checkinids = checkinClass.checkinid;
		}
		if (UiUtils.isNetworkConnected(this)) {
				// The first argument is whether media is selected: true sends through
				// PublishService, false sends the text directly. A fresh timestamp string is
				// passed as the fourth argument.
				upLoadServer(hasSelectedImages(), checkinids, "" + System.currentTimeMillis(), content, publishStyle);
		} else {
			ToastUtils.showToastRes(this, R.string.check_net_error);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 素材选择页面的结果返回
		AppLogger.logInfo("requestCode=" +requestCode +",resultCode=" + resultCode +",data=" + data);
		// The returned list replaces the whole selection. The button state then follows only the
		// media count, so an empty selection turns it gray even with valid text until the next
		// edit runs updateCommitState.
		if (requestCode == 888 && resultCode == 999) {
			if( data != null){
				ArrayList<Image> selectImgList = (ArrayList<Image>) data.getSerializableExtra("selectImages");
				selectedImages.clear();
				selectedImages.addAll(selectImgList);

				AppLogger.logInfo("selectImgList="+selectedImages);
				
				refreshMedia();
				if(selectedImages.size() > 0){
					commitButton.setTextColor(darkTextColor);
					canPublish = true;
				} else {
					commitButton.setTextColor(grayTextColor);
					canPublish = false;
				}
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_STORE_SELECT) {
			// 选择班级的结果返回
			if (data != null) {
				// A non-null empty list clears the target to "". Otherwise the checkin ids are
				// joined with commas and the last comma is cut, so ids a and b give "a,b".
				List<NoticeParamBean.Notice> selectedClasses = (List<NoticeParamBean.Notice>) data.getSerializableExtra
						("selectedClasses");
				if (selectedClasses != null) {
					if (selectedClasses.isEmpty()) {
						checkinids = "";
					} else {
						StringBuilder classIdBuilder = new StringBuilder();
						StringBuilder noticeIdBuilder = new StringBuilder();
						for (NoticeParamBean.Notice item : selectedClasses) {
							classIdBuilder.append(item.classId).append(",");
							noticeIdBuilder.append(item.checkinId).append(",");
						}
						checkinids = noticeIdBuilder.toString().substring(0, noticeIdBuilder.length() - 1);
					}
				}
			}
			// Runs for any class-selection result; with no kindergarten id or empty ids, it leaves
			// the label as it was.
			updatePublishTo();
		}
	}

	public void onEvent(VideoSelectedEvent vevent) {
		// The recorded video's file path arrives in the event's title field.
		String videoPath = vevent.title;

		addRecordVideo(videoPath);
	}
	
	private String insuranceId = "";
	
	public void onEvent(InsuranceSelectedEvent event) {
		// A null event, a null insurance or type 1 hides the card and clears insuranceId; any
		// other insurance shows its title, content and image and keeps its id for the request.
		if (event == null || event.insurance == null || event.insurance.type == 1) {
			viewBinder.setVisible(R.id.secure_layout, false).setVisible(R.id.view_block, false);
			insuranceId = "";
		} else {
			InsuranceParseBean.DataBean data = event.insurance;
			insuranceId = String.valueOf(data.id);
			
			viewBinder.setVisible(R.id.secure_layout, true).setVisible(R.id.view_block, true)
				.setTag(R.id.secure_layout, R.id.tag_container, data)
				.setText(R.id.tv_secure_title, data.getShowSpan())
				.setText(R.id.tv_secure_content, data.insuranceContent);
			ImageView imageView = (ImageView) viewBinder.findView(R.id.secure_image);
			ImageLoadHelper.displayImage(this, data.imageUrl, imageView); 
		}
	}

	/**
	 * 录制的视频也要加到已选中图片列表
	 */
	private void addRecordVideo(String videoPath) {
		// Ignores paths whose file doesn't exist. Only one video is kept: the first existing video
		// is removed from both the local list and SelectedImages before the new one is added.
		if (videoPath == null || !new File(videoPath).exists()) {
			return;
		}
		int removeIndex = -1;
		for (int i=0; i<selectedImages.size(); i++) {
		    if(selectedImages.get(i).isVideo) {//需求：一个媒体集合只能对应一个视频文件
		         removeIndex = i;
		         break;
		    }
		 }
		if(removeIndex>-1){
			SelectedImages.removeSelected(selectedImages.remove(removeIndex));
		}
		Image image = new Image(null, false, videoPath, "video", true);
		image.isVideo = true;
		long size = new File(videoPath).length();
		// Fills the public size and duration strings from the file's length and its media
		// duration.
		strVideoSize = UiUtils.formatFileSize(size);
		strVideoTime = UiUtils.getAudioDurationText(this, Uri.parse(videoPath));

		SelectedImages.addSelected(image);
		selectedImages.add(image);
		refreshMedia();
		updateCommitState();
		AppLogger.logInfo(selectedImages + ",MediaSelectHelper.contains(image)=" + SelectedImages.isSelected(image));
	}

	/**
	 * 退出确认对话框
	 * @param isClicked 是否由返回键触发
	 */
	private void exit(boolean isClicked) {
		// With blank text and no media, it finishes without asking. A back press while the
		// expression panel is open only collapses it. Otherwise the draft dialog offers two
		// actions that both post ExitEvent and finish: the first turns draft saving off, the
		// second keeps it on.
		if (contentEdit.getText().toString().trim().length() == 0 &&
				!hasSelectedImages()) {
			EventTracker.getInstance().trackKinderWord(this, 3);
			finish();
		} else if (isClicked && panelMode == EXCHANGE_EXP) {
			setPanelMode(EXCHANGE_FAILED);
			return;
		} else {
			DraftUtil.showDraftSaveDialog(this, new OnClickListener() {
				@Override
				public void onClick(View v) {
					autoSaveDraft = false;
					EventBus.post(new ExitEvent());
					finish();
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					autoSaveDraft = true;
					EventBus.post(new ExitEvent());
					finish();
				}
			});
		}
	}

	/** 保存草稿 */
	private void saveDraft() {
		// The draft slot is "video" or "image". Saving runs both on the timer thread and in
		// onDestroy, and stores a copy of the selection list; when autoSaveDraft is off, an empty
		// string replaces the stored draft. Exceptions are only printed.
		String type = selectVideoOnly ? "video" : "image"; // 用于区分草稿
		try {
			if (autoSaveDraft) {
				PublishInClassDraftBean draftBean = new PublishInClassDraftBean();
				draftBean.content = contentEdit.getText().toString();
				draftBean.images = new ArrayList<>(selectedImages);
				DraftUtil.saveDraft(type, GsonUtil.toJson(draftBean));
			} else {
				DraftUtil.saveDraft(type, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppLogger.logInfo(String.format("saveDraftDataAuto, selectVideoOnly=%s, autoSaveDraft=%s", selectVideoOnly, autoSaveDraft));
	}

	/**
	 * 刷新图片列表和发表按钮状态
	 */
	private void refreshMedia() {
		refreshMediaGrid();
		updateCommitState();
	}

	/** 提交 */
	public void upLoadServer(boolean isInOutBox, String checkinids, String tempTime, String pContent, String style) {
		// Finds the first video in the selection; its path is carried along for upload, and
		// hasVideo chooses which tracking event fires.
		String videoPath = "";
		boolean hasVideo = false;
		if (selectedImages != null) {
			for (Image image : selectedImages) {
				if (image.isVideo) {
					hasVideo = true;

					videoPath = image.path;
					AppLogger.logInfo("publishDetail", "updateVideoList===>>>" + image.isVideo + image.path);
					break;
				}
			}
		}

		if(!hasVideo) {
			EventTracker.getInstance().trackKinderPic(this, 4);
		} else {
			EventTracker.getInstance().trackKinderVideo(this, 2);
		}
	    EventTracker.getInstance().trackAllPublishSend(this);
	    EventTracker.getInstance().trackKinderWord(this, 1);

		RequestParams params = new RequestParams();
		params.setActivityShowLoading(this, true);
		params.setActivityShowLoading(this, true);

		// The direct branch builds form parameters. Style "5" posts with title and plate id. Other
		// styles add timestamp, style and type "1", then send to teacher_timelineadds with
		// checkinids and kid when a kindergarten id exists, or to teacher_timelineadd with the ids
		// as checkinid.
		if (!isInOutBox) {
			params.addParam("content", pContent);
			params.addParam("insuranceid", insuranceId);
			if ("5".equals(publishStyle)) {
				params.addParam("title", title);
				params.addParamValue("plate_id", communityInfo.plate_id);
				HttpClient.getInstance().request(R.string.api_teacher_post_add, params, responseHandler);
			} else {
				params.addParam("timestamp", System.currentTimeMillis() + "");
				params.addParam("style", publishStyle);
				params.addParam("type", "1");
				if (!TextUtils.isEmpty(checkinKid)) {
					params.addParam("checkinids", this.checkinids);
					params.addParam("kid", checkinKid);
					AppLogger.logInfo("teacher_timelineadds", this.checkinids + "===" + publishStyle + "===" + pContent + "===" + checkinKid + "===");
					HttpClient.getInstance().request(R.string.teacher_timelineadds, params, responseHandler);
				} else {
					params.addParam("checkinid", this.checkinids);
					HttpClient.getInstance().request(R.string.teacher_timelineadd, params, responseHandler);
				}
			}
		} else {
			// The media branch first fires a timestamp request with no callback, then builds the
			// record handed to PublishService.
			HttpClient.getInstance().request(R.string.teacher_common_timestamp,
					new RequestParams(), null);

			ChatdetailPublish chatdetailPublish;
			chatdetailPublish = new ChatdetailPublish();
			chatdetailPublish.pStyle = publishStyle;
			chatdetailPublish.pTempTimeid = System.currentTimeMillis();
			chatdetailPublish.currFinishUploadMap.clear();
			chatdetailPublish.pInsuranceid = insuranceId;
			if ("5".equals(publishStyle)) {
				chatdetailPublish.pTitle = title;
				chatdetailPublish.timelineid = communityInfo.plate_id;
				chatdetailPublish.pContent = pContent;
				chatdetailPublish.images = selectedImages;
				chatdetailPublish.isHasSendVideo = hasVideo;
				chatdetailPublish.sendVideoPath = videoPath;

				chatdetailPublish.classid = communityInfo.plate_id;
			} else {
				// The media branch copies checkinClass fields only when the "checkin" extra
				// was given.
				if (checkinClass != null) {
					chatdetailPublish.timelineid = checkinClass.timelineid;
				}
				chatdetailPublish.images = selectedImages;
				chatdetailPublish.content = pContent;
				chatdetailPublish.isHasSendVideo = hasVideo;
				chatdetailPublish.sendVideoPath = videoPath;

				// Prefers the current target ids and falls back to the launch class's checkin id
				// when checkinids is null.
				chatdetailPublish.checkinid = this.checkinids != null ? this.checkinids
                        : checkinClass.checkinid;
				if (checkinClass != null) {
					chatdetailPublish.classname = checkinClass.classname;
					chatdetailPublish.schoolname = checkinClass.kindergartenname;
				}
				chatdetailPublish.publishtype = publishType;
				if (checkinClass != null) {
					chatdetailPublish.classid = checkinClass.classid;
				}
				chatdetailPublish.pCheckinid = this.checkinids;
				chatdetailPublish.pContent = pContent;
				if(!TextUtils.isEmpty(preventKid)){
					chatdetailPublish.PreventKid = preventKid;
				}
				
				if (!TextUtils.isEmpty(checkinKid)) {
					chatdetailPublish.pKid = checkinKid;
				} else {
					chatdetailPublish.pKid = "";
				}
			}
			// With sendNowFlag set, the record is first stored as an outbox slot through
			// saveToOutBox; otherwise it goes to PublishService directly.
			if(sendNowFlag){
				saveToOutBox(chatdetailPublish);
			}else {
				Intent publishIntent = new Intent(PublishInClassActivity.this, PublishService.class);
				publishIntent.putExtra("chatdetailPublish", chatdetailPublish);
				startService(publishIntent);
			}
			// Draft saving is turned off before finish, so the save in onDestroy clears the stored
			// draft. Result 1013 reports whether a video was sent.
			autoSaveDraft = false;
			final Intent intent = new Intent().putExtra("hasSentVideo", hasVideo);
			setResult(1013, intent);
			finish();
			EventBus.post(new ExitEvent());
		}

	}

	/**
	 * Set by the oversize dialog's flag 0, or when an outbox record is being resent; it decides
	 * between saveToOutBox and a direct service start.
	 */
	private boolean sendNowFlag = false;

    /**
     * Request code of the class picker, matched in onActivityResult together with RESULT_OK.
     */
    private static final int REQUEST_STORE_SELECT = 1000;
    
	@Override
	protected void onResume() {
		super.onResume();
		acquireWakeLock();
	}
	/**
	 * 获取唤醒锁
	 */
	private void acquireWakeLock() {
		// Creates and acquires the lock only once, tagged with the class's canonical name; later
		// onResume calls do nothing while the field is set.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
			if (wakeLock != null) {
				wakeLock.acquire();
				AppLogger.logInfo("wakelock", "wakelock.acquire()");
			}
		}
	}
	/**
	 * 释放唤醒锁
	 */
	private void releaseWakeLock() {
		// Clears the field only after releasing a held lock.
		if (wakeLock != null) {
			if(wakeLock.isHeld()){
				AppLogger.logInfo("wakelock", "call releasewakelock");
				wakeLock.release();
				wakeLock = null;
			}
		}
	}

	public void processRecommendData() {
		// Fills the text from the recommendation and turns each picture URL into a selected Image,
		// taking its size from picSize when that index exists. The pictures go into both selection
		// lists and, as an extra bucket named "推荐", into MediaLibrary so the picker lists them;
		// with no pictures, the bucket passed is null.
		helperData = (TimelineHelperParseBean.DataBean) getIntent().getSerializableExtra(HELPER_DATA_BEAN_KEY);
		if (helperData != null) {
			contentEdit.setText(helperData.content);
			contentEdit.setSelection(contentEdit.length());
			ArrayList<com.ralvodor.bean.Image> recommendDataList = new ArrayList<>();

			if (helperData.pics != null) {
				// Sets the shared static cap of SelectedImages to 50 before the recommended
				// pictures are added.
				SelectedImages.maxImageCount = 50;
				for (int i = 0; i < helperData.pics.size(); i++) {
					String pic = helperData.pics.get(i);
					com.ralvodor.bean.Image image = new com.ralvodor.bean.Image(pic);
					if (ClickUtil.isValidIndex(helperData.picSize, i)) {
						image.size = helperData.picSize.get(i);
					}
					image.isSelected = true;
					recommendDataList.add(image);
					SelectedImages.addSelected(image);
				}
			}

			ImageBucket recommendBucket = null;
			if (!ClickUtil.isEmpty(recommendDataList)) {
				selectedImages.addAll(recommendDataList);
				//创建recommendBucket,填入recommendDataList并设置到MediaLibrary
				recommendBucket = new ImageBucket();
				recommendBucket.count = recommendDataList.size();
				recommendBucket.bucketName = "推荐";
				recommendBucket.imageList = recommendDataList;
			}

			MediaLibrary.getInstance().setExtraBucket(recommendBucket);
		}
	}
	/**
	 * activity 启动方法的统一入口
	 * @param context
	 * @param checkInClassBean
	 * @param checkinIds
	 * @param helperData
	 */
	public static void start(Context context,
							 CheckinClassBean checkInClassBean,
							 String checkinIds,
							 TimelineHelperParseBean.DataBean helperData) {
		// An empty checkinIds falls back to the bean's own checkin id, so the bean must be
		// non-null in that case; the kindergarten extra becomes "" when the bean is null.
		String checkinIdsII = TextUtils.isEmpty(checkinIds) ? checkInClassBean.checkinid : checkinIds;
		context.startActivity(
				new Intent(context, PublishInClassActivity.class)
						.putExtra("checkin", checkInClassBean)
						.putExtra("checkinids", checkinIdsII)
						.putExtra("CheckinKid", checkInClassBean == null ? "" : checkInClassBean.kindergartenid)
						.putExtra(HELPER_DATA_BEAN_KEY, helperData));
	}

}
