/*
 * Builds and sends a teacher's post (notice, trends, meal plan, homework or topic) made of text
 * plus any number of images and at most one video. processBiz reads the intent extras, restores a
 * draft through loadDraft, then picks the title, publishStyle and which editor is visible. Text
 * watchers, media picker results and VideoSelectedEvent all feed selectedMedia and
 * updateCommitState, which sets hasContent. A commit click runs onClick, then the size dialog,
 * submit, publishContent, uploadText and upLoadServer. Text-only posts go straight to HttpClient
 * and are answered in PublishResponseCallback. Posts with media are packed into a
 * ChatdetailPublish and handed to PublishService, optionally through the outbox kept in
 * PrefsHelper.
 */
package com.ralvodor.teacher.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.LikeBean;
import com.ralvodor.bean.PublishDetailbean;
import com.ralvodor.bean.PublishDongtaiDetail;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ClassChatRefreshEvent;
import com.ralvodor.event.VideoSelectedEvent;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.mediathum.MediaLibrary;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.publish.PublishService;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ExpressionPagerAdapter;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ImageUtils;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.google.gson.Gson;
import com.lantemex.ImageLoadHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Screen for composing one post. setMode controls the keyboard and the expression panel, and the
 * media fields carry the selection through to the upload request or the saved draft.
 */
public class PublishActivity extends FrameBaseActivity implements View.OnClickListener {

	private static final int COLOR_ENABLED   = 0xFF636566; // 按钮可点击颜色
	private static final int COLOR_DISABLED  = 0xFFB4B5B6; // 按钮禁用颜色
	/**
	 * Message codes handled by uiHandler. Both codes lead to the same step: move the cursor to the
	 * end of the text, then refresh the media views and the commit state.
	 */
	private static final int MSG_CURSOR_TO_END = 300;
	private static final int MSG_CURSOR_TO_END_RETRY = 301;

	private TextView titleText;
	private View cancelNavView;
	private Button commitButton;

	private EditText contentEdit;

	private EditText topicTitleEdit;
	private EditText topicContentEdit;
	private LinearLayout topicLayout;
	/**
	 * Parcelable from the COMMUNITY_INFO extra. Its plate_id becomes the plate_id request
	 * parameter, and also the timelineid and classid, of a topic post.
	 */
	private TopicListParseBean.Info topicInfo;

	private View mediaButtonsLayout;
	private View addImageLayout;
	private View imageEmptyView;
	private View imageSelectView;
	private TextFont addImageIcon;
	private TextView imageEmptyText;
	private RoundedCornerImageView imageThumb;
	private TextView imageSelectedText;
	private View addVideoLayout;
	private View videoEmptyView;
	private View videoSelectView;
	private TextFont addVideoIcon;
	private TextView videoEmptyText;
	private RoundedCornerImageView videoThumb;
	private TextView videoSelectedText;

	private View exchangeView;
	private LinearLayout expressionPoints;
	private ViewPager expressionPager;

	private ExpressionPagerAdapter expressionAdapter;
	private ExpressionUtil expressionUtil;
	private TextFont expressionButton;
	private View toolChangeView;

	private String publishType;// 发表类型 TYPE_TONGZHI（通知）= 2 TYPE_DONGTAI（动态）=1 TYPE_HUATI（话题）= 5 TYPE_KECHENG（课程）=3 TYPE_CAIPU(菜谱)=4
	/**
	 * Stays null when publishType matches none of the five names, so every "5".equals check then
	 * takes the non-topic branch.
	 */
	private String publishStyle;// 发表样式 2(通知),1(动态),5(话题)，3（课程）,4（菜谱）

	private String publishText;
	private PublishDetailbean publishDetail;
	private CheckinClassBean checkinBean;

	/**
	 * Written by updateCommitState and onActivityResult. submit publishes only while it is true,
	 * so it alone decides whether a commit sends anything.
	 */
	private boolean hasContent = false;//是否有内容

    private DialogConfirmBean videoLimitDialog;
	private DialogConfirmBean cleanFreeDialog;
	private DialogConfirmBean giveUpDialog;

	/**
	 * setMode(-1), called when the topic title is touched, also stores -1 here. The back-key
	 * listener treats any nonzero value, -1 included, as an open panel.
	 */
	private int currentMode = 0; // 0 键盘收起或未打开，1 收发按钮栏，2 表情列表
	/**
	 * Cleared on ACTION_MOVE and set again on ACTION_UP. An ACTION_DOWN opens the keyboard mode
	 * only while it is true.
	 */
	boolean touchAllowed = true; // 滑动后抬起前不切换输入方式

	/**
	 * Images and videos in one list, told apart by isVideo. loadDraft replaces the list object,
	 * onActivityResult refills it in place, and onVideoSelected swaps its video. The same list is
	 * handed to the picker intent and to ChatdetailPublish.images.
	 */
	private ArrayList<Image> selectedMedia = new ArrayList<Image>();

	/**
	 * From the checkinids extra. When it is non-null, exiting returns a draft instead of asking
	 * for confirmation. When it is empty and there is no topic, uploadText fills it from
	 * checkinBean.
	 */
	private String checkinIds;
	private String topicTitle;

	/**
	 * One callback instance serves every direct text-post request. It tells the endpoints apart by
	 * the request id it receives.
	 */
	private HttpCallback responseHandler = new PublishResponseCallback();

	/**
	 * Loaded from preferences in processBiz. When non-empty, text posts go to the group endpoint
	 * and media posts carry it as pKid.
	 */
	private String groupKid = "";// 群发时选择的kid
	private String preventKid = "";// 阻挡名单kid

