/*
 * Shows a community post's detail screen: a header row that points at the post's web content,
 * followed by pages of replies fetched from the server. applyPostInfo reads the post and plate ids
 * from the launch intent, builds the header and creates the adapter. loadReplies then requests
 * pages, and one shared LoadFailCallbackImp routes each response by its request string id to
 * handlers that update datas, currentpage, countpage and reloadOnly. Menus, reporting, deletion,
 * sharing and quick replies all start from onClick, and new replies come back through
 * onActivityResult or a PostReplyEventBus event into appendReply. The adapter is told whether the
 * screen is covered by a home-key watcher and screen-off receiver before API 23, and by onStop
 * from API 23 on.
 */
package com.ralvodor.teacher.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.bean.HomeListener;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.PostReplyEventBus;
import com.ralvodor.bean.event.CommunityDurationEvent;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.parseBean.JsCommunityParseBean;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ReplyListAdapter;
import com.ralvodor.teacher.adapter.TextPageAdapter;
import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ImageRecycler;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewStateHelper;
import com.ralvodor.util.ViewStateHelper.LoadFailCallback;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides the base activity's loadLayout, findViewById, setListener, processBiz and refresh
 * hooks. Title-bar, page-bar and reply-row clicks all arrive at the single onClick below, which
 * expects reply-row views to carry their Reply as the view tag.
 */
public class HuatiClassChatDetailActivity extends FrameBaseActivity{
	private View ly_loading_fail;
	private ImageView iv_loading;
	private ImageView iv_del_icon;
	private View classchatdetail_del_rl;
	private View view_title;
	private RefreshListView listDetail;
	private Button btnShare;
	private Button right_btn;
	/**
	 * Backs the adapter. The header row is put at index 0 and replies follow it, and
	 * datas.get(0).reply_count elsewhere depends on that order.
	 */
	private List<TopicReplyListParseBean.Reply> datas;
	private ReplyListAdapter adapter;
	private DeleteReplyConfirmListener confirmListener;
	/**
	 * Pseudo-reply of type 0 whose web_detail_url is the post content URL. Its isShowWebView flag
	 * is switched on only when the first page, or an empty reply list, is shown.
	 */
	private TopicReplyListParseBean.Reply header;
	/**
	 * Assigned from each reply-list response. The more menu and sharing do nothing while it is
	 * null.
	 */
	private TopicReplyListParseBean.Post post;
	private boolean isAuthor;
	/**
	 * Passed to adapter.notifyBeCovered. updateAdapterState puts it back to COVER_STATE after
	 * every other value is sent, so BACKSTAGE_STATE is reported once per event.
	 */
	private String currentState = COVER_STATE;
	private HomeListener homeListener;
	/**
	 * Set in loadLayout when the SDK level is at least M (23). It chooses between home-key and
	 * screen-off watching (below 23) and onStop checks (23 and above).
	 */
	private boolean isAboveApi23 = false;
	private static final String COMMUNITY_API_KEY = "SERVER_API_COMMUNITY";
	private static final String CDN_API_KEY = "SERVER_API_COMMUNITY_CDN";
	/**
	 * Sent as pagesize and used by appendReply to decide whether a new reply still fits on the
	 * current page.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * New-post ids can arrive as "postId___plateId". For example, "123___45" splits into post
	 * "123" and plate "45", and neatenId rebuilds the same form for sharing.
	 */
	private static final String ID_SEPARATOR = "___";
	/**
	 * Forwarded to RequestParams.setAllowDnspod by loadReplies. It is cleared on a first-page pull
	 * refresh and after a quick reply.
	 */
	private boolean loadOnRefresh = true;
	/**
	 * Once set by a quick reply, onBackPressed returns result code 999 to the caller.
	 */
	private boolean hasReplied = false;
	/**
	 * One-shot flag set after a quick reply. renderReplies uses it to jump to the last row and
	 * then clears it.
	 */
	private boolean scrollToBottom = false;
	/**
	 * One-based current page. It is set to 0 when the server reports zero pages.
	 */
	private int currentpage = 1;
	/**
	 * total_page from the latest successful reply-list response. The page label and the page
	 * picker show it.
	 */
	private int countpage = 0;
	private int reply_count = 0;
	/**
	 * Zero makes renderReplies end at the top. Any other value, such as the -1 set after a quick
	 * reply, makes it select listDetail.getBottom() instead.
	 */
	private int scrollOffset = 0;
	/**
	 * Stays true until a reply-list response reaches updatePostInfo or a reply is deleted. While
	 * it is true, pull-refresh and retry reload page 1 and onEvent(1) triggers a load. Afterwards,
	 * pull-refresh steps back one page and the "no more" toast can appear.
	 */
	private boolean reloadOnly = true;
	/**
	 * One instance handles reply-list, reply-delete and post-delete responses, and it also serves
	 * as the retry callback.
	 */
	private LoadFailCallbackImp apiCallback = new LoadFailCallbackImp();
	private static final String BACKSTAGE_STATE = "backstage";
	private static final String COVER_STATE = "cover";
	private TextView pageselect_tv;
	private TextView current_page_tv;
	private TextView pageText;
	private TextView titleText;
	private TextView quickReplyText;
	private Dialog dialog;
	private View leftButton;
	private View cancelButton;
	private View pageLayout;
	private BottomMenuDialog reportMenuDialog;
	private View bottomBar;
	private String quickReplyContent;
	/**
	 * Draft images passed to QuickReplyActivity and read back from its result, so an unfinished
	 * reply survives between openings.
	 */
	private ArrayList<Image> quickReplyImages;
	private TextView pageIcon;
	private String plateId;
	private String postId;
	/**
	 * Set only for legacy posts, which also clear isNewPost and use the old-post endpoints.
	 */
	private String oldPostId;
	/**
	 * Chooses between the new and old reply endpoints and between the two share-URL formats.
	 */
	private boolean isNewPost;

	private Dialog pageselect_popup;
	private BottomMenuDialog replyMenuDialog;

	/**
	 * One-based page highlighted in the page picker gallery. The confirm button loads it.
	 */
	private int selectedPage;

	private View sureButton;
	
	private DialogConfirmBean confirmBean;

	private AlertDialog reportDialog;
	private String[]  reportReasons;
	private boolean ignoreNextPause;
	/**
	 * Set by the home-key handler, which already told the adapter, so that the next onPause or
	 * onStop clears it instead of notifying again.
	 */
	private boolean homePressedFlag;
	private Handler handler;