	/**
	 * processBiz resets this to 50 and lowers it to 9 for topics. The picker receives it as
	 * select_image_max.
	 */
	private int maxImages = 50; // 最多选择图片数
	private int maxVideos = 1; // 最多选择视频数

	public String strVideoSize;// 视频大小
	public String strVideoTime;// 视频时长
	/**
	 * publishContent sets this after calling uploadText, whether or not the network check let the
	 * upload start.
	 */
	private boolean draftSaved = false; // 发表后修改为true，退出时不再清理临时文件

	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CURSOR_TO_END_RETRY:
			case MSG_CURSOR_TO_END:
				contentEdit.setSelection(contentEdit.getText().length());
				refreshAll();
				break;
			}
		}
	};

	private Gson gson = new Gson();
	/**
	 * Sent to PublishService as publishIdFromOutBox. saveToOutbox overwrites slot outboxId + 1
	 * when outboxPublish is non-null.
	 */
	private int outboxId = -1;
	private ChatdetailPublish outboxPublish;
	/**
	 * When true, a media post is stored through saveToOutbox instead of just starting the service.
	 * Button 0 of the size dialog sets it, and so does a commit while outboxPublish is non-null.
	 */
	private boolean sendNow = false;

	private boolean hasMedia() {
		return selectedMedia != null && selectedMedia.size() > 0;
	}

	@Override
	protected void loadLayout() {
		// Registration lets onEvent receive VideoSelectedEvent. onDestroy unregisters to balance
		// it.
		EventBus.register(this);
		setContentView(R.layout.publish);
	}

	@Override
	protected void findViewById() {
		titleText = (TextView)findViewById(R.id.title_bar_center_text);
		cancelNavView = findViewById(R.id.navi_left_cancel);
		commitButton = (Button) findViewById(R.id.btn_commit);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		expressionPager = (ViewPager) findViewById(R.id.viewpager_expression);
		expressionPoints = (LinearLayout)findViewById(R.id.lin_exp_points);
		topicLayout = (LinearLayout) findViewById(R.id.lin_publish_huati);
		topicTitleEdit = (EditText) findViewById(R.id.edit_huati_title);
		topicContentEdit = (EditText) findViewById(R.id.edit_huati_content);
		// The shared 1000-character cap matches the upper bound used in updateCommitState. The
		// text watcher shows a toast when the length hits exactly 1000.
		InputFilter[] fil = {new InputFilter.LengthFilter(1000)};//限制输入字数
		contentEdit.setFilters(fil);
		topicContentEdit.setFilters(fil);
		// The 20-character title cap matches the 2 to 20 range checked by updateCommitState and
		// submit.
		InputFilter[] titlefil = {new InputFilter.LengthFilter(20)};//限制输入字数
		topicTitleEdit.setFilters(titlefil);

		mediaButtonsLayout = findViewById(R.id.lin_media_btns);
		addImageLayout = findViewById(R.id.rel_add_image);
		// The image and video panels share the same child ids, so each lookup is scoped to its own
		// layout.
		imageEmptyView = addImageLayout.findViewById(R.id.rel_media_empty);
		imageSelectView = addImageLayout.findViewById(R.id.rel_media_select);
		addImageIcon = (TextFont) addImageLayout.findViewById(R.id.btn_add);
		addImageIcon.setText("P");
		imageEmptyText = (TextView) addImageLayout.findViewById(R.id.text_num_empty);
		imageSelectedText = (TextView) addImageLayout.findViewById(R.id.text_num_select);
		imageThumb = (RoundedCornerImageView) addImageLayout.findViewById(R.id.image);

		addVideoLayout = findViewById(R.id.rel_add_video);
		videoEmptyView = addVideoLayout.findViewById(R.id.rel_media_empty);
		videoSelectView = addVideoLayout.findViewById(R.id.rel_media_select);
		addVideoIcon = (TextFont) addVideoLayout.findViewById(R.id.btn_add);
		addVideoIcon.setText("x");
		videoEmptyText = (TextView) addVideoLayout.findViewById(R.id.text_num_empty);
		videoSelectedText = (TextView) addVideoLayout.findViewById(R.id.text_num_select);
		videoThumb = (RoundedCornerImageView) addVideoLayout.findViewById(R.id.image);

		exchangeView = findViewById(R.id.rel_exchange);
		toolChangeView = findViewById(R.id.rel_tool_change);
		expressionButton = (TextFont) findViewById(R.id.imgExpression);
		// The expression and tool panel stays hidden until setMode shows it.
		exchangeView.setVisibility(View.GONE);
	}

	/**
	 * Counts videos and images in a single pass. For example, [image A, video V, image B] gives
	 * numVideos 1 and numImages 3 - 1 = 2, with A as the image thumbnail and V as the video
	 * thumbnail. An empty count shows the "add" panel with the limit; otherwise the chosen-count
	 * panel is shown.
	 */
	private void refreshMediaViews() {
		int numImages = 0;
		int numVideos = 0;
		Image firstImage = null;
		Image lastVideo = null;
		if (null != selectedMedia) {
			for (Image image : selectedMedia) {
				if (image.isVideo) {
					numVideos++;
					lastVideo = lastVideo == null ? image : lastVideo;//取第一个视频
				} else {
					firstImage = firstImage == null ? image : firstImage;//取第一张图片
				}
			}
			numImages = selectedMedia.size() - numVideos;
		}

		// 设置图片视图 ：缩略图、文本框
		if (numImages == 0) {
			// 显示添加图片的空白界面
			imageEmptyView.setVisibility(View.VISIBLE);
			imageSelectView.setVisibility(View.GONE);
			imageEmptyText.setText(getString(R.string.publish_addimage_tip, maxImages));
		} else {
			// 显示已选图片
			imageEmptyView.setVisibility(View.GONE);
			imageSelectView.setVisibility(View.VISIBLE);
			imageSelectedText.setText(getString(R.string.publish_addimage_selected, numImages));

			if (firstImage != null) {
				// First tries to decode the local file. A null bitmap falls back to loading the
				// item's uri into the thumbnail.
				Bitmap bm = ImageUtils.loadBitmap(firstImage.path);
				if (bm == null) {
					ImageLoadHelper.displayImageWithNothingPlaceholder(this, firstImage.uri, imageThumb);
				} else {
					imageThumb.setImageBitmap(bm);
				}
			}
		}

		// 设置视频预览区域
		if (numVideos == 0) {
			// 显示添加视频的空白界面
			videoEmptyView.setVisibility(View.VISIBLE);
			videoSelectView.setVisibility(View.GONE);
			videoEmptyText.setText(getString(R.string.publish_addvideo_tip, maxVideos));
		} else {
			// 显示已选视频
			videoEmptyView.setVisibility(View.GONE);
			videoSelectView.setVisibility(View.VISIBLE);
			videoSelectedText.setText(getString(R.string.publish_addvideo_selected, numVideos));
			if (null != lastVideo) {
				ImageLoadHelper.displayImageWithNothingPlaceholder(this, lastVideo.uri, videoThumb);
			}
		}
	}

	// 切换不同输入方式
	private void setMode(int mode) {
		// Every call first hides the exchange panel, the pager and the dots, then shows what the
		// mode needs. A mode outside 0 to 2, such as -1, leaves them all hidden and changes
		// neither the keyboard nor the soft input mode.
		currentMode = mode;
		exchangeView.setVisibility(View.GONE);
		expressionPager.setVisibility(View.GONE);
		expressionPoints.setVisibility(View.GONE);
		switch (mode) {
		case 0:
			hideKeyboard();
			// 保持键盘隐藏
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			break;

		case 1:
			exchangeView.setVisibility(View.VISIBLE);
			expressionButton.setText("X");

			// After 100 ms the window switches to resize mode and the keyboard opens on whichever
			// body editor is visible: contentEdit normally, topicContentEdit for a topic.
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 使用resize模式
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					// 弹出键盘到可见的输入框
					if (contentEdit.getVisibility() == View.VISIBLE) {
						showKeyboard(contentEdit);
					} else if (topicContentEdit.getVisibility() == View.VISIBLE) {
						showKeyboard(topicContentEdit);
					}
				}
			}, 100);
			break;

		case 2:
			hideKeyboard();
			// 需要等键盘关闭后再展开表情页
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					expressionPager.setVisibility(View.VISIBLE);
					expressionPoints.setVisibility(View.VISIBLE);
				}
			}, 100);

			// The panel frame appears at once, while the pager and dots appear after the delayed
			// runnable above.
			exchangeView.setVisibility(View.VISIBLE);
			expressionButton.setText("h");
			break;

		default:
			break;
		}
	}

	@Override
	protected void setListener() {
		cancelNavView.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		addImageLayout.setOnClickListener(this);
		addVideoLayout.setOnClickListener(this);
		toolChangeView.setOnClickListener(this);
		expressionButton.setOnClickListener(this);

		View.OnKeyListener onkey = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key is consumed only when an input panel is open, so the first back
				// press closes the panel instead of leaving the screen.
				if (KeyEvent.KEYCODE_BACK == keyCode && currentMode != 0) {
					setMode(0);
					return true;
				}

				return false;
			}
		};
		// One watcher shared by all three editors, so any edit in any of them recomputes the
		// commit state.
		TextWatcher textWatcher = new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				updateCommitState();
				AppLogger.logDebug("" ,  "editable.length()="+editable.length() ) ;
				//被限制了字数则要提示
				if(editable.length() == 1000){
					ToastUtils.showCenterToast(getBaseContext() , getString(R.string.publish_has_intercepted));
				}
			}
		};

		// Returns false so the EditText still gets the touch for focus and cursor placement. The
		// listener only switches the input mode on the way through.
		View.OnTouchListener contentTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (touchAllowed) {
						setMode(1);
					}
					break;

				case MotionEvent.ACTION_UP:
					touchAllowed = true;
					break;

				case MotionEvent.ACTION_MOVE:
					touchAllowed = false;
					break;
				}
				return false;
			}
		};

		contentEdit.setOnKeyListener(onkey);
		contentEdit.addTextChangedListener(textWatcher);
		contentEdit.setOnTouchListener(contentTouchListener);

		topicTitleEdit.setOnKeyListener(onkey);
		topicTitleEdit.addTextChangedListener(textWatcher);
		topicTitleEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 在标题输入中，收起表情和工具栏
					setMode(-1);
					break;
				}
				return false;
			}
		});

		topicContentEdit.setOnKeyListener(onkey);
		topicContentEdit.addTextChangedListener(textWatcher);
		topicContentEdit.setOnTouchListener(contentTouchListener);
	}

	/**
	 * Valid body text has a trimmed length from 4 to 1000 and is not made only of newlines. For
	 * example, "  hi  " trims to 2 and is invalid. A topic also needs a title of 2 to 20
	 * characters. If neither editor nor the topic layout is visible, the text counts as invalid.
	 */
	private void updateCommitState() {
		boolean valid = false;

		if (contentEdit.getVisibility() == View.VISIBLE) {
			int validLength = 4;
			int length = contentEdit.getText().toString().trim().length();
			if (length < validLength || length > 1000
					|| Pattern.matches("[\\n]*", contentEdit.getText().toString())) {
				valid = false;
			}else {
				valid = true;
			}

		} else if (topicLayout.getVisibility() == View.VISIBLE) {
			int validLengthTitle = 2;
			int validLengthContent = 4;
			int lengthTitle = topicTitleEdit.getText().toString().trim().length();
			int lengthContent = topicContentEdit.getText().toString().trim().length();
			if (lengthTitle < validLengthTitle
					|| lengthTitle > 20) {
				valid = false;
			} else {
				if (lengthContent < validLengthContent
						|| lengthContent > 1000
						|| Pattern.matches("[\\n]*", topicContentEdit.getText().toString())) {
					valid = false;
				} else {
					valid = true;
				}
			}
		}

		// Any selected media enables the button on its own. With one image and the body "hi",
		// hasContent is still true.
		if (!valid && selectedMedia.size() <= 0) {
			commitButton.setTextColor(COLOR_DISABLED);
			hasContent = false;
		} else {
			commitButton.setTextColor(COLOR_ENABLED);
			hasContent = true;
		}
	}

	@Override
	protected void processBiz() {
		// The button starts grey until the first text change or refresh recomputes it.
		commitButton.setTextColor(COLOR_DISABLED);
		commitButton.setVisibility(View.VISIBLE);

		// Clears the picker's shared selection before loadDraft may restore a draft's list into
		// it.
		MediaLibrary.getInstance().resetSelection();

		expressionUtil = ExpressionUtil.getInstance(getApplicationContext());
		ArrayList<ExpressionBean> expressionBeans = expressionUtil.getExpressionBeans();
		expressionAdapter = new ExpressionPagerAdapter(this, expressionBeans, 7);
		// Expressions go into contentEdit by default. Topic mode retargets them to
		// topicContentEdit below.
		expressionAdapter.setEditText(contentEdit);
		// Builds one indicator dot per expression bean and links the dots to the pager.
		expressionAdapter.setupPager(
			expressionPager,
			createIndicators(expressionBeans.size())
		);
		expressionPager.setAdapter(expressionAdapter);
		expressionPager.setCurrentItem(0);

		Intent intent = getIntent();
		publishType = intent.getStringExtra("PUBLISH_TYPE");
		topicInfo = (TopicListParseBean.Info) intent.getParcelableExtra("COMMUNITY_INFO");
		checkinBean  = (CheckinClassBean)intent.getParcelableExtra("checkin");
		preventKid = intent.getStringExtra("PreventKid");
		checkinIds = intent.getStringExtra("checkinids");
		groupKid = PrefsHelper.getString("publish_group_kid", "");// 取群发时选择的人的id
		AppLogger.logError("groupKid" ,"groupKid==="+groupKid);

		AppLogger.logWarn("checkinids="+checkinIds+",detailType="+publishType+",classCheckin="+checkinBean
				+" info = "+topicInfo);

		// Runs before the type checks, so a draft's stored type overrides the PUBLISH_TYPE extra.
		loadDraft();
		maxImages = 50;

		if ("TYPE_TONGZHI".equals(publishType)) {
			titleText.setText(R.string.publish_notice);
			publishStyle = "2";
		}

		if ("TYPE_DONGTAI".equals(publishType)) {
			titleText.setText(R.string.publish_trends);
			publishStyle = "1";
		}

		if ("TYPE_CAIPU".equals(publishType)) {
			titleText.setText(R.string.publish_mealPlan);
			publishStyle = "4";
		}

		if ("TYPE_KECHENG".equals(publishType)) {
			titleText.setText(R.string.publish_homework);
			publishStyle = "3";
		}

		if ("TYPE_HUATI".equals(publishType)) {
			if (topicInfo != null && !TextUtils.isEmpty(topicInfo.plate_id)) {
			}
			titleText.setText(R.string.pop_huati);
			publishStyle = "5";

			// Topics accept 9 images instead of 50, and show the title/content layout in place of
			// contentEdit.
			maxImages = 9;

			topicLayout.setVisibility(View.VISIBLE);
			contentEdit.setVisibility(View.GONE);
			expressionAdapter.setEditText(topicContentEdit);
		} else {
			if (checkinBean != null && !TextUtils.isEmpty(checkinBean.classid)) {
			}
			topicLayout.setVisibility(View.GONE);
			contentEdit.setVisibility(View.VISIBLE);
		}
		cancelNavView.setVisibility(View.VISIBLE);

		// When check-in ids were passed, leaving saves a draft, and the cancel control shows the
		// btn_pre text.
		if (checkinIds != null && cancelNavView instanceof TextView) {
			CharSequence text = getString(R.string.btn_pre);
			((TextView)cancelNavView).setText(text);
		}

		// The first layout shows the media panels for any restored draft and starts with the
		// keyboard hidden.
		refreshMediaViews();
		setMode(0);
	}

	// 载入草稿
	private void loadDraft() {
		// Only a PublishDongtaiDetail marked as a draft is restored. That is the object handleExit
		// returns with result 999, so a draft can round-trip through the caller.
		publishDetail = (PublishDetailbean) getIntent().getSerializableExtra("PublishDetailbean");
		// 草稿才有效
		if (publishDetail != null && publishDetail.isDraft()) {
			if (publishDetail instanceof PublishDongtaiDetail) {
				PublishDongtaiDetail drafePublishDetail = (PublishDongtaiDetail) publishDetail;
				checkinBean = drafePublishDetail.getClassCheckin();
				publishType = drafePublishDetail.getType();
				contentEdit.setText(drafePublishDetail.getContent());
				// The draft's list replaces selectedMedia and is also given to SelectedImages, so
				// the picker opens with the same items.
				selectedMedia = drafePublishDetail.getSelectList();
				//添加图到预览
				SelectedImages.setSelectedImages(selectedMedia);
				//将光标移到末尾
				uiHandler.sendEmptyMessageDelayed(MSG_CURSOR_TO_END, 500);
			}
		}
	}

	/**
	 * Stores the post as JSON and then starts PublishService. For example, with PUBLISH_COUNT_KEY
	 * at 3 and no outboxPublish, the post is written under PUBLISH_ITEM_KEY_PREFIX + 4 and the
	 * count becomes 4. Otherwise slot outboxId + 1 is overwritten and the count is left alone.
	 */
	private void saveToOutbox(ChatdetailPublish chatdetailPublish) {
		AppLogger.logDebug("saveToOutBox()" ,  "publishIdFromOutBox="+outboxId+",chatdetailPublish="+chatdetailPublish );
		String publishOutBoxStr = gson.toJson(chatdetailPublish);
		if (outboxPublish == null) {
			int newOutboxId = PrefsHelper.getInt(AppConstants.PUBLISH_COUNT_KEY, 0) + 1;
			PrefsHelper.putStringSync(AppConstants.PUBLISH_ITEM_KEY_PREFIX + newOutboxId, publishOutBoxStr);
			PrefsHelper.putIntSync(AppConstants.PUBLISH_COUNT_KEY, newOutboxId);
		} else {
			PrefsHelper.putStringSync(AppConstants.PUBLISH_ITEM_KEY_PREFIX + (outboxId + 1), publishOutBoxStr);
		}

		// 启动发表服务服务
		Intent service = new Intent(getApplicationContext(), PublishService.class);
		service.putExtra("chatdetailPublish", chatdetailPublish);
		service.putExtra("publishIdFromOutBox", outboxId);
		service.putExtra("sendnow", false);
		startService(service);
	}

	/**
	 * Clears the dot row and adds count dots, each with 5-pixel margins and centred vertically.
	 * The first dot uses the focus shape and the others the normal shape. Zero gives an empty
	 * array and an empty row.
	 */
	private ImageView[] createIndicators(int count) {
		final LinearLayout group = expressionPoints;
		group.removeAllViews();

		// 创建多少个小圆点
		ImageView[] indicators = new ImageView[count];
		for (int i = 0; i < count; i++) {
			indicators[i] = new ImageView(this);
			// 设置小圆点的左右距离
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 5, 5, 5);
			lp.gravity = Gravity.CENTER_VERTICAL;

			indicators[i].setLayoutParams(lp);

			if (i == 0) {
				indicators[i].setBackgroundResource(R.drawable.shape_oval_focus);
			} else {
				indicators[i].setBackgroundResource(R.drawable.shape_oval_narmal);
			}

			group.addView(indicators[i]);
		}

		return indicators;
	}

	@Override
	public void refresh(Object... param) {
	}

	@Override
	protected void onDestroy() {
		// 如果还没有发表，就去清除照相生成的临时文件。
		if (!draftSaved) {
			try {
				File file = new File(FileUtils.getCameraDir());
				File[] files = file.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						if (filename.endsWith("temp")) {
							return true;
						}
						return false;
					}
				});
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						new File(files[i].getPath()).delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		EventBus.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat clicks are ignored before any permission check or navigation.
		if(ClickUtil.isFastClick()){
			return;
		}
		Intent intent = new Intent();
		// Computed for every click but checked only by the two media buttons. Below Android M it
		// is taken as granted.
		boolean hasReadStoragePermmision = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			hasReadStoragePermmision = PermissionManager.getInstance().hasPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		switch (v.getId()) {
		case R.id.navi_left_cancel:
			handleExit(false);
			break;

		case R.id.btn_commit:
			// 检查是否有写数据到sd卡的权限
			boolean hasWriteStoragePermission = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				hasWriteStoragePermission = PermissionManager.getInstance().hasPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (!hasWriteStoragePermission) {
				Toast.makeText(PublishActivity.this, "您没有允许该应用写入数据到存储卡的权限", Toast.LENGTH_SHORT).show();
				return;
			}
			// With an existing outbox entry, every commit takes the outbox path.
			if (outboxPublish != null) {
				sendNow = true;
			}

			// The size dialog appears only when ConfigUtil.isWifiConnected is false and the
			// attachments are over 10 MB. Button 0 sets sendNow so the post goes through the
			// outbox; button 1 submits normally.
			if (!ConfigUtil.isWifiConnected(PublishActivity.this) && exceedsSizeLimit()) {
				// 发送的文件过大的提示对话框，选择保存草稿还是直接发送
				if (videoLimitDialog == null) {
					videoLimitDialog = new DialogConfirmBean();
					videoLimitDialog.mContent = getString(R.string.publish_video_limit);
					videoLimitDialog.mCancelText = getString(R.string.publish_saveas_caogao);
					videoLimitDialog.mOkText = getString(R.string.publish_send_now);
					videoLimitDialog.mOnClickBtn = new DialogBtnClickListener() {
						@Override
						public void onItemClick3(View v, int which) {
							switch (which) {
								case 0:
									sendNow = true;
									submit();
									break;

								case 1:
									submit();
									break;
								default:
									break;
							}
						}
					};
				}

				showDialogConfirm(videoLimitDialog);
			} else {
				submit();
			}
			break;

		case R.id.rel_add_image:
			// 权限检查
			if (!hasReadStoragePermmision) {
				Toast.makeText(PublishActivity.this, "您没有允许该应用使用读取存储卡的权限", Toast.LENGTH_SHORT).show();
				return;
			}
			setMode(0);
			intent.setClass(this, MediaSelectActivity.class);
			// The picker gets the current list, image mode 0 and the image limit. Its answer comes
			// back in onActivityResult with request 888 and result 999.
			intent.putExtra("selectImgList", selectedMedia);
			intent.putExtra("select_mode", 0);
			intent.putExtra("select_image_max", maxImages);
			startActivityForResult(intent, 888);
			EventTracker.getInstance().trackMeCommunity(this, 3);
			UmengUtils.onEvent(this, this.getString(R.string.event_click_moments_add_photo));
			break;

		case R.id.rel_tool_change:
			setMode(0);
			break;

		case R.id.rel_add_video:
			// 权限检查
			if (!hasReadStoragePermmision) {
				Toast.makeText(PublishActivity.this, "您没有允许该应用使用读取存储卡的权限", Toast.LENGTH_SHORT).show();
				return;
			}
			setMode(0);
			intent.setClass(this, MediaSelectActivity.class);
			intent.putExtra("selectImgList", selectedMedia);
			// Same request code as for images, but mode 1 with the video limit of 1.
			intent.putExtra("select_mode", 1);
			intent.putExtra("select_video_max", maxVideos);
			startActivityForResult(intent, 888);
			EventTracker.getInstance().trackMeCommunity(this, 4);
			break;

		case R.id.imgExpression:
			// Toggles between the expression panel (mode 2) and the keyboard (mode 1).
			if (currentMode != 2) {
				setMode(2);
			} else {
				setMode(1);
			}
			break;
		}
	}

	/**检查是否超出大小限制*/
	private boolean exceedsSizeLimit() {
		// Adds up file lengths and stops as soon as the total passes 10 MB (10485760 bytes). For
		// example, files of 6 MB and 5 MB make 11 MB after the second file, so the result is true.
		// Null paths are skipped, and a missing file adds 0.
		boolean result = false;
		long sizeCount = 0;
		if (selectedMedia != null) {
			for (int i = 0; i < selectedMedia.size(); i++) {
				Image image = selectedMedia.get(i);
				if (image != null && image.path != null) {
					File file = new File(image.path);
					long size = file.length();
					sizeCount += size;
					AppLogger.logWarn("i=" + i + ",size=" + size + ",sizeCount=" + sizeCount);
				}
				if (sizeCount > 10 * 1024 * 1024) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	private void submit() {
		// 检查手机存储剩余空间
		if (!StorageUtils.hasSpaceMb(50)) {
			if (cleanFreeDialog == null) {
				cleanFreeDialog = new DialogConfirmBean();
				cleanFreeDialog.mContent = getString(R.string.clean_free);
				cleanFreeDialog.btnType = 1;
			}
			showDialogConfirm(cleanFreeDialog);
		} else {
			if ("5".equals(publishStyle)) {
				publishText = topicContentEdit.getText().toString().trim();
				topicTitle = topicTitleEdit.getText().toString().trim();
				// A topic title outside 2 to 20 characters stops the submit with a toast, before
				// any content check.
				if (topicTitle.length() < 2 || topicTitle.length() > 20) {
					ToastUtils.showCenterToastRes(this, R.string.publish_hint_huati_title);
					return;
				}

				checkContentLength();
			} else {
				publishText = contentEdit.getText().toString().trim();
				checkContentLength();
			}

			// Sending depends on hasContent from the last updateCommitState or onActivityResult,
			// not on the text just read.
			if (hasContent) {
				publishContent();
			}

		}
	}

	/**
	 * Only warns: a body outside 4 to 1000 characters with no media gets a toast. It never stops
	 * the submit.
	 */
	private void checkContentLength() {
		// 至少4个字符
		if (publishText.length() < 4 || publishText.length() > 1000) {
			if (selectedMedia.size() == 0) {
				ToastUtils.showCenterToastRes(this, R.string.publish_hint_huati_content);
			}
		}
	}

	// 发送分享说说
	private void publishContent() {
		// Non-empty text is sent as is. Empty text with media gets a generated summary instead.
		// For example, 3 photos and 1 video use publish_content3 with 3 and 1; videos alone use
		// publish_content1, and photos alone use publish_content2.
		if (!TextUtils.isEmpty(publishText)) {
			uploadText(publishText);
		} else if (hasMedia()) {
			int photoNum = 0;
			int videoNum = 0;
			if (selectedMedia != null) {
				for (Image image : selectedMedia) {
					if (image.isVideo) {
						videoNum++;
					}
				}
				photoNum = selectedMedia.size() - videoNum;
			}
			// 文字部分为空时，而且有图片的时候
			if (photoNum == 0 && videoNum > 0) {
				publishText = String.format(getString(R.string.publish_content1), videoNum);
			} else if (photoNum > 0 && videoNum == 0) {
				publishText = String.format(getString(R.string.publish_content2), photoNum);
			} else if (photoNum > 0 && videoNum > 0) {
				publishText = String.format(getString(R.string.publish_content3), photoNum, videoNum);
			}
			uploadText(publishText);
		}
		draftSaved = true;
	}

	@Override
	public void onBackPressed() {
		handleExit(true);
	}

	/**隐藏键盘*/
	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void showKeyboard(EditText editText) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editText, 0);
	}

	/**
	 * Without check-in ids and without a topic, the id comes from checkinBean, so checkinBean must
	 * be set on that path. The current time in milliseconds is passed as the time string.
	 */
	private void uploadText(String text) {
		//课程发表
		if (TextUtils.isEmpty(checkinIds) && topicInfo == null) {
			checkinIds = checkinBean.checkinid;
		}

		if (UiUtils.isNetworkConnected(this)) {
			upLoadServer(hasMedia(), checkinIds, System.currentTimeMillis() +"", text, publishStyle);
		} else {
			ToastUtils.showCenterToastRes(this, R.string.check_net_error);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.logWarn("requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
		// 888 is the request code of both picker launches, and 999 is the result code carrying
		// selectImages.
		if (requestCode == 888 && resultCode == 999 && data != null) {
			ArrayList<Image> selectList = (ArrayList<Image>) data.getSerializableExtra("selectImages");
			// Clears and refills the same list object instead of replacing it.
			selectedMedia.clear();
			selectedMedia.addAll(selectList);
			refreshAll();

			AppLogger.logWarn("selectImgList="+selectedMedia);
			int size = selectedMedia.size();
			// This overrides the colour that refreshAll just set from the text. With an empty
			// selection the button keeps the state that the text alone gives it.
			if (size > 0 || hasContent) {
				commitButton.setTextColor(COLOR_ENABLED);
				hasContent = true;
			} else {
				commitButton.setTextColor(COLOR_DISABLED);
				hasContent = false;
			}
		}
	}

    /**
     * Delivered through the EventBus registration made in loadLayout. The event's title field
     * carries the video path.
     */
    public void onEvent(VideoSelectedEvent event) {
        onVideoSelected(event.title);
    }

    /**
     * Ignores a null path or a missing file. Otherwise it removes the first video already in the
     * list, from both selectedMedia and SelectedImages, adds the new one, and records its size and
     * duration text. This keeps at most one video.
     */
    private void onVideoSelected(String videoPath){
        if(null == videoPath || !new File(videoPath).exists()){
            return;
        }
		int index = -1;
        for(int i=0 ; i<selectedMedia.size() ; i++){
            Image image = selectedMedia.get(i);
            if(image.isVideo){
				index = i;
                break;
            }
        }
        if(index>-1){
            SelectedImages.removeSelected(selectedMedia.remove(index));
        }

        Image image = new Image(null , false , videoPath , "video", true);
        image.isVideo = true;
        strVideoSize = UiUtils.formatFileSize(new File(videoPath).length());
        strVideoTime = UiUtils.getAudioDurationText(this , Uri.parse(videoPath));
        SelectedImages.addSelected(image);
        selectedMedia.add(image);
        refreshAll();
        updateCommitState();

        AppLogger.logWarn(selectedMedia+",MediaSelectHelper.contains(image)="+SelectedImages.isSelected(image));
    }

	/**
	 * With check-in ids, it returns a draft holding contentEdit's text, the media, the check-in
	 * bean and the type, then finishes. With all fields empty and no media, it just finishes. A
	 * back press while the expression panel is open only closes the panel. Any other case asks for
	 * confirmation, and only button 1 finishes.
	 */
	private void handleExit( boolean isOnKeyBack ){
		//草稿处理
		if (checkinIds != null) {
			Intent intent = new Intent();
			PublishDongtaiDetail publishDongtaiDetail = new PublishDongtaiDetail();
			publishDongtaiDetail.setDraft(true);
			publishDongtaiDetail.setClassCheckin(checkinBean);
			publishDongtaiDetail.setContent(contentEdit.getText().toString());
			publishDongtaiDetail.setSelectList(selectedMedia);
			publishDongtaiDetail.setType(publishType);
			intent.putExtra("PublishDetailbean",publishDongtaiDetail);
			setResult(999,intent);
			finish();
		}
		//当内容为空的时候直接退出
		else if (contentEdit.getText().toString().trim().length() == 0
				&& topicContentEdit.getText().toString().trim().length() == 0
				&& topicTitleEdit.getText().toString().trim().length() == 0
				&& !hasMedia()) {
			finish();
		} else
			//在表情选择项中
			if (isOnKeyBack && currentMode == 2) {
				setMode(0);
			}
			else {
				if (giveUpDialog == null) {
					giveUpDialog = new DialogConfirmBean();
					giveUpDialog.mContent = getString(R.string.publish_dialog_msg_giveup);
					giveUpDialog.mOnClickBtn = new DialogBtnClickListener() {
						@Override
						public void onItemClick3(View v, int which) {
							switch (which) {
								case 1:
									finish();
									break;
								default:
									break;
							}
						}
					};

				}

				showDialogConfirm(giveUpDialog);
			}
	}

	private void refreshAll(){
		refreshMediaViews();
		updateCommitState();
	}

	/**
	 * isImgUpload comes from hasMedia. Text-only posts are sent directly and finish when the
	 * callback succeeds. Media posts are handed to PublishService, and the activity finishes at
	 * once with result 1013 without waiting for the upload.
	 */
	public void upLoadServer(boolean isImgUpload, String returnCheckinId, String time, String content, String style) {
		String videoPath = "";// 获取选中的视频的路径
		boolean isHasSendVideo = false;
		if (selectedMedia != null) {
			// Only the first video found is sent as sendVideoPath, which matches the one-video
			// limit.
			for (Image image : selectedMedia) {
				if (image.isVideo) {
					isHasSendVideo = true;
					videoPath = image.path;
					AppLogger.logDebug("publishDetail", "updateVideoList===>>>" + image.isVideo + image.path);
					break;
				}
			}
		}
		RequestParams params = new RequestParams();
		params.setActivityShowLoading(this, true);
		params.setActivityShowLoading(this, true);
		// 非图片上传 发表
		if (!isImgUpload) {
			params.addParam("content", content);
			if ("5".equals(publishStyle)) {
				params.addParam("title", topicTitle);
				// The topic path reads topicInfo.plate_id, so topicInfo must be non-null whenever
				// publishStyle is "5".
				params.addParamValue("plate_id", topicInfo.plate_id);
				HttpClient.getInstance().request(R.string.api_teacher_post_add, params, responseHandler);
			} else {
				params.addParam("timecamp", System.currentTimeMillis() + "");
				params.addParam("style", publishStyle);
				params.addParam("type", "1");
				// Group sending posts the checkinids and kid to teacher_timelineadds. Otherwise a
				// single checkinid goes to teacher_timelineadd.
				if (!TextUtils.isEmpty(groupKid)) {
					// 群发时传checkinids和kid
					params.addParam("checkinids", checkinIds);
					params.addParam("kid", groupKid);
					AppLogger.logDebug("teacher_timelineadds",checkinIds+"==="+publishStyle+"==="+content+"==="+groupKid+"===");
					HttpClient.getInstance().request(R.string.teacher_timelineadds, params, responseHandler);
				} else {
					params.addParam("checkinid", checkinIds);
					HttpClient.getInstance().request(R.string.teacher_timelineadd, params, responseHandler);
				}
			}
		} else {
			// A timestamp request with a null callback goes out before the media post is built.
			HttpClient.getInstance().request(R.string.teacher_common_timestamp, new RequestParams(), null);

			ChatdetailPublish publish = new ChatdetailPublish();
			publish.pStyle = publishStyle;
			// The current time in milliseconds marks this local post.
			publish.pTempTimeid = System.currentTimeMillis();// 唯一标示本地说说
			publish.currFinishUploadMap.clear();

			//发表话题
			if ("5".equals(publishStyle)) {
				publish.pTitle = topicTitle;
				publish.timelineid = topicInfo.plate_id;
				publish.pContent = content;
				publish.images = selectedMedia;
				publish.isHasSendVideo = isHasSendVideo;
				publish.sendVideoPath = videoPath;
				publish.classid = topicInfo.plate_id;
			} else {
				publish.timelineid = checkinBean.timelineid;
				publish.images = selectedMedia;
				publish.content = content;

				publish.isHasSendVideo = isHasSendVideo;
				publish.sendVideoPath = videoPath;
				// Prefers the ids passed in and falls back to the bean's own check-in id.
				publish.checkinid = checkinIds != null ? checkinIds : checkinBean.checkinid;
				publish.classname = checkinBean.classname;
				//幼儿园名称
				publish.schoolname = checkinBean.kindergartennametemp;

				publish.publishtype = publishType;
				publish.classid = checkinBean.classid;
				publish.pCheckinid = checkinIds;
				publish.pContent = content;

				if (!TextUtils.isEmpty(preventKid)) {
					publish.PreventKid = preventKid;
				}
				if (!TextUtils.isEmpty(groupKid)) {
					publish.pKid = groupKid;
				} else {
					publish.pKid = "";
				}
			}

			// sendNow routes the post through the outbox slot. Otherwise only the service is
			// started, with no outbox id.
			if (sendNow) {
				saveToOutbox(publish);
			} else {
				// 启动发表服务服务
				Intent service = new Intent(getApplicationContext(), PublishService.class);
				service.putExtra("chatdetailPublish", publish);
				startService(service);
			}

			Intent intent = new Intent();
			intent.putExtra("hasSentVideo", isHasSendVideo);
			// hasSentVideo tells the caller whether this post included a video.
			setResult(1013, intent);
			finish();
		}
	}

	private class PublishResponseCallback extends HttpCallback2 {
		@Override
		public void onSuccess(int what, String value) {

			// A reply that cannot be parsed yields errcode -1 and errmsg null. Any nonzero errcode
			// keeps the screen open; success is shown only when errcode is 0.
			LikeBean likeBean = GsonUtil.fromJson(value, LikeBean.class);
			int errcode = null == likeBean ? -1 : likeBean.errcode;
			String errmsg = null == likeBean ? null : likeBean.errmsg;
			if (errcode != 0) {
				if (!TextUtils.isEmpty(errmsg)) {
					ToastUtils.showCenterToast(PublishActivity.this, errmsg);
				}
				return;
			}

			// Both single-target endpoints post ClassChatRefreshEvent before finishing with result
			// 1013. The group endpoint finishes with the same result but posts no refresh event.
			switch (what) {
			case R.string.api_teacher_post_add:
			case R.string.teacher_timelineadd:
				Toast.makeText(PublishActivity.this, R.string.publish_success, Toast.LENGTH_LONG).show();
				Intent data = new Intent();
				setResult(1013, data);
				EventBus.post(new ClassChatRefreshEvent());
				finish();
				break;
			case R.string.teacher_timelineadds:
				AppLogger.logDebug("teacher_timelineadds" ,  errcode +"==="+errmsg+"===");
				Toast.makeText(PublishActivity.this, R.string.publish_success, Toast.LENGTH_LONG).show();
				data = new Intent();
				setResult(1013, data);
				finish();
				break;
			}
		}
	}
}