	/**
	 * The last Integer event type received. refreshList shows the full-screen failure view for the
	 * first page only when this is 0.
	 */
	private int refreshType;
	/** 时长统计器 */
	private CommunityDurationEvent durationEvent = new CommunityDurationEvent();
	private AlertDialog alertDialog;
	private BottomMenuDialog replyDeleteMenuDialog;
	/**
	 * The reply row tapped last. The reply, copy, delete and report menu actions all read it when
	 * clicked.
	 */
	private TopicReplyListParseBean.Reply selectedReplyBean;
	private Dialog quickReplyPopup;
	private String backString;
	/**
	 * Compared with a reply's memberid to choose between the own-reply and other-reply menus, and
	 * with post.memberid to set isAuthor.
	 */
	private String myOpenId;
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Intent.ACTION_SCREEN_OFF.equals(action)==true){
				// Screen turned off while the app is still in the foreground: report BACKSTAGE to
				// the adapter, after which updateAdapterState resets the state to COVER.
				if(!UiUtils.isAppInBackground(HuatiClassChatDetailActivity.this)){
					currentState = BACKSTAGE_STATE;
					updateAdapterState();
					AppLogger.logInfo("Intent.ACTION_SCREEN_OFF");
				}
			}else if(Intent.ACTION_SCREEN_ON.equals(action)){
				AppLogger.logInfo("Intent.ACTION_SCREEN_ON");
			}
		}
	};
	private TopicListParseBean.NewTopic newTopic;

	/**
	 * Captured when the delete request is sent, so the response removes that exact reply even if
	 * another row has been selected in the meantime.
	 */
	private TopicReplyListParseBean.Reply deletingBean1;

	private void registerScreenReceiver() {
		// Registered only for ACTION_SCREEN_OFF, and only when isAboveApi23 is false (see
		// processBiz).
		IntentFilter actionFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, actionFilter);
	}
	
	private void unregisterScreenReceiver(){
		if(screenReceiver != null){
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. Swallowing it lets onDestroy continue.
			try{
				unregisterReceiver(screenReceiver);
			}catch(Exception e){}
		}
	}
	
	private void startHomeWatch() {
		// Used only below API 23. A home press in the foreground reports COVER immediately, then
		// BACKSTAGE 200 ms later through handler, and sets homePressedFlag so onPause does not
		// send a duplicate.
		homeListener = new HomeListener(this);
		homeListener.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				if(!UiUtils.isAppInBackground(HuatiClassChatDetailActivity.this)){
					homePressedFlag = true;
					currentState = COVER_STATE;
					updateAdapterState();
					if(handler != null){
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								currentState = BACKSTAGE_STATE;
								updateAdapterState();
							}
						}, 200);
					}
					
				}
			}
			@Override
			public void onHomeLongPressed() {
			}
		});
		homeListener.startWatch();
	}
	
	@Override
	protected void onPause() {
		// After a home press, the adapter has already been notified, so the flags are just
		// cleared. Otherwise the current state, normally COVER, is reported.
		if(ignoreNextPause == true || homePressedFlag == true){
			ignoreNextPause = false;
			homePressedFlag = false;
		}else{
			AppLogger.logInfo("onPause");
			updateAdapterState();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// From API 23, backgrounding is detected here instead of through the home watcher, and
		// only when the app has actually gone to the background.
		if(isAboveApi23){
			if(UiUtils.isAppInBackground(this)){
				if(ignoreNextPause == true || homePressedFlag == true){
					ignoreNextPause = false;
					homePressedFlag = false;
				}else{
					AppLogger.logInfo("onStop");
					currentState = BACKSTAGE_STATE;
					updateAdapterState();
				}
			}
		}
	}
	
	private void updateAdapterState(){
		// Does nothing once onDestroy has released and nulled the adapter.
		if(adapter != null){
			adapter.notifyBeCovered(currentState);
			if(COVER_STATE.equals(currentState) == false){
				currentState = COVER_STATE;
			}
		}
	}

	@Override
	protected void loadLayout() {
		/** 开启硬件加速（小米2除外） */
		if(Build.MODEL != null && Build.MODEL.toLowerCase().startsWith("mi 2")){
		}else{
			// Reached only when the lowercase device model does not start with "mi 2". The empty
			// branch above leaves hardware acceleration off for those models.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// Keeps the screen awake while the post and its replies are shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(ConfigUtil.getSdkInt() >= Build.VERSION_CODES.M){
			isAboveApi23 = true;
		}
		setContentView(R.layout.huati_class_chat_detail_activity);
	}

	@Override
	protected void findViewById() {
		ly_loading_fail = findViewById(R.id.ly_loading_fail);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		classchatdetail_del_rl = findViewById(R.id.classchatdetail_del_rl);
		view_title = findViewById(R.id.view_title);
		iv_del_icon = (ImageView) findViewById(R.id.iv_del_icon);
		listDetail = (RefreshListView) findViewById(R.id.listDetail);
		// The list starts hidden with both pull directions disabled. handleReplyListResult makes
		// it visible, and updatePostInfo or updateListFooter turn pull-refresh on.
		listDetail.setPullLoadEnable(false);
		listDetail.setPullRefreshEnable(false);
		listDetail.setVisibility(View.INVISIBLE);
		
		leftButton = view_title.findViewById(R.id.navi_bar_leftbtn);
		titleText = (TextView) view_title.findViewById(R.id.title_bar_center_text);
		titleText.setText(R.string.chatdetail_title);
		right_btn = (Button) view_title.findViewById(R.id.right_btn);
		right_btn.setText(getString(R.string.more));
		btnShare = (Button) view_title.findViewById(R.id.btnShare);
		btnShare.setText(R.string.share);
		pageText = (TextView) findViewById(R.id.tv_page);
		pageIcon = (TextFont) findViewById(R.id.tv_icon);
		pageLayout = findViewById(R.id.ly_page);
		pageIcon.setText("a");
		quickReplyText = (TextView) findViewById(R.id.text_quick_reply);
		bottomBar = findViewById(R.id.rel_bottom);
		
		// The failure view and the bottom reply bar stay hidden until a reply page is rendered or
		// the footer is updated.
		mViewGone(ly_loading_fail);
		mViewGone(bottomBar);
		mViewVisible(right_btn);
		mViewVisible(btnShare);
		mViewVisible(titleText);
		mViewVisible(leftButton);
	}

	@Override
	protected void setListener() {
		leftButton.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		pageLayout.setOnClickListener(this);
		quickReplyText.setOnClickListener(this);
		// Pulling down goes to the previous page and pulling up goes to the next one. Both reset
		// scrollOffset so the new page opens at its top.
		listDetail.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadPreviousPage();
			}

			@Override
			public void onLoadMore() {
				scrollOffset = 0;
				// While pages remain, advance and load the next one. Otherwise request the page
				// after the last known one without moving currentpage. For example, with countpage
				// 3 and currentpage 3, page 4 is requested and currentpage stays 3.
				if ((countpage - currentpage) >= 1) {
					currentpage++;
					loadReplies(false, currentpage);
				}else {
					loadReplies(false, countpage+1);
				}
				AppLogger.logInfo("detail-- currpage == " + currentpage
						+ " countpage == " + countpage
						+ " (countpage - currpage >= 1) == "
						+ (((countpage - currentpage) >= 1)));
			}
		});
	}

	/**
	 * While reloadOnly is set and the user is on page 1 or below, this puts the adapter in load
	 * state 0 and reloads page 1. Once reloadOnly is false, it steps back one page with a floor of
	 * 1. For example, currentpage 3 loads page 2, and currentpage 1 reloads page 1.
	 */
	private void loadPreviousPage() {
		scrollOffset = 0;
		if(currentpage <= 1){
			loadOnRefresh = false;
			adapter.setLoadState(0);
			adapter.notifyDataSetChanged();
			if(reloadOnly){
				loadReplies(loadOnRefresh, 1);
			}
		}
		
		if(!reloadOnly){
			currentpage = currentpage > 1 ? currentpage-1 : 1;
			loadReplies(loadOnRefresh, currentpage);
		}
	}

	@Override
	protected void processBiz() {
		// Viewing time starts here; reportDuration stamps the end time in onDestroy.
		durationEvent.startTime = TrackCrypto.currentTimeSeconds();
		
		// These tracker flags are reset to 0 in onDestroy.
		EventTracker.getInstance().homepageShareEnabled = 1;
		EventTracker.getInstance().homepageMoreEnabled = 1;
		// onDestroy checks the same flag before stopping the watcher and unregistering the
		// receiver, because both exist only when this branch ran.
		if(!isAboveApi23){
			startHomeWatch();
			registerScreenReceiver();
		}
		
		// The spinner runs until hideLoading is called by a response callback.
		ViewStateHelper.showLoading(iv_loading, true);
		PublicUtils.bindScrollToTop(view_title, listDetail);
		// The handler holds the activity only weakly and is used here only for postDelayed
		// runnables. onDestroy clears its callbacks and nulls it.
		handler = new WeakContextHandler(this);
		mViewVisible(leftButton);
		Intent intent = getIntent();
		backString = intent.getStringExtra("backString");
		// Falls back to the generic back label when the caller passes no backString, then clears
		// the field once it has been applied.
		backString = TextUtils.isEmpty(backString) ? getString(R.string.back) : backString;
		UiUtils.setBackText(this,backString);
		// Creates datas, header and adapter, which the response handlers and onEvent later
		// dereference.
		applyPostInfo(intent);
		backString = null;
		
		// The index chosen in a report dialog also indexes this array in reportReply, and the
		// matching reason text is what gets sent.
		reportReasons = new String[]{
				getString(R.string.huatidetail_jubao_1),
				getString(R.string.huatidetail_jubao_2),
				getString(R.string.huatidetail_jubao_3),
				getString(R.string.huatidetail_jubao_4)
		};
		
	}

	/**
	 * 接收并处理传入的社区帖子数据
	 */
	private void applyPostInfo(Intent intent) {
		// Starts the post content URL: the CDN base from ConfigUtil under CDN_API_KEY, then
		// index_lazy.html with openid and source parameters. The builder ends with "&post_id=" so
		// buildPostUrl can append the id.
		StringBuilder sb = new StringBuilder();
		String source = intent.getStringExtra("COMMUNITY_POST_SOURCE");
		sb.append(ConfigUtil.getMetaString(this, CDN_API_KEY))
				.append("index_lazy.html?").append("v=1472126540564")
				.append("&openid=").append(PrefsHelper.getString("openid", "")).append(getUrlSuffix())
				.append("&from=").append(source)
			.append("&post_id=");
		datas = new ArrayList<>();
		Map<String, String> pathMap = new HashMap<>();

		// Posts are treated as new unless the legacy branch below clears this flag.
		isNewPost = true;
		myOpenId = PrefsHelper.getString("openid", "");
		String postContentUrl = null;
		Boolean isNew = intent.getBooleanExtra("COMMUNITY_IS_NEW", false);
		String id = intent.getStringExtra("id");
		// Explicit post_id and plate_id extras take precedence. The generic id extra is read only
		// when post_id is empty.
		this.postId = intent.getStringExtra("post_id");
		this.plateId = intent.getStringExtra("plate_id");
		/*
		* 如果没有传入post_id：
		* 新帖则将传入的id使用___分割，取第2位为plate_id，第1位为post_id；旧帖则传入的id即为旧帖id
		* */
		if(TextUtils.isEmpty(postId)){
			if(isNew){
				// For new posts the id is "postId___plateId". For example, "123___45" gives post
				// "123" and plate "45". Without a separator, the method returns before building
				// the header or the adapter.
				String[] temps = id.split(ID_SEPARATOR);
				if(temps.length <= 1)return;
				this.plateId = temps[1];
				this.postId = temps[0];
			}else{
				// A legacy post's id is used as is, and its content URL comes from the old-detail
				// endpoint with post_old_id as a path value.
				this.oldPostId = id;
				isNewPost = false;
				pathMap.put("post_old_id",oldPostId);
				postContentUrl = HttpClient.getInstance().buildUrl(R.string.api_teacher_post_old_detail, pathMap);
			}
		}
		
		// With no legacy id, a known postId produces the web content URL. An empty postId switches
		// the screen to the deleted-post state.
		if(TextUtils.isEmpty(oldPostId)){
			if(!TextUtils.isEmpty(postId)){
				postContentUrl = buildPostUrl(sb);
			}else {
				//post_id不存在，返回帖子已删除的提示页
				showDeletedState();
			}
		}
		
		// The header row starts with its web view hidden. renderReplies or updateListFooter turn
		// it on once the first page is known.
		header = new TopicReplyListParseBean.Reply();
		header.type = 0;
		header.isShowWebView = false;
		header.web_detail_url = postContentUrl;
		datas.add(header);
		AppLogger.logError("社区详情--url == " + postContentUrl);
		// The only place the reply adapter is created. Later code mutates datas and calls
		// notifyDataSetChanged.
		adapter = new ReplyListAdapter(this, datas);
		listDetail.setAdapter(adapter);

		// Only callers that set COMMUNITY_PLATE pass the plate id to the adapter.
		if(intent.getBooleanExtra("COMMUNITY_PLATE", false)){
			adapter.setPlateId(plateId);
		}
	}

	private String buildPostUrl(StringBuilder sb) {
		sb.append(postId).append("&plate_id=");
		// A missing plate id is taken from the last 8 characters of postId, so postId must then be
		// at least 8 characters long. For example, "0000000012345678" gives plate "12345678".
		this.plateId = TextUtils.isEmpty(plateId) ? postId.substring(postId.length()-8) : plateId;
		sb.append(plateId);
		String postContentUrl = sb.toString();
		return postContentUrl;
	}

	/**
	 * Requests one page (one-based) of PAGE_SIZE replies for the new or legacy post id. The result
	 * arrives in apiCallback under the matching string id.
	 */
	private void loadReplies(boolean loadOnRefresh, int page) {
		RequestParams params = new RequestParams();
		params.setAllowDnspod(loadOnRefresh);
		params.addParamValue("page", page);
		params.addParamValue("pagesize", PAGE_SIZE);
		if(isNewPost){
			params.addParam("post_id", this.postId);
			HttpClient.getInstance().request(R.string.api_teacher_post_replies,
					params, apiCallback);
		}else{
			params.addParam("post_old_id", this.oldPostId);
			HttpClient.getInstance().request(R.string.api_teacher_post_old_replies,
					params, apiCallback);
		}
	}
	
	/**
	 * onSuccess dispatches on the request string id and hides loading after every response.
	 * onFailure builds a failure UI only for reply-list requests; failed deletes just hide
	 * loading.
	 */
	private class LoadFailCallbackImp extends HttpCallback2 implements LoadFailCallback{
		
		@Override
		public void onSuccess(int stringId, String bean) {
			switch (stringId) {
			case R.string.api_teacher_post_old_replies:
			case R.string.api_teacher_post_replies:
				handleReplyListResult(bean);
				break;
			case R.string.api_teacher_reply_delete:
				handleDeleteReplyResult(bean);
				break;
			case R.string.api_teacher_post_delete:
				handleDeletePostResult(bean);
				break;
			}
			hideLoading();
		}

		@Override
		public void onFailure(int stringId, Throwable e) {
			hideLoading();
			switch (stringId) {
			case R.string.api_teacher_post_replies:
			case R.string.api_teacher_post_old_replies:
				refreshList(this);
				break;
			}
		}
		
		@Override
		public void onRetry() {
			// Retrying shows the spinner and goes through loadPreviousPage. That reloads page 1
			// while reloadOnly is set, or steps back one page otherwise.
			ViewStateHelper.showLoading(iv_loading, true);
			loadPreviousPage();
		}
		
	}
	
	@Override
	public void refresh(Object... params) {
	}

	private String getUrlSuffix(){
		StringBuilder sb = new StringBuilder();
		return sb.toString();
	}
	/**
	 * Fills a gallery with labels "1" to countpage and preselects currpage. For example, with
	 * currpage 2 and countpage 3 the items are "1","2","3" and index 1 is selected.
	 */
	private void showPageselectDialog(int currpage,final int countpage) {
		View view = LayoutInflater.from(this).inflate(R.layout.pageselect_popup, null);
		pageselect_tv = (TextView) view.findViewById(R.id.text_select_page);
		current_page_tv = (TextView) view.findViewById(R.id.text_current_page);
		cancelButton = view.findViewById(R.id.ly_btn_cancel);
		sureButton = view.findViewById(R.id.ly_btn_sure);
		ArrayList<String> testList = new ArrayList<String>();
		for(int i = 1;i<=countpage;i++) {
			testList.add(i+"");
		}
		Gallery pageselect_gallery = (Gallery) view.findViewById(R.id.gallery_select_page);
		// A local page-label adapter, separate from the reply adapter field.
		TextPageAdapter adapter = new TextPageAdapter(
				this, testList);
		pageselect_gallery.setAdapter(adapter);
		pageselect_gallery.setSelection(currpage-1);
		pageselect_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
            	// Gallery positions are zero-based, while pages start at 1.
            	selectedPage = position+1;
            	pageselect_tv.setText(selectedPage+"/"+countpage);
            	current_page_tv.setText(""+selectedPage);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });
		
		// A full-width, wrap-content dialog using the menu animation, placed with y equal to the
		// display height. Touching outside cancels it.
		pageselect_popup = new Dialog(this, R.style.transparentFrameWindowStyle);
		pageselect_popup.setContentView(view, new ViewGroup.LayoutParams(
				this.getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window2 = pageselect_popup.getWindow();
		window2.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl2 = window2.getAttributes();
		wl2.x = 0;
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		wl2.y = height;
		pageselect_popup.onWindowAttributesChanged(wl2);
		pageselect_popup.setCanceledOnTouchOutside(true);
		pageselect_popup.show();
		
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pageselect_popup.dismiss();
			}
		});
		sureButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pageselect_popup.dismiss();
				// Confirming the page already shown does not reload it. Any other page is loaded
				// from its top.
				if (currentpage != selectedPage) {
					scrollOffset = 0;
					currentpage = selectedPage;
					loadReplies(false, currentpage);
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Durations are reported before the adapter is released, because
		// adapter.reportCountDuration needs it.
		reportDuration();
		EventTracker.getInstance().homepageShareEnabled = 0;
		EventTracker.getInstance().homepageMoreEnabled = 0;
		if(!isAboveApi23){
			// homeListener and the receiver exist only below API 23, so the same guard as in
			// processBiz applies.
			homeListener.stopWatch();
			unregisterScreenReceiver();
		}
		if(adapter != null){
			adapter.reportCountDuration();
			adapter.releaseWebView();
			adapter = null;
		}
		if(handler != null){
			// Removing queued callbacks stops the 200 ms home-press runnable and the 500 ms reload
			// runnable from running after destruction.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		ImageRecycler.recycleImageView(iv_del_icon);
		ViewStateHelper.showLoading(iv_loading, false);
		super.onDestroy();
	}

	/**
	 * 上报帖子浏览时长
	 */
	private void reportDuration() {
		// The post_id reported is postId for new posts and oldPostId for legacy ones. An empty or
		// missing map is replaced with a new one before the id is added.
		durationEvent.key = getString(R.string.event_me_community_post_detail);
		if(durationEvent.map == null || durationEvent.map.isEmpty()){
			durationEvent.map = new HashMap<>(2);
		}
		durationEvent.map.put("post_id", TextUtils.isEmpty(postId) ? oldPostId : postId);
		durationEvent.endTime = TrackCrypto.currentTimeSeconds();
		EventTracker.getInstance().trackCommunityDuration(this, 1, durationEvent);
	}

	private void showReportMenu() {
		// Built once and cached for other members' replies, with items reply (0), copy (1) and
		// report (2). Each action reads selectedReplyBean when it is clicked.
		if(reportMenuDialog == null){
			reportMenuDialog = new BottomMenuDialog(this);
			ArrayList<String> menuList = new ArrayList<>();
			menuList.add(getString(R.string.chatdetail_reply));
			menuList.add(getString(R.string.chatdetail_copy));
			menuList.add(getString(R.string.pop_jubao));
			reportMenuDialog.setItems(menuList);
			
			BottomMenuDialog.BottomMenuClickListener l = new BottomMenuDialog.BottomMenuClickListener() {
				
				@Override
				public void onItemClick(View v, int idx) {
					Context context = v.getContext();
					switch (idx) {
					case 0:
							replyToSelected();
						break;
					case 1:
							copyReplyContent(context);
						break;
					case 2:
						showReportReplyDialog(context);
						break;
					}
				}

			};
			reportMenuDialog.setOnItemClickListener(l);
			addDialog(reportMenuDialog);
		}
		reportMenuDialog.show();
	}
	private void showReplyMenu(){
		// Cached menu for the viewer's own replies. Delete is inserted at index 2, so report moves
		// to index 3.
		if(replyDeleteMenuDialog == null){
			replyDeleteMenuDialog = new BottomMenuDialog(this);
			ArrayList<String> menuList = new ArrayList<>();
			menuList.add(getString(R.string.chatdetail_reply));
			menuList.add(getString(R.string.chatdetail_copy));
			menuList.add(getString(R.string.delete));
			menuList.add(getString(R.string.pop_jubao));
			replyDeleteMenuDialog.setItems(menuList);
			
			BottomMenuDialog.BottomMenuClickListener l = new BottomMenuDialog.BottomMenuClickListener() {
				
				@Override
				public void onItemClick(View v, int idx) {
					Context context = v.getContext();
					switch (idx) {
					case 0:
						replyToSelected();
						break;
					case 1:
						copyReplyContent(context);
						break;
					case 2:
						showDeleteReplyConfirm(context);
						break;
					case 3:
						showReportReplyDialog(context);
						break;
					}
				}
				
			};
			replyDeleteMenuDialog.setOnItemClickListener(l);
			addDialog(replyDeleteMenuDialog);
		}
		replyDeleteMenuDialog.show();
	}
	
	private void showReportReplyDialog(Context context){
		// Does nothing until a reply row has been tapped. The chosen index both selects the reason
		// and is passed to reportReply.
		if(selectedReplyBean != null){
			new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.usershow_jubao_tip))
			.setItems(reportReasons, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ToastUtils.showCenterToast(HuatiClassChatDetailActivity.this,getString(R.string.huati_chatdetail_jubao_pop));
					reportReply(selectedReplyBean.replyid, which);
				}
			}).create().show();
		}

	}
	
	private void copyReplyContent(Context context) {
		// Copies the selected reply's text and confirms with a toast. Does nothing when no reply
		// is selected.
		if(selectedReplyBean != null){
			PublicUtils.copyText2(selectedReplyBean.content, context);
			ToastUtils.showToastRes(context,R.string.chatdetail_copyed);
		}
	}

	private void replyToSelected(){
		// Opens the reply editor addressed to the selected reply's id and nickname.
		if(selectedReplyBean != null){
			openQuickReply(selectedReplyBean.replyid,selectedReplyBean.nick);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.text_quick_reply:
			if(quickReplyPopup != null && quickReplyPopup.isShowing()){
				quickReplyPopup.dismiss();
			}
			// An account state of 0 or less is treated as logged out, which opens LoginActivity
			// with is_social set. Otherwise a top-level reply is opened with reply id "0".
			if(LoginStateHelper.getAccountState() <= 0){
				Intent intent = new Intent(this,LoginActivity.class);
				intent.putExtra("is_social", true);
				ActivityLauncher.startActivity(this, intent);
			}
			else openQuickReply("0","");
			break;
		case R.id.navi_bar_leftbtn:
		case R.id.imgBack:
			onBackPressed();
			break;
		case R.id.right_btn:
			// The post menu appears only after a reply-list response has filled post. The tap is
			// tracked with code 0 either way.
			if(header != null && post != null){
				showPostMenu();
			}
			EventTracker.getInstance().trackHomepageDetailMore(this,0);
			break;
		case R.id.btnShare:
			EventTracker.getInstance().trackHomepageDetailShare(this, 0);
			sharePost();
			break;
		case R.id.rel_chatdetail_item:
		case R.id.imgIcon:
		case R.id.textUserNameFrom:
		case R.id.reply_img:
		case R.id.tv_reply:
			// Reply-row views carry their Reply as the tag, and the inner switch dispatches again
			// on the same view id.
			TopicReplyListParseBean.Reply replyBean = (TopicReplyListParseBean.Reply) view.getTag();
			switch (view.getId()) {
			case R.id.rel_chatdetail_item:
				if(replyBean != null){
					this.selectedReplyBean = replyBean;
					// When the reply belongs to the viewer (memberid equals openid), the menu with
					// delete is shown. Otherwise the menu without it is shown.
					if(TextUtils.equals(this.myOpenId, replyBean.memberid)){
						showReplyMenu();
					}else{
						showReportMenu();
					}
				}
				AppLogger.logDebug(currentPageName + " 点击列表的item","checkinid=,reply=" + replyBean);
				break;
			case R.id.imgIcon:
			case R.id.textUserNameFrom:
				openMemberProfile(replyBean);
				break;
			case R.id.reply_img:
				openBigImage(view);
				break;
			case R.id.tv_reply:
				// Here logged-out users get a login dialog instead of a direct jump to
				// LoginActivity.
				if(LoginStateHelper.getAccountState() <= 0){
					LoginStateHelper.showLoginDialog(this);
				}
				else openQuickReply(replyBean.replyid, replyBean.nick);
				break;
			}
			break;
		case R.id.ly_page:
			// Clamps currentpage to countpage before opening the picker, since onLoadMore can
			// request a page beyond the last one.
			if (currentpage > countpage) {
				currentpage = countpage;
			}
			
			showPageselectDialog(currentpage, countpage);
			
			break;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Result code 999 tells the caller that a reply was posted from this screen. finish is
		// called directly rather than super.onBackPressed.
		if (hasReplied) {
			setResult(999);
		}
		finish();
	}

	private void showPostMenu() {
		// The item list is fixed when the menu is first built, so isAuthor at that moment decides
		// whether delete (index 1) appears. Report is index 0, and index -1 is tracked as
		// more-action code 2.
		if(replyMenuDialog == null){
			ArrayList<String> menuList = new ArrayList<String>();
			menuList.add(getString(R.string.pop_jubao));
			if(isAuthor){
				menuList.add(getString(R.string.pop_shanchu));
			}
			BottomMenuDialog.BottomMenuClickListener l = new BottomMenuDialog.BottomMenuClickListener() {
				
				@Override
				public void onItemClick(View v, int idx) {
					switch (idx) {
					case -1:
						EventTracker.getInstance().trackHomepageDetailMore(HuatiClassChatDetailActivity.this, 2);
						break;
					case 0:
						EventTracker.getInstance().trackHomepageDetailMore(HuatiClassChatDetailActivity.this, 1);
						showReportPostDialog();
						break;
					case 1:
						confirmDeletePost();
						break;
					}
				}
			};
			replyMenuDialog = new BottomMenuDialog(this);
			replyMenuDialog.setItems(menuList);
			replyMenuDialog.setOnItemClickListener(l);
			addDialog(replyMenuDialog);
		}
		replyMenuDialog.show();
	}

	private void sharePost() {
		// Sharing needs header and post. Link, first picture, title and text come from the web
		// view's JS share data when present, with title and text falling back to post.title.
		if(header == null || post == null){
			return;
		}
		String shareUrl = "";
		String title = post.title;
		String text = post.title;
		JsCommunityParseBean jsDataBean;
		String img = "";
		if(adapter != null && adapter.getWebView() != null &&
				(jsDataBean = adapter.getWebView().getShareDataFromJs()) != null ){
			if(jsDataBean.pics != null){
				int size = jsDataBean.pics.size();
				if(size > 0){
					img = jsDataBean.pics.get(0);
				}
			}
			shareUrl = jsDataBean.share_url;
			if(!TextUtils.isEmpty(shareUrl)){
				shareUrl = shareUrl+ getUrlSuffix();
			}
			title = TextUtils.isEmpty(jsDataBean.share_title) ? post.title : jsDataBean.share_title;
			text = TextUtils.isEmpty(jsDataBean.share_content) ? post.title : jsDataBean.share_content;
		}
		// For new posts without a JS share URL, a sharein.html link is built from the CDN base
		// with post_id and plate_id. The share id is the combined form from neatenId.
		if(isNewPost){
			if(TextUtils.isEmpty(shareUrl)){
				StringBuilder sb = new StringBuilder();
				sb.append(ConfigUtil.getMetaString(this, CDN_API_KEY))
				.append("sharein.html?")
				.append("v=1472126540564").append(getUrlSuffix())
				.append("&post_id=").append(postId)
				.append("&plate_id=").append(plateId);
				shareUrl = sb.toString();
			}
			
			ShareUtil.shareContent(this, text, img, post.video_thum, "", 7, -1, true, title, neatenId(), shareUrl, "COMMUNITY_SHARE_NEWCOMMUNITY");
		}else{
			// For legacy posts, the link is always rebuilt from the COMMUNITY_API_KEY base, the
			// share_post path, plateId and oldPostId, replacing any JS share URL.
			StringBuilder sb = new StringBuilder();
			sb.append(ConfigUtil.getMetaString(this, COMMUNITY_API_KEY))
			.append(getString(R.string.share_post)).append(plateId).append("/").append(oldPostId)
			.append("?v=1472126540564").append(getUrlSuffix());
			
			shareUrl = sb.toString();
			ShareUtil.shareContent(this, text, img, post.video_thum, "", 7, -1, true, title, oldPostId, shareUrl, "COMMUNITY_SHARE_OLD_NEWCOMMUNITY");
		}
	}

	private String neatenId(){
		// The reverse of the split in applyPostInfo. For example, post "123" and plate "45" give
		// "123___45".
		StringBuilder sb  = new StringBuilder();
		return sb.append(postId).append(ID_SEPARATOR).append(plateId).toString();
	}
	
	private void openQuickReply(String replyid, String name) {
		// Passes the current draft so the editor can restore it. The result comes back under
		// request code 888 and is handled in handleActivityResult.
		UmengUtils.onEvent(this.getApplicationContext(), "CLK_MESSAGE_REPLY");
		Intent intent = new Intent(this, QuickReplyActivity.class);
		intent.putExtra("replyid", replyid);
		intent.putExtra("nick", name);
		intent.putExtra("post_id", postId);
		intent.putExtra("plate_id", plateId);
		intent.putExtra("isReplyHuati", true);
		intent.putExtra("quickReplyContent", quickReplyContent);
		intent.putExtra("quickReplyImages", quickReplyImages);
		ActivityLauncher.startActivityForResult(this,intent, 888);
		EventTracker.getInstance().trackHomepageDetailMore(this, 3);
	}

	private void openMemberProfile(TopicReplyListParseBean.Reply data){
		if(data == null){
			return;
		}
		// The intent has no target component here. It is passed to VersionRouter.routeToUserInfo
		// before being launched, and memberid is converted with StringUtils.parseLong for the
		// bundle.
		Intent intent = new Intent();
		intent.putExtra("targetid", data.memberid);
		intent.putExtra("showName", data.nick);
		intent.putExtra("showIconUrl", data.photo);
		intent.putExtra("sourceType", 1);
		Bundle b = new Bundle();
		b.putString("INTENT_USER_NAME", data.nick);
		b.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(data.memberid));
		intent.putExtras(b);
		VersionRouter.routeToUserInfo(this, intent);
		ActivityLauncher.startActivity(this, intent);
	}
	
	private void openBigImage(View view){
		// Opens the image viewer on a one-element list containing the reply's pics string, at
		// position 0.
		TopicReplyListParseBean.Reply replyData = (TopicReplyListParseBean.Reply)view.getTag();
		Intent intent = new Intent(this,BigImageActivity.class);
		Bundle b = new Bundle();
		final String pics = replyData.pics;
		ArrayList<String> picList = new ArrayList<String>();
		picList.add(pics);
		b.putSerializable("pics", picList);
		b.putString("replyid", replyData.replyid);
		b.putInt("position", 0);
		b.putString("content", replyData.content);
		b.putBoolean("ishuati", true);
		b.putString("post_id", postId);
		intent.putExtras(b);
		ActivityLauncher.startActivity(this, intent);
	}

	private void showQuickReplyPreview(Intent intent) {

		if(intent != null && quickReplyText != null){
			// Reads the draft back from the editor. With no text and no images, the bar shows the
			// default reply label.
			quickReplyContent = intent.getStringExtra("quickReplyContent");
			quickReplyImages = (ArrayList<Image>) intent.getSerializableExtra("quickReplyImages");
			if(TextUtils.isEmpty(quickReplyContent) && (quickReplyImages == null || quickReplyImages.size() == 0)){
				quickReplyText.setText(R.string.reply);
			}else{
				// Both prefixes are 5 characters long and are colored #fe4444. For example, text
				// "hi" with no images shows as "[草稿] hi" with the first 5 characters colored. The
				// text then goes through ExpressionUtil.formatText into the bar.
				String prefix = quickReplyImages != null && quickReplyImages.size() > 0?"[图片] ":"[草稿] ";
				SpannableStringBuilder emotionBuilder = new SpannableStringBuilder(prefix);
				emotionBuilder.append(quickReplyContent == null ? "" : quickReplyContent);
				emotionBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#fe4444")), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ExpressionUtil.getInstance(getApplicationContext()).formatText(quickReplyText,emotionBuilder);

			}
			AppLogger.logVerbose("quickReplyImages="+quickReplyImages);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Every result code, 999 included, goes to handleActivityResult. UMShareAPI then receives
		// the result so that share flows started through ShareUtil can complete.
		switch (resultCode) {
		case 999:
			handleActivityResult(requestCode, intent);
			break;
		default:
			handleActivityResult(requestCode, intent);
			break;
		}
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
	}

	private void handleActivityResult(int requestCode, Intent intent) {
		switch (requestCode) {
		// Request code 888 is the quick-reply editor. A null intent clears the draft and the bar
		// label.
		case 888:
			if (intent != null && quickReplyText != null) {

				handleQuickReplyResult(intent);
			} else{
				clearQuickReply();
			}
			break;
		}
	}

	private void handleQuickReplyResult(Intent intent) {
		
		// Marks the screen as replied-to for onBackPressed, and makes the next rendered page
		// scroll to its end.
		hasReplied = true;
		scrollToBottom = true;
		loadOnRefresh = false;
		/**跳转到快捷回复Activity的时候，已经返回了回复数据，就不重复加载最后一页数据了*/
		boolean notLoadReply = intent.getBooleanExtra("DO_NOT_LOAD_THE_LAST", false);
		// Unless the editor already posted and flagged DO_NOT_LOAD_THE_LAST, the returned
		// COMMUNITY_REPLY is appended, and scrollOffset -1 makes renderReplies end at the bottom.
		if(!notLoadReply){
			TopicReplyListParseBean.Reply replyOne = null;
			if(intent != null){
				replyOne = (TopicReplyListParseBean.Reply) intent.getParcelableExtra("COMMUNITY_REPLY");
				scrollOffset = -1;
			}
			appendReply(replyOne);

		}
		// The draft is shown in every case, so any leftover text or images stay visible in the
		// bar.
		showQuickReplyPreview(intent);
		AppLogger.logDebug(getClass().getSimpleName(),
				"onActivityResult(), currpage=" + currentpage
						+ ", countpage=" + countpage + ", reply_count="
						+ reply_count,new Object[]{});
	}

	private void showDeleteReplyConfirm(Context context) {
		// One confirm bean and listener are shared by both deletions. actionType 1 means delete
		// the selected reply.
		ensureConfirmDialog();
		confirmListener.actionType = 1;
		confirmBean.mContent = getString(R.string.delete_timelinereply);
		showDialogConfirm(confirmBean);
	}

	private void confirmDeletePost() {

		ensureConfirmDialog();
		// actionType 0 falls into the listener's default branch, which deletes the post.
		confirmListener.actionType = 0;
		confirmBean.mContent = getString(R.string.delete_post);
		showDialogConfirm(confirmBean);
	}

	private void ensureConfirmDialog() {
		// Created lazily, once. Later calls reuse the same bean and listener and only change
		// actionType and the message.
		if (confirmBean == null) {
			confirmBean = new DialogConfirmBean();
			confirmListener = new DeleteReplyConfirmListener();
			confirmBean.mOnClickBtn = confirmListener;
		}
	}

	private class DeleteReplyConfirmListener extends DialogBtnClickListener{

		/** 1：删除回复，其它：删除帖子 */
		public int actionType;
		@Override
		public void onItemClick3(View v, int idx) {
			// Only button index 1 acts. It deletes the selected reply when actionType is 1 and the
			// post otherwise.
			switch (idx) {
			case 1:
				switch (actionType) {
				case 1:
					deleteSelectedReply();
					break;
				default:
					deletePost();
					break;
				}
				break;
			}
		}
	}
	
	private void deletePost() {
		
		RequestParams params = new RequestParams();
		// The post is deleted by postId. handleDeletePostResult handles the response.
		params.setActivityShowLoading(null, false);
		params.addParam("post_id", this.postId);
		HttpClient.getInstance().request(R.string.api_teacher_post_delete, params, apiCallback);
	}

	private void showReportPostDialog() {
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.usershow_jubao_tip))
		.setItems(reportReasons, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ToastUtils.showCenterToast(HuatiClassChatDetailActivity.this,getString(R.string.huati_chatdetail_jubao_pop));
				// Passes reply id "0", the same id used for top-level replies to the post.
				reportReply("0", which);
			}
		}).create().show();
	}
	private void reportReply(String replyId,int which){
		RequestParams params = new RequestParams();
		params.addParam("postId",postId);
		params.addParam("plateId", plateId);
		params.addParam("replyId", replyId);
		params.addParamValue("reason", reportReasons[which]);
		// The callback is null, so the response is not handled. The chosen reason's text is sent
		// rather than its index.
		HttpClient.getInstance().request(R.string.api_teacher_report, params, null);
	}

	private void deleteSelectedReply() {
		if(selectedReplyBean != null){
			// Keeps the reply being deleted so handleDeleteReplyResult removes this same object
			// from datas.
			this.deletingBean1 = selectedReplyBean;
			RequestParams params = new RequestParams();
			params.addParam("post_id", this.postId);
			params.addParam("replyid", selectedReplyBean.replyid);
			HttpClient.getInstance().request(R.string.api_teacher_reply_delete, params, apiCallback);
		}
	}

	private void showDeleteReasonDialog() {
		// Shown when post deletion returns errcode 3046. The three reasons map to codes 1 to 3,
		// and the last item (cancel) matches no case.
		String[] items = new String[]{
				getString(R.string.apply_delreason_1_tip),
				getString(R.string.apply_delreason_2_tip),
				getString(R.string.apply_delreason_3_tip),
				getString(R.string.cancel)
		};
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.apply_del_tip))
		.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					onDeleteReasonChosen(1);
					break;
				case 1:
					onDeleteReasonChosen(2);
					break;
				case 2:
					onDeleteReasonChosen(3);
					break;
				}
			}
		}).create().show();
	}
	private void onDeleteReasonChosen(int reason){
	}

	private void handleDeleteReplyResult(String json){
		BaseBean replyDeleteBean = GsonUtil.fromJson(json, BaseBean.class);
		AppLogger.logError("replyDeleteBean == " + replyDeleteBean);
		if(replyDeleteBean != null && replyDeleteBean.errcode == 0){
			ToastUtils.showCenterToast(this,getString(R.string.delete_success));
			// size counts replies (adapter rows minus the header) before removal. For example,
			// header plus one reply gives size 1, so on page 0 or 1 setHideReply(false) is applied
			// as the last reply disappears.
			int size = adapter.getCount() - 1;
			datas.get(0).reply_count --;
			datas.remove(deletingBean1);
			if((currentpage == 1 || currentpage == 0) && size <= 1){
				adapter.setHideReply(false);
			}
			adapter.notifyDataSetChanged();
			// After any successful delete, pull-refresh steps back a page instead of only
			// reloading page 1.
			reloadOnly = false;
		}

	}

	private void handleReplyListResult(String json) {
		TopicReplyListParseBean resultBean = GsonUtil.fromJson(json, TopicReplyListParseBean.class);
		// The list becomes visible on any successful response, even one that fails to parse.
		if(listDetail.getVisibility() != View.VISIBLE){
			listDetail.setVisibility(View.VISIBLE);
		}
		if(resultBean != null){
			// errcode 0 fills the totals and renders the page, 10001 goes to updateListFooter, and
			// 10002 shows the deleted-post state. Any parsed result then updates the post info.
			if(resultBean.errcode == 0){
				header.reply_count = resultBean.total_count;
				countpage = resultBean.total_page;
				renderReplies(resultBean);
			}else if(resultBean.errcode == 10001){
				updateListFooter(resultBean);
			}else if(resultBean.errcode == 10002){
				//关联到的post_id不存在，返回帖子已删除的提示页
				showDeletedState();
			}
			updatePostInfo(resultBean);
		}
	}

	private void showDeletedState() {
		// Hides the list, share and more buttons and the reply bar, and shows the deleted-post
		// view.
		listDetail.setVisibility(View.GONE);
		classchatdetail_del_rl.setVisibility(View.VISIBLE);
		right_btn.setVisibility(View.GONE);
		btnShare.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
	}

	private void updatePostInfo(TopicReplyListParseBean resultBean) {
		post = resultBean.post;
		if(post != null){
			// The viewer is the author when their openid equals the post's memberid. This is read
			// when the post menu is first built.
			isAuthor = this.myOpenId.equals(post.memberid);

			// The server's post_id replaces the local one. A still-empty plate id is derived from
			// its last 8 characters, as in buildPostUrl.
			this.postId = post.post_id;
			this.plateId = TextUtils.isEmpty(plateId) && !TextUtils.isEmpty(this.postId) ? this.postId.substring(this.postId.length()-8) : plateId;
		}
		
		// After the first handled response, pull-refresh is turned on, the failure view is reset
		// without a retry callback, and reloadOnly is cleared.
		listDetail.setPullRefreshEnable(true);
		ViewStateHelper.setupLoadFail(ly_loading_fail, null);
		reloadOnly = false;
	}

	private void handleDeletePostResult(String json) {
		BaseBean bean = GsonUtil.fromJson(json, BaseBean.class);
		
		if(bean != null){
			// On success, result code 1012 goes back to the caller before finish, and the toast is
			// still shown after finishing. errcode 3046 asks for a deletion reason instead.
			if(bean.errcode == 0){
				setResult(1012,new Intent());
				finish();
				Toast.makeText(this, getString(R.string.chatdetail_tip3), Toast.LENGTH_LONG).show();
			}else if(bean.errcode == 3046){
				showDeleteReasonDialog();
			}
		}
	}

	private void refreshList(final LoadFailCallback callback) {
		hideLoading();
		//当前页不是第一页，则单独在刷新控件上做失败处理
		if(currentpage > 1){
			ViewStateHelper.setupListLoadFail(adapter, ly_loading_fail, callback);
		}else if(adapter == null || (adapter.getCount() <= 1 && refreshType == 0)){
			ViewStateHelper.setupLoadFail(ly_loading_fail, new LoadFailCallback() {
				@Override
				public void onRetry() {
					// Retry first checks connectivity. Without a network it only shows a toast and
					// keeps the failure view.
					if(UiUtils.isNetworkConnected(HuatiClassChatDetailActivity.this)){
						ly_loading_fail.setVisibility(View.GONE);
						if(callback != null){
							callback.onRetry();
						}
					}else{
						ToastUtils.showCenterToast(HuatiClassChatDetailActivity.this,getString(R.string.network_unavailable));
					}
				}
			});
		}
	}

	private void updateListFooter(TopicReplyListParseBean resultBean) {
		listDetail.setPullRefreshEnable(true);
		// Zero pages resets both counters to 0 and leaves only the header, with its web view on
		// and a reply count of 0.
		if (resultBean.total_page == 0) {
			countpage = currentpage = 0;
			datas.clear();
			if (countpage <= 1) {
				adapter.setHideReply(false);
				
				header.isShowWebView = true;
				header.reply_count = 0;
				datas.add(header);
			}
			adapter.notifyDataSetChanged();
		}
		// The "no more" toast appears only after the first load and only when the post does have
		// pages.
		if (!reloadOnly && resultBean.total_page != 0) {
			ToastUtils.showToastLong(this, getString(R.string.listnomore));
		}
		// Pulling up is turned off and the reply bar is shown in every case.
		listDetail.setPullLoadEnable(false);
		
		mViewVisible(bottomBar);
	}
	
	public void onEvent(Integer type){
		// Type 0 shows the load-failure handling and also makes refreshList eligible for the
		// full-screen view.
		refreshType = type;
		switch (type) {
		case 0:
			refreshList(apiCallback);
			break;
		case 1:
			// Type 1 matters only before the first handled reply-list response. It shows the
			// header's web view and loads the current page after 500 ms with loadOnRefresh true.
			// It relies on handler, which is null after onDestroy.
			if (reloadOnly){
				if(datas != null && !datas.isEmpty()){
					datas.get(0).isShowWebView = true;
					adapter.notifyDataSetChanged();
				}
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						loadReplies(true, currentpage);
					}
				}, 500);
			}
			break;
		}
	}
	/**
	 * The event is ignored while postId is not yet known, for example when the activity was
	 * opened without a resolvable post id.
	 */
	public void onEvent(PostReplyEventBus eventBus) {
		if (eventBus != null && quickReplyText != null 
				&& eventBus.getReply() != null && postId != null && postId.equals(eventBus.getReply().post_id)) {

			// Matching replies clear the draft bar before the reply is appended.
			clearQuickReply();
			appendReply(eventBus.getReply());
		}

	}

	private void appendReply(TopicReplyListParseBean.Reply replyOne) {
		// When the user is not on the last page and pages exist, the last page is reloaded from
		// the server and currentpage jumps to it. For example, countpage 3 and currentpage 1 loads
		// page 3.
		if(!(countpage == this.currentpage || countpage == 0)){
			if(countpage == 0){
				loadReplies(true, 1);
			}else{
				loadReplies(true, countpage);
			}
			currentpage = countpage;
		}else{
			// On the last page, one more row past PAGE_SIZE reloads that page from the server.
			// Otherwise the reply is appended locally. For example, 20 rows gives 21 > 20 and a
			// reload, while 5 rows appends the reply and shows "3/3".
			int size = adapter.getCount();
			int a = size + 1;
			if(a > PAGE_SIZE){
				loadReplies(true, countpage);
			}else{
				if (currentpage <= 1) {
					// On the first page the header is not a reply, so it is subtracted. When no
					// replies existed, setHideReply(true) is applied before the first one is
					// added.
					size --;
					if(size <= 0){
						adapter.setHideReply(true);
					}
				}
				datas.get(0).reply_count ++;
				datas.add(replyOne);
				adapter.notifyDataSetChanged();
				listDetail.setSelection(listDetail.getBottom());
			}
			// A post with no pages counts as one page once a reply exists, so the label reads
			// "1/1".
			countpage = countpage == 0 ? 1 : countpage;
			currentpage = countpage;
			pageText.setText(currentpage+"/"+countpage);
			adapter.setCurrentPage(currentpage);
		}
	}

	private void clearQuickReply() {
		// Resets the bar label and the draft. Images are cleared in place in the same list
		// instance that was passed to the editor.
		quickReplyText.setText(R.string.reply);
		quickReplyContent = "";
		if(quickReplyImages != null && quickReplyImages.size() > 0){
			quickReplyImages.clear();
		}
	}

	private void renderReplies(TopicReplyListParseBean resultBean) {
		// Clamps currentpage to countpage. For example, currentpage 5 with countpage 3 becomes
		// page 3, labeled "3/3".
		currentpage = currentpage >= countpage ? countpage : currentpage;
		pageText.setText(currentpage+"/"+countpage);
		// An empty replies list leaves datas, the scroll position and the bottom bar unchanged.
		if(resultBean.replies.size() != 0) {
			datas.clear();
			if (currentpage <= 1) {
				header.isShowWebView = true;
			} else {
				header.isShowWebView = false;
			}
			datas.add(header);
			datas.addAll(resultBean.replies);
			int a = datas.size();
			// Rows include the header. 19 or more rows (header plus 18 replies or more) keep
			// pull-up enabled, and fewer rows mark the list as having no more data.
			if(a < 19){
				listDetail.setPullLoadEnable(false);
				listDetail.setNoMoreData(true);
			}else{
				listDetail.setPullLoadEnable(true);
				listDetail.setNoMoreData(false);
			}
			if(scrollToBottom){
				listDetail.setSelection(listDetail.getAdapter().getCount());
				scrollToBottom = false;
			}else{
				listDetail.setSelection(0);
			}
			
			if (currentpage >= 0 && a> 1) {
				adapter.setHideReply(true);
			} else {
				adapter.setHideReply(false);
			}
			adapter.notifyDataSetChanged();
			// A non-zero scrollOffset is replaced by listDetail.getBottom() before the final
			// setSelection. Zero keeps the list at its first row.
			scrollOffset = scrollOffset == 0 ? scrollOffset : listDetail.getBottom();
			listDetail.setSelection(scrollOffset);
			if(adapter != null){
				adapter.setCurrentPage(currentpage);
			}
			mViewVisible(bottomBar);
		}
	}

	private static class WeakContextHandler extends Handler {
		/**
		 * Holds the context weakly and ignores every message code. In this activity it only queues
		 * postDelayed runnables, which run without going through handleMessage.
		 */
		private final WeakReference<Context> contextRef;
		
		public WeakContextHandler(Context context) {
			super();
			contextRef = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			Context context = contextRef.get();
			if(context == null){
				return;
			}
			
			switch (msg.what) {
			default:
				break;
			}
		}
	}

	private void hideLoading() {
		// Stops the spinner and both pull indicators. Every response path calls this, whatever its
		// result.
		ViewStateHelper.showLoading(iv_loading, false);
		listDetail.stopRefresh();
		listDetail.stopLoadMore();
	}
}
