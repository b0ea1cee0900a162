/*
 * Shows one class-circle post in full: a header with author, date, text, photos or video, likes,
 * pin state and an insurance card, above a pull-to-refresh list of replies. The user can like,
 * pin, reply to, share, hide or delete the post, and copy, hide or delete replies. A post passed
 * in from the list is drawn at once; the detail request then refills detailBean, replyItems and
 * the header through onDetailParsed. Every server call reports to the single ChatResponseHandler,
 * which branches on the request resource id, updates detailBean and the change flags, and redraws.
 * On exit those flags decide whether the updated bean goes back to the caller.
 */
package com.ralvodor.teacher.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassDetailMessageBean;
import com.ralvodor.bean.ClassDetailMessageReplyBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.InsuranceBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.event.ClassChatRefreshEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.ClassChatDetailParseBean;
import com.ralvodor.parseBean.ClassDetailImgBean;
import com.ralvodor.parseBean.TimeLineDelParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineReplyDeleteParseBean;
import com.ralvodor.parseBean.TopSettingParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ClassDetailMessageAdapter;
import com.ralvodor.teacher.adapter.ClassDetailPhotoAdapter;
import com.ralvodor.tracker.device.ChannelNames;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ImageRecycler;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.TimeUtils;
import com.ralvodor.util.TitleBarHelper;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewStateHelper;
import com.ralvodor.video.download.VideoDownloadAct;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.ralvodor.view.CustomGridView;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.viewopt.ReplyTextLayout;
import com.lantemex.ImageLoadHelper;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级详情
 */
public class ClassChatDetailActivity extends FrameBaseActivity implements View.OnClickListener
{

	private static final int DETAIL_REQUEST_TAG = 6547;
	private static final int DETAIL_EXTRA_ID = 456;

	private Dialog dialog;

	/**
	 * Shared by every confirmation prompt and created lazily in prepareConfirmDialog together with
	 * confirmListener, which the bean points at.
	 */
	private DialogConfirmBean confirmBean;
	private DialogActionHandler confirmListener;
	private PopupWindow popupWindow;
	
	private TitleBarHelper topButtonHelper;
	private Button rightButton;
	/**
	 * Last successful detail response that had a timeline; isClassEnded reads its checkin.
	 */
	private ClassChatDetailParseBean parseBean;
	
	private View leftNavButton; 
	private TextView titleText;
	/**
	 * Ids of the current class check-in and post, set from classInfo or the ts_ extras; checkinId
	 * is later replaced by the server's checkin id.
	 */
	private String timelineId,checkinId;
	/**
	 * Filled only when a share goes through SharePhotoesActivity, and keeps its last value between
	 * shares.
	 */
	private String shareUrl;
	private RefreshListView detailList;

	private boolean isFirstLoad = true;
	/**
	 * Change flags set by the reply, pin, like and delete results; exitDetail sends detailBean
	 * back when any of them is true.
	 */
	private boolean replyChanged = false;
	private boolean topChanged = false;
	private boolean likeChanged = false;
	private boolean deleteChanged = false;
	/**
	 * Collects the replyContent text returned by each finished reply editor.
	 */
	private ArrayList<String> replyContents = new ArrayList<String>();
	/**
	 * Reply id sent when the post itself, not one of its replies, is answered.
	 */
	private String emptyId = "0";
	ReplyTextLayout replyTextLayout;
	View topButton;
	/**
	 * Direction of the last pin request; the timelinetop response reads it to decide which state
	 * to apply.
	 */
	public boolean isSetTop = false;
	/**
	 * Unsent draft text and images from the reply editor, passed back in on the next open so the
	 * draft is kept.
	 */
	private String quickReplyContent;
	private ArrayList<Image> quickReplyImages;
	private String userNick;
	
	private ImageView coverBgImage;
	/**
	 * Reply chosen for the reply editor or the avatar tap; set to null when the post author's
	 * avatar is tapped.
	 */
	private ClassDetailMessageBean selectedMessage;
	/**
	 * Rows for the reply list adapter, rebuilt from detailBean.reply by buildReplyList.
	 */
	private ArrayList<ClassDetailMessageBean> replyItems = new ArrayList<ClassDetailMessageBean>();

	
	/**
	 * One callback instance serves every request made here except the video status lookup in
	 * fetchPolyvVideo.
	 */
	private ChatResponseHandler responseHandler = new ChatResponseHandler();
	/**
	 * Check-in and timeline ids from extras; when both are present they override the ones taken
	 * from classInfo.
	 */
	private String tsCheckinId;
	private String tsTimelineId;
	
	private Button shareButton;
	/**
	 * Check-in returned with the detail response; an empty CheckinClassBean is used when the
	 * response has none.
	 */
	private CheckinClassBean checkinBean;
	

	/** header views */
	private View headerView;
	private View contentLayout;
	private View likeIconView;
	private ImageView avatarView;
	private TextView nameText;
	private TextView dateText;
	private TextView commentCountText;
	private TextView viewCountText;
	private TextView istopInfoText;
	private TextViewConsume quickReplyText;
	private TextViewConsume contentText;
	private CustomGridView photoGrid;
	private TextViewConsume likeItemsText;
	private View loadFailView;
	private ImageView singleImage;
	private ImageView coverShadow;
	private View playIcon;
	private ImageView delIconView;
	private ClassDetailMessageAdapter detailAdapter;
	int pendingIndex;
	private ArrayList<String> replyOptions;
	private BottomMenuDialog messageOptionsDialog;
	private BottomMenuDialog replyDialog;
	private BottomMenuDialog copyDialog;
	
	private int highlightColor;
	private int grayColor;
	private int textColor;
	private CheckinClassBean classInfo;
	private ClassDetailPhotoAdapter photoAdapter;
	/**
	 * Compared with "3" and "1" to decide the more button and whether the reply menu offers Hide.
	 */
	private String roleId;//身份
	/**
	 * Media items for the header: the video first as type 1, then pictures as type 2, or as type 3
	 * when vpics replaced pics.
	 */
	private ArrayList<ClassDetailImgBean> detailImages;

	private String kindergartenId;
	private ImageView loadingIcon;
	private RelativeLayout deletedView;
	
	private boolean isOwnMessage = false;//判断是否为自己的发表内容
	/**
	 * Value of the is_manager extra; "1" adds the Hide option to the reply menu, just as role "3"
	 * does.
	 */
	private String managerFlag;
	public ArrayList<String> listsMore;
	private AlertDialog alertDialog;
	private BottomMenuDialog moreDialog;
	private ArrayList<String> moreOptions;
	/**
	 * Reply that the latest tap refers to; menus, copy, hide and delete all act on it, so a result
	 * handler changes whichever reply is current when it runs.
	 */
	private ClassDetailMessageBean currentMessage;
	/**
	 * Post being shown: first built from the list bean, then replaced by each successful detail
	 * response.
	 */
	private ClassChatDetailBean detailBean;
	/**
	 * Last detail response of any error code; its uniqueId builds the share link.
	 */
	private ClassChatDetailParseBean parseResult;
	private View bottomBar;
	private Context context;
	private AlertDialog secondAlertDialog;
	/**
	 * Created on the first bindInsurance call and reused for later binds.
	 */
	private ViewHelper insuranceHelper;
	/**
	 * Type of the last timeline delete request, 1 to delete or 2 to hide, read by the delete
	 * response to choose between closing and a message.
	 */
	private int deleteType;

	@Override
	protected void loadLayout()
	{
		setContentView(R.layout.class_chat_detail_activity);
	}

	@Override
	protected void findViewById()
	{
		loadFailView = findViewById(R.id.ly_loading_fail);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		deletedView = (RelativeLayout) findViewById(R.id.classchatdetail_del_rl);//被删除
		detailList = (RefreshListView) findViewById(R.id.listDetail);
		// Pull down reloads from the server; onLoadMore is empty, so paging stays off.
		detailList.setPullRefreshEnable(true);
		detailList.setPullLoadEnable(false);
		coverBgImage = (ImageView) findViewById(R.id.imgCoverBg);
		rightButton = (Button) findViewById(R.id.right_btn);
		leftNavButton = findViewById(R.id.navi_bar_leftbtn);
		shareButton = (Button) findViewById(R.id.btnShare);
		quickReplyText = (TextViewConsume) findViewById(R.id.text_quick_reply);
		loadingIcon = (ImageView) findViewById(R.id.iv_loading);
		shareButton.setVisibility(View.VISIBLE);
		bottomBar = findViewById(R.id.rel_bottom);
		// Hidden until a detail request succeeds or an activity result comes back.
		bottomBar.setVisibility(View.GONE);
		delIconView = (ImageView) findViewById(R.id.iv_del_icon);

		// replyTextLayout and topButton, which setListener uses, are found in the header inflated
		// here.
		initHeaderView();
	}
	
	
	@Override
	protected void setListener()
	{
		leftNavButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		shareButton.setText(R.string.share);
		shareButton.setOnClickListener(this);
		replyTextLayout.setOnClickListener(this);
		topButton.setOnClickListener(this);
		// The bottom bar opens the reply editor for the post itself.
		findViewById(R.id.rel_bottom).setOnClickListener(this);
		detailList.setOnRefreshListener(new RefreshListView.OnRefreshListener()
		{
			
			@Override
			public void onRefresh()
			{
				// Pull-to-refresh passes false, while the first load in processBiz passes true.
				loadDetailData(false);
			}
			
			@Override
			public void onLoadMore()
			{
			}
		});
	}

	/**
	 * Built once with a single Copy entry; used when the post's own text is tapped, with
	 * currentMessage holding that text.
	 */
	private void showCopyDialog() {
		if (copyDialog == null) {
			copyDialog = new BottomMenuDialog(this);
			ArrayList<String> data = new ArrayList<String>(1);
			data.add(getString(R.string.chatdetail_copy));
			copyDialog.setItems(data);
			copyDialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
				
				@Override
				public void onItemClick(View v, int which) {
					switch (which) {
					case 0:
						copyReplyContent(v);
						break;

					default:
						break;
					}
					
				}
			});
			addDialog(copyDialog);
		}
		copyDialog.show();
	}
	

	/**
	 * Menu for a reply written by someone else: Reply, Copy and, for role "3" or manager flag "1",
	 * Hide or Unhide. The options are rebuilt on every show, so the third label follows the
	 * reply's current hidden state.
	 */
	private void showMessageDialog()
	{
		if (messageOptionsDialog == null)
		{
			messageOptionsDialog = new BottomMenuDialog(this);
			replyOptions = new ArrayList<String>(2);
			messageOptionsDialog.setItems(replyOptions);
			messageOptionsDialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener()
			{
				@Override
				public void onItemClick(View v, int which)
				{
					switch (which)
					{
						case 0: // reply
							replyToCurrent();
							break;
						case 1: // copy
							copyReplyContent(v);
							break;
						case 2: // hide
							if ((currentMessage != null) && (currentMessage.reply != null))
							{
								String replyId = currentMessage.reply.replyid;
								// Passes the opposite of the current state, so a hidden reply is
								// offered Unhide and a visible one Hide.
								showHideReplyConfirm(!currentMessage.reply.isHidden(), replyId);
							}
							break;
						default:
							break;
					}
				}
			});
			addDialog(messageOptionsDialog);
		}
		else
		{
			// Later shows clear and refill the same list that was given to the dialog.
			replyOptions.clear();
		}
		// 回复
		replyOptions.add(getString(R.string.chatdetail_reply));
		// 复制
		replyOptions.add(getString(R.string.chatdetail_copy));
		// 隐藏

		if (TextUtils.equals("3", roleId) || TextUtils.equals("1", managerFlag))
		replyOptions.add(getString(currentMessage.reply.isHidden() ?  R.string.chatdetail_hide_cancel:R.string.chatdetail_hide));

		messageOptionsDialog.show();
	}

	/**
	 * Copies the text of currentMessage; for the post header this is a throwaway reply with only
	 * its content set.
	 */
	private void copyReplyContent(View v) {
		if (currentMessage != null) {
			PublicUtils.copyText2(currentMessage.reply.content, v.getContext().getApplicationContext());
			ToastUtils.showToastRes(v.getContext().getApplicationContext(), R.string.chatdetail_copyed);
		}
	}


	/**
	 * selectedMessage keeps the tapped reply while the editor is open. The graduate tip only shows
	 * a dialog and does not stop the editor from opening.
	 */
	private void replyToCurrent() {
		selectedMessage = currentMessage;
		showGraduateTip();
		openReplyEditor(selectedMessage.reply.replyid, checkinId, selectedMessage.reply.nick, timelineId, selectedMessage.reply.memberid);
	}

	/**
	 * Menu for the user's own reply, which adds Delete; it is built once because its entries never
	 * change.
	 */
	private void showReplyMenu() {
		if (replyDialog == null) {
			replyDialog = new BottomMenuDialog(this);
			ArrayList<String> data = new ArrayList<String>(3);
			data.add(getString(R.string.chatdetail_reply));
			data.add(getString(R.string.chatdetail_copy));
			data.add(getString(R.string.delete));
			replyDialog.setItems(data);
			replyDialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
				
				@Override
				public void onItemClick(View v, int which) {
					
					switch (which) {
					case 0:// reply
						replyToCurrent();
						break;
					case 1:
						copyReplyContent(v);
						break;
					case 2:
						showDeleteReplyConfirm();
						break;
					default:
						break;
					}
				}
			});
			addDialog(replyDialog);
		}
		replyDialog.show();
	}
	
	@Override
	protected void processBiz()
	{
		context = this;
		// Set back to 0 in onDestroy.
		EventTracker.getInstance().detailShareEnabled = 1;
		leftNavButton.setVisibility(View.VISIBLE);
		// The list stays hidden behind the loading icon until the detail response or failure
		// arrives.
		detailList.setVisibility(View.GONE);
		ViewStateHelper.showLoading(loadingIcon, true);
		rightButton.setVisibility(View.GONE);
		rightButton.setText(R.string.more);
		setLodingTitle(titleText, getString(R.string.chatdetail_title));
		managerFlag = this.getIntent().getStringExtra("is_manager");
		classInfo = this.getIntent().getParcelableExtra("classInfo");
		if (classInfo != null) {
			checkinId = classInfo.checkinid;
			timelineId = classInfo.timelineid;
			kindergartenId = classInfo.kindergartenid;
		}

        tsCheckinId = this.getIntent().getStringExtra("ts_checkinid");
        tsTimelineId = this.getIntent().getStringExtra("ts_timelineid");
       
        // Both ts_ extras must be present to replace the ids from classInfo; one alone is ignored.
        if (tsCheckinId != null && tsTimelineId != null) {
			checkinId = tsCheckinId;
			timelineId = tsTimelineId;
		}

		ClassChatListBean chatBean = this.getIntent().getParcelableExtra("ClassChatListBean");
		// A post passed from the list is drawn immediately, so the header shows before the server
		// answers.
		if(chatBean!=null){
			bindListBean(chatBean);
		}
		// The first load passes true to RequestParams, unlike the refresh, reply and delete paths.
		loadDetailData(true);
		PublicUtils.bindScrollToTop(findViewById(R.id.viewTitle), detailList);
	}
	
	/**绑定跳转的bean*/
	private void bindListBean(ClassChatListBean chatBean) {
		// Copies the list item's fields into a new detail bean so bindDetailContent can draw it.
		// Replies, pin state, status, timelineid and unique_id are not among them, so those wait
		// for the detail response.
		ClassChatItemDataBean data=chatBean.data;
		detailBean = new ClassChatDetailBean();
		detailBean.title = data.title;
		detailBean.createdatetime = data.createdatetime;
		detailBean.nick = data.nick;
		detailBean.photo = data.photo;
		detailBean.video_length = data.video_length;
		detailBean.video_size = data.video_size;
		detailBean.video_status= data.video_size;
		detailBean.video_thum = data.video_thum;
		detailBean.video_url = data.video_url;
		detailBean.vpics = data.vpics;
		detailBean.pics = data.pics;
		detailBean.classname = data.classname;
		detailBean.content = data.content;
		detailBean.fcontent = data.fcontent;
		detailBean.memberid = data.memberid;
		detailBean.imid=data.imid;
		detailBean.mtype=data.mtype;
		detailBean.size = data.size;
		detailBean.like = data.like;
		detailBean.liked = chatBean.data.liked;
		detailBean.reply_count=data.reply_data_count;
		detailBean.links = data.links;
		detailBean.ilinks = data.ilinks;
		detailBean.ititle = data.ititle;
		detailBean.ficon = data.ficon;
		detailBean.ftitle = data.ftitle;
		bindDetailContent();
	}


	@Override
	public void refresh(Object... args)
	{

	}




	/**
	 * Sends the requested pin state and records it in isSetTop; the header changes only after the
	 * timelinetop response. For example, topFlag true sends top=1, and a successful response sets
	 * detailBean.top to "1".
	 */
	private void updateTopState(boolean topFlag)
	{
		RequestParams params = new RequestParams();
		params.addParam("checkinid", checkinId);
		params.addParam("timelineid", timelineId);
		if (topFlag)
		{
			isSetTop = true;
			params.addParam("top", "1");
			AppLogger.logInfo("置顶");
			EventTracker.onEvent(this, R.string.event_navigatio_release_top);
		}
		else
		{
			isSetTop = false;
			params.addParam("top", "0");
			EventTracker.onEvent(this, R.string.event_navigatio_release_top_cancel);
			AppLogger.logInfo("取消置顶");
		}
		AppLogger.logDebug(" RequestUtil", "==>" + params.toString());
		HttpClient.getInstance().request(R.string.teacher_timelinetop, params, responseHandler);
	}

	/**
	 * Single click handler for the title bar, the bottom bar, the header buttons, and the reply
	 * rows and avatars, which tag their views with a ClassDetailMessageBean.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.rel_bottom:
				showGraduateTip();//提示毕业
				if (detailBean != null) {
					// emptyId marks a reply to the post itself, addressed to the post's author.
					openReplyEditor(emptyId, checkinId, userNick, timelineId,detailBean.memberid);
				}
				EventTracker.getInstance().trackDetailShare(this, 8);
				break;
			case R.id.navi_bar_leftbtn:
				exitDetail();
				break;
			case R.id.btnShare:
				/**班级圈详情分享*/
				if(detailBean!=null){
					// Share position is 0 when the post has pictures and -1 otherwise.
					int postion = -1;
					if (detailBean.pics != null && !detailBean.pics.isEmpty()) {
						postion = 0;
					}	
					// Style "6" shares the first picture, a post with video and no pictures shares
					// its thumbnail and video URL, and anything else goes through
					// SharePhotoesActivity with a link.
					if ("6".equals(detailBean.style)) {
						ShareUtil.shareContentWithTypeForClass(ClassChatDetailActivity.this, 1, detailBean.content, detailBean.getFirstPicture(), "", detailBean.unique_id, 1, postion, false, "", checkinBean,new String[]{detailBean.timelineid});
					} else if (!detailBean.hasPicture() && detailBean.hasVideo()) {
						ShareUtil.shareContentWithTypeForClass(ClassChatDetailActivity.this, 1, detailBean.content, detailBean.video_thum, detailBean.video_url, detailBean.unique_id, 1, postion, false, "", checkinBean,new String[]{detailBean.timelineid});
					} else {
						
						if (parseResult != null && !TextUtils.isEmpty(parseResult.uniqueId)) {
							// The link is the REQUEST_ECARD_LOOK meta value, then uniqueId, then a
							// saasName query from the mapped channel; with an empty uniqueId the
							// earlier shareUrl is used, which is null on a first share.
							shareUrl = ConfigUtil.getMetaString(this, "REQUEST_ECARD_LOOK") + parseResult.uniqueId + "?saasName="
									+ ChannelNames.mapChannel();
						}
						Intent photoIntent = new Intent(this, SharePhotoesActivity.class);
						photoIntent.putExtra("postion", postion);
						photoIntent.putExtra("url", shareUrl);
						if (classInfo != null) {
							photoIntent.putExtra("kindergartenname", classInfo.kindergartenname);
						}
						photoIntent.putExtra("detailBean", detailBean);
						photoIntent.putExtra("checkinBean", checkinBean);
						ActivityLauncher.startActivity(this, photoIntent);
					}
					
					if(checkinBean!=null) {
						EventTracker.onEvent(context, R.string.event_navigation_post_share);
					}
					EventTracker.getInstance().trackDetailShare(this, 0);
				}else{
					ToastUtils.showToastLong(this, getString(R.string.classdetail_try_later));
				}
				
				break;
			case R.id.right_btn://更多按钮
				showMoreMenu();
				EventTracker.getInstance().trackDetailShare(this, 9);
				break;
			case R.id.rel_chatdetail_item://回复的点击事件
				currentMessage = (ClassDetailMessageBean) v.getTag();
				// A reply whose checkinid equals the user's own check-in gets the menu with
				// Delete; any other reply gets Reply, Copy and possibly Hide.
				if((checkinId!=null)&&(currentMessage!=null)&& (currentMessage.reply!=null)&&(checkinId.equals(currentMessage.reply.checkinid))){
					showReplyMenu();//弹出回复菜单
				}else{
					showMessageDialog();//点击复制、隐藏 时弹出
				}
				AppLogger.logDebug(currentPageName+" 点击列表的item", "checkinid="+checkinId+",messageItem="+currentMessage);
				break;
			case R.id.imgIcon: //头像点击跳转
				// Avatar views carry their reply under the R.id.image tag key, not the default
				// tag.
				selectedMessage = (ClassDetailMessageBean) v.getTag(R.id.image);
				if (selectedMessage != null)
				{
					Intent userInfoIntent = new Intent();
					userInfoIntent.putExtra("targetid", selectedMessage.reply.memberid);
					userInfoIntent.putExtra("intent_imid", selectedMessage.reply.imid);
					userInfoIntent.putExtra("intent_mtype", selectedMessage.reply.mtype);
					userInfoIntent.putExtra("showName", selectedMessage.reply.nick);
					userInfoIntent.putExtra("showIconUrl", selectedMessage.reply.photo);
					userInfoIntent.putExtra("checkinid", checkinId);
					if(checkinBean!=null){
						userInfoIntent.putExtra("classid",checkinBean.classid);
						userInfoIntent.putExtra("classname", checkinBean.classname);
					}

					// 埋点传值
					Bundle extras = new Bundle();
					extras.putString("INTENT_USER_NAME",selectedMessage.reply.nick);
					extras.putLong("INTENT_MEMBER_ID",StringUtils.parseLong(selectedMessage.reply.memberid));
					userInfoIntent.putExtras(extras);
					// The intent has no target class set here; it goes to
					// VersionRouter.routeToUserInfo before being launched.
					VersionRouter.routeToUserInfo(this,userInfoIntent);

					ActivityLauncher.startActivity(this, userInfoIntent);
				}
				break;
			case R.id.secure_layout:
				openInsuranceLink((InsuranceBean) v.getTag(R.id.tag_container));
				break;
			case R.id.text_chatlist_detail_zan://点赞按钮
				// Liking needs the like list and the timeline id, so it does nothing on a
				// list-only bean before the detail arrives.
				if ((detailBean != null) && (detailBean.like != null) && !TextUtils.isEmpty(detailBean.timelineid))
				{
					// The user's own like entry is built from stored preferences and matched
					// through LikeData's own equality.
					ClassChatItemDataBean.LikeData selfData = new ClassChatItemDataBean.LikeData();
					selfData.photo = PrefsHelper.getString("photo", "");
					selfData.nick = PrefsHelper.getString("userName", "");
					selfData.memberid = PrefsHelper.getString("openid", "");
					boolean contains = detailBean.like.contains(selfData);
					// Toggles locally first: liked "1" becomes "0" and removes the user's entry,
					// otherwise the entry is added. The like response later replaces the whole
					// list with the server's.
					if ("1".equals(detailBean.liked))
					{
						detailBean.liked = "0";
						if (contains)
							detailBean.like.remove(selfData);
						if (detailBean.like.size() == 1)
							detailBean.like.remove(null);
					}
					else
					{
						detailBean.liked = "1";
						if (!contains)
							detailBean.like.add(selfData);
						if (checkinBean!=null) {
							try {
								JSONObject eventMessage = new JSONObject();
								if (checkinBean != null) {
									eventMessage.put("kid", checkinBean.kindergartenid);
									eventMessage.put("classid", checkinBean.classid);
								}
								UmengUtils.onEvent(context,context.getString(R.string.event_moment_detail_click_like),eventMessage);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// detailBean.liked now holds the new state, so that is the value sent.
					likeTimeline(detailBean.timelineid, detailBean.liked);
				}
				EventTracker.getInstance().trackDetailShare(this, 7);
				break;
			case R.id.text_chatlist_detail_top://置顶按钮
				if (detailBean != null)
				{
					// Disabled until the timelinetop response so another tap cannot send a second
					// request while the first is pending.
					topButton.setEnabled(false);
					// top "0" means unpinned, so this asks to pin; any other value asks to unpin.
					updateTopState(String.valueOf(0).equals(detailBean.top));
				}
				else
					ToastUtils.showToastLong(this, getString(R.string.classdetail_settop_limit));
				break;
			case R.id.reply_btn://回复按钮的点击事件
				showGraduateTip();//提示毕业
				// The reply button carries its reply as the default tag.
				currentMessage = (ClassDetailMessageBean) v.getTag();
				if (currentMessage != null && currentMessage.reply != null)
				{
					String replyId = currentMessage.reply.replyid;
					String nick = currentMessage.reply.nick;
					String memberId = currentMessage.reply.memberid;
					openReplyEditor(replyId, checkinId, nick, timelineId, memberId);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Does nothing for an empty timeline id; the response is matched by the teacher_timelinelike
	 * resource id in ChatResponseHandler.
	 */
	private void likeTimeline(String timelineId, String isLike) {
		if (!TextUtils.isEmpty(timelineId)) {
			RequestParams params = new RequestParams();
			params.setActivityShowLoading(null, false);
			params.addParam("timelineid", timelineId);
			params.addParam("like", isLike);
			params.addParam("checkinid", checkinId);
			HttpClient.getInstance().request(R.string.teacher_timelinelike, params, responseHandler);
		}
	}
	
	/**
	 * True only after a detail response whose checkin has class_status 4; used to show the
	 * graduate tip before replying.
	 */
	private boolean isClassEnded()
	{
		return (parseBean != null) && (parseBean.checkin != null) && (parseBean.checkin.class_status == 4);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The bottom bar becomes visible on any returning result, including from share and
		// user-info screens.
		bottomBar.setVisibility(View.VISIBLE);
		// 999 is treated as a finished reply: the detail reloads from the server, the flag is set
		// and the draft extras are read.
		if (resultCode == 999)
		{
			loadDetailData(false);
			replyChanged = true;
			if (data != null)
			{
				String content = data.getStringExtra("replyContent");
				replyContents.add(content);
				// Draft extras are read even after a successful reply, so an empty draft resets
				// the bar to the plain label.
				applyQuickReplyDraft(data);
			}
		}
		// Forwarded so the share SDK receives the results of the share screens it started.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the draft in the bottom bar: a red "[图片] " prefix when images are attached, "[草稿] "
	 * for text only, or the plain label when both are empty. For example, text "hi" with no images
	 * becomes "[草稿] hi" with its first five characters red.
	 */
	private void applyQuickReplyDraft(Intent data) {
		if (data != null && quickReplyText != null) {
			quickReplyContent = data.getStringExtra("quickReplyContent");
			quickReplyImages = (ArrayList<Image>) data.getSerializableExtra("quickReplyImages");
			
			if (TextUtils.isEmpty(quickReplyContent) && (quickReplyImages == null || quickReplyImages.size() == 0)) {
				quickReplyText.setText("回复");
			} else {
				String brackets;
				if (quickReplyImages != null && quickReplyImages.size() > 0) {
					brackets = "[图片] ";
				} else {
					brackets = "[草稿] ";
				}

				SpannableStringBuilder spannable = new SpannableStringBuilder(brackets);
				spannable.append(quickReplyContent == null ? "" : quickReplyContent);

				ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#fe4444"));
				spannable.setSpan(span, 0, brackets.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				ExpressionUtil.getInstance(getApplicationContext()).formatText(quickReplyText, spannable);
			}
			
			AppLogger.logVerbose("quickReplyImages=" + quickReplyImages);
		}
	}

	@Override
	public void onBackPressed()
	{
		exitDetail();
	}
	
	/**
	 * Always returns result 999; the bean is attached only when something changed here or the
	 * caller set the setHideResult extra.
	 */
	private void exitDetail() {
		if (replyChanged || topChanged || likeChanged || deleteChanged || getIntent().getBooleanExtra("setHideResult", false))
		{
			Intent intent = new Intent();
			intent.putExtra("ClassChatDetailBean", detailBean);
			setResult(999, intent);
		}
		else 
			setResult(999);
		finish();
	}

	/**
	 * The menu opens only once detailBean is loaded. On first build, status "3" gives [Unhide,
	 * Delete] and any other status gives [Notify parents, Hide, Delete].
	 */
	private void showMoreMenu() {
		if (detailBean != null) {
			if (moreDialog == null) {
				moreDialog = new BottomMenuDialog(this);
				moreOptions = new ArrayList<String>(3);
				
				if (detailBean != null && "3".equals(detailBean.status)) {
					moreOptions.add(getString(R.string.cls_hide_cancel));
				} else {
					moreOptions.add(getString(R.string.txjz_more));//通知家长
					moreOptions.add(getString(R.string.cls_hide));//隐藏
				}

				moreOptions.add(getString(R.string.delete_more));
				moreDialog.setItems(moreOptions);
				moreDialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {

					@Override
					public void onItemClick(View v, int which) {
						String selected = "";
						// The position is turned into its label and actions are chosen by
						// comparing labels, so the two layouts need no separate index handling.
						if (which >= 0) {
							selected = moreOptions.get(which);
						}
						
						if (selected.equals(getString(R.string.txjz_more))) {
							Intent intent = new Intent();
							intent.setClass(context, ParentsRemindAty.class);
							intent.putExtra("checkinid", checkinId);
							intent.putExtra("timelineid", detailBean.timelineid);
							if(checkinBean!=null){
								intent.putExtra("classid", checkinBean.classid);
								intent.putExtra("classname", checkinBean.classname);
								intent.putExtra("kid", checkinBean.kindergartenid);
							}
							ActivityLauncher.startActivity(ClassChatDetailActivity.this, intent);
							try {
								JSONObject eventMessage = new JSONObject();
								if (classInfo != null) {
									eventMessage.put("kid", classInfo.kindergartenid);
								}
								UmengUtils.onEvent(ClassChatDetailActivity.this,getString(R.string.event_moment_detail_remind_parent),eventMessage);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (selected.equals(getString(R.string.cls_hide_cancel)) || selected.equals(getString(R.string.cls_hide))) {//隐藏与取消隐藏
							// Type 2 asks about hiding or unhiding, with the wording chosen from
							// the current status.
							showTimelineConfirm(2, which);
							try {
								JSONObject eventMessage = new JSONObject();
								if (classInfo != null) {
									eventMessage.put("kid", classInfo.kindergartenid);
								}
								UmengUtils.onEvent(ClassChatDetailActivity.this,getString(R.string.event_moment_detail_hide),eventMessage);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (selected.equals(getString(R.string.delete_more))) {//删除
							// Type 1 asks to delete; confirming calls deleteTimeline(1).
							showTimelineConfirm(1, which);
							try {
								JSONObject eventMessage = new JSONObject();
								if (classInfo != null) {
									eventMessage.put("kid", classInfo.kindergartenid);
								}
								UmengUtils.onEvent(ClassChatDetailActivity.this,getString(R.string.event_moment_detail_delete),eventMessage);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							EventTracker.getInstance().trackDetailShare(ClassChatDetailActivity.this, 10);
						}
					}
				});
				addDialog(moreDialog);
			} else {
				// The menu is built only on the first show. Later shows rewrite only the entry
				// just before delete with the current hide or unhide label.
				if (moreOptions != null && !moreOptions.isEmpty())
					moreOptions.set(moreOptions.size() - 2, "3".equals(detailBean.status) ? getString(R.string.cls_hide_cancel) : getString(R.string.cls_hide));
			}
			moreDialog.show();
		}
	}

	

	/**
	 * Opens the video URL in a system viewer after adding the df=2 parameter with a leading
	 * ampersand, so it relies on the URL already having a query string.
	 */
	private void openVideoUrl(ClassChatDetailBean data) {
		Intent intentVideo = new Intent();
		Uri uri = Uri.parse(data.video_url + "&df=2");
		intentVideo.setDataAndType(uri, "video/*");
		intentVideo.setAction(Intent.ACTION_VIEW);
		// 新开界面播放视屏
		ActivityLauncher.startActivity(this, intentVideo);
	}

	/**
	 * With no external storage path the video streams in BabyVideoPlayActivity; otherwise
	 * VideoDownloadAct is used. The screen opens only when the bean has a timeline id.
	 */
	private void playVideo(ClassChatDetailBean data) {
		if (data != null) {
			if (android.os.Build.VERSION.SDK_INT < 8) {
				ToastUtils.showCenterToast(this, getString( R.string.videorecoder_lowversion));
			} else {
				Intent intent = new Intent();
				if (UiUtils.getExternalStoragePath().equals("")) {
					intent.setClass(ClassChatDetailActivity.this,
							BabyVideoPlayActivity.class);
					intent.putExtra("pathVideo", data.video_url + "");
					intent.putExtra("isOnLine", true);
				} else {
					intent.setClass(this, VideoDownloadAct.class);
				}
				if (!TextUtils.isEmpty(data.timelineid)) {
					intent.putExtra("bean", data);
					intent.putExtra("from", 1);
					intent.putExtra("isRecordEnter", false);
					intent.putExtra("ishuati", false);
					intent.putExtra("canshare", true);
					intent.putExtra("video_definition", data.original_definition);
					ActivityLauncher.startActivity(this, intent);
				}
			}
		} else {
			if (android.os.Build.VERSION.SDK_INT > 11) {
				openVideoUrl(data);
			}
		}

	}



	/**班级圈详情设置header的部分*/
	private void initHeaderView() {
		// Inflates the post header and adds it to the list before any adapter is set, which older
		// ListView versions require, then caches its views for bindDetailContent and
		// refreshHeaderViews.
		headerView = LayoutInflater.from(this).inflate(R.layout.class_detail_header, null);
		detailList.addHeaderView(headerView);
		contentLayout = (View) headerView.findViewById(R.id.ll_content);
		avatarView = (ImageView) headerView.findViewById(R.id.img_avatar);
		nameText = (TextView) headerView.findViewById(R.id.textUserName);
		dateText = (TextView) headerView.findViewById(R.id.textDate);
		commentCountText = (TextView) headerView.findViewById(R.id.classdetail_comment_count);
		viewCountText = (TextView) headerView.findViewById(R.id.text_viewcount);
		istopInfoText = (TextView) headerView.findViewById(R.id.classdetail_istop_info);
		contentText = (TextViewConsume) headerView.findViewById(R.id.textContent);
		photoGrid = (CustomGridView) headerView.findViewById(R.id.gridPhotoList);
		singleImage = (ImageView) headerView.findViewById(R.id.imgbig_single);
		coverShadow = (ImageView) headerView.findViewById(R.id.img_mengceng);
		playIcon = headerView.findViewById(R.id.img_play);
		likeIconView = (View) headerView.findViewById(R.id.tv_like_icon);
		likeItemsText = (TextViewConsume) headerView.findViewById(R.id.chatdetail_like_items);
		replyTextLayout = (ReplyTextLayout) headerView.findViewById(R.id.text_chatlist_detail_zan);
		topButton = headerView.findViewById(R.id.text_chatlist_detail_top);
		
		// Both header buttons get a 60dp minimum width, converted to pixels for this screen.
		int minWidth = DensityUtil.dip2px(this, 60.0F);
		replyTextLayout.setMinimumWidth(minWidth);
		topButton.setMinimumWidth(minWidth);
		topButtonHelper = new TitleBarHelper(topButton);

		highlightColor = getColorById(R.color._fddd33);
		textColor = getColorById(R.color._666666);
		grayColor = getColorById(R.color._b4b5b6);

		replyTextLayout.setIconAndTextRes(R.drawable.icon_like_nomal, R.string.zan);
		topButtonHelper.setTextWithRes("Q", R.string.chatdetail_top).setTextColors(grayColor, textColor).setTextSizes(2, 12.0F, 12.0F);
	}

	/**
	 * 绑定班级圈详情的内容
	 */
	private void bindDetailContent() {
		// Draws the whole header from detailBean and gives the list a new adapter over replyItems.
		// It runs for the list bean and again after every successful detail response, so every
		// listener here is set again each time.
		detailAdapter = new ClassDetailMessageAdapter(this, replyItems, checkinId);
		detailList.setAdapter(detailAdapter);
		contentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the post body wraps its text in a throwaway reply so copyReplyContent
				// can copy it.
				currentMessage = new ClassDetailMessageBean();
				currentMessage.reply = new ClassDetailMessageReplyBean();
				currentMessage.reply.content = detailBean.content;
				showCopyDialog();
			}
		});
		
		ImageLoadHelper.displayImage(this, detailBean.photo, avatarView);//设置头像
		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedMessage = null;
				if (detailBean != null) {
					Intent userInfoIntent = new Intent();
					userInfoIntent.putExtra("targetid", detailBean.memberid);
					userInfoIntent.putExtra("showName", detailBean.nick);
					userInfoIntent.putExtra("showIconUrl", detailBean.photo);
					userInfoIntent.putExtra("checkinid", checkinId);
					userInfoIntent.putExtra("intent_imid", detailBean.imid);
					userInfoIntent.putExtra("intent_mtype", detailBean.mtype);
					if(checkinBean!=null){
						userInfoIntent.putExtra("classid", checkinBean.classid);
						userInfoIntent.putExtra("classname", checkinBean.classname);
					}

					// 埋点传值
					Bundle extras = new Bundle();
					extras.putString("INTENT_USER_NAME",detailBean.nick);
					extras.putLong("INTENT_MEMBER_ID",StringUtils.parseLong(detailBean.memberid));
					userInfoIntent.putExtras(extras);
					VersionRouter.routeToUserInfo(ClassChatDetailActivity.this, userInfoIntent);



					ActivityLauncher.startActivity(ClassChatDetailActivity.this, userInfoIntent);
				}
			}
		});
		nameText.setText(detailBean.nick);
		userNick = detailBean.nick;
		// createdatetime is in seconds, and a value of 0 shows the current time; for example, 1000
		// becomes 1000000 ms before formatting.
		if (!TextUtils.isEmpty(detailBean.createdatetime)) {
			if (StringUtils.parseLong(detailBean.createdatetime) == 0L) {
				dateText.setText(TimeUtils.formatRelativeTime(System.currentTimeMillis()));
			} else {
				dateText.setText(TimeUtils.formatRelativeTime(StringUtils.parseLong(detailBean.createdatetime) * 1000));
			}
		}

		refreshHeaderViews();

		if (detailBean.content != null && !detailBean.content.equals("")) {
			contentText.setVisibility(View.VISIBLE);
			ExpressionUtil.LinkBean linkBean = new ExpressionUtil.LinkBean(detailBean.links);
			linkBean.ilinks = detailBean.ilinks;
			linkBean.ititle = detailBean.ititle;
			linkBean.ficon = detailBean.ficon;
			linkBean.ftitle = detailBean.ftitle;
			// The formatted fcontent is shown, while content only decides whether the view is
			// visible.
			ExpressionUtil.getInstance(getApplicationContext()).formatTextWithLinkBean(contentText, detailBean.fcontent, linkBean);
		} else {
			contentText.setVisibility(View.GONE);
		}
		detailImages = new ArrayList<ClassDetailImgBean>();
		detailImages.clear();
		// The literal string "null" counts as no video.
		if (!TextUtils.isEmpty(detailBean.video_url) && !"null".equals(detailBean.video_url)) {//视频性质的班级圈
			ClassDetailImgBean imgBean2 = new ClassDetailImgBean();
			imgBean2.setImgulrString(detailBean.video_thum);//缩略图
			imgBean2.setVedioUrl(detailBean.video_url);
			imgBean2.setType(1);
			imgBean2.setVideo_status(detailBean.video_status);
			imgBean2.setVideo_length(detailBean.video_length);
			imgBean2.setVideo_size(detailBean.video_size);
			detailImages.add(imgBean2);
			// Only status "1" starts the remote status lookup, which may change the status to "2"
			// or "3".
			if ("1".equals(detailBean.video_status)) {
				fetchPolyvVideo(imgBean2);
			}
		}
		
		//图片性质的照片
		if (detailBean.pics != null) {
			// vpics replace pics in place, so detailBean.pics holds them from then on, and each of
			// their items gets type 3.
			if (detailBean.vpics != null && detailBean.vpics.size() > 0) {//有vpics时用它替换pics
				detailBean.pics.clear();
				detailBean.pics.addAll(detailBean.vpics);
			}
			for (int index = 0; index < detailBean.pics.size(); index++) {
				ClassDetailImgBean imgBean = new ClassDetailImgBean();
				imgBean.setImgulrString(detailBean.pics.get(index));
				if (detailBean.vpics != null && detailBean.vpics.size() > 0) {
					imgBean.setType(3);
				} else {
					imgBean.setType(2);
				}
				detailImages.add(imgBean);
			}
		}
		coverShadow.setVisibility(View.GONE);
		playIcon.setVisibility(View.GONE);
		singleImage.setVisibility(View.GONE);
		photoGrid.setVisibility(View.GONE);

		// One item goes to the large single image and two or more go to the grid; with none, every
		// media view stays hidden. A video plus two pictures makes three items and uses the grid.
		if (detailImages.size() == 1)//只有单张的时候
		{
			singleImage.setVisibility(View.VISIBLE);
			// True makes the placeholder size for a video cover rather than a picture.
			loadCoverImage(singleImage, detailImages.get(0).getType() == 1);
			final String url = detailImages.get(0).getImgulrString();
			if (detailImages.get(0).getType() == 1) { //如果有视屏展示视屏
				ImageLoadHelper.displayImage(this, url, singleImage);
				coverShadow.setVisibility(View.VISIBLE);
				playIcon.setVisibility(View.VISIBLE);
				View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playVideo(detailBean);
					}
				};
				playIcon.setOnClickListener(listener);
				singleImage.setOnClickListener(listener);
			} else {
				ImageLoadHelper.displayImage(this, url, singleImage);
				singleImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ClassChatDetailActivity.this, BigImageActivity.class);
						Bundle bundle = new Bundle();
						// The single-image case builds a one-element list from pics[0].
						ArrayList<String> pics = new ArrayList<String>();
						pics.add(detailBean.pics.get(0));
						bundle.putSerializable("pics", pics);
						bundle.putInt("position", 0);
						bundle.putString("unique_id", detailBean.unique_id);
						bundle.putString("content", detailBean.content);
						bundle.putBoolean("ishuati", false);
						bundle.putString("rid", detailBean.timelineid);
						bundle.putBoolean("isClassChatList", true);
						intent.putExtras(bundle);
						ActivityLauncher.startActivity(ClassChatDetailActivity.this, intent);
						EventTracker.getInstance().trackDetailShare(ClassChatDetailActivity.this, 6);
					}
				});
			}
		} else if (detailImages.size() > 1) {//多张的时候
			photoGrid.setVisibility(View.VISIBLE);
			photoAdapter = new ClassDetailPhotoAdapter(this, photoGrid,
					PublicUtils.calcRemainingWidth(this, DensityUtil.dip2px(context, 74.0F)), detailImages);
			photoGrid.setAdapter(photoAdapter);
			photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (detailBean.video_url != null && !detailBean.video_url.equals("")) {
						// With a video, the grid's first cell is the video, so cell n opens
						// picture n-1; for example, cell 3 opens pics index 2.
						if (position == 0) {
							playVideo(detailBean);
						} else {
							Intent intent = new Intent();
							intent.setClass(ClassChatDetailActivity.this, BigImageActivity.class);//查看大图的接口
							Bundle bundle = new Bundle();
							bundle.putSerializable("pics", detailBean.pics);
							bundle.putInt("position", position - 1);
							bundle.putString("unique_id", detailBean.unique_id);
							bundle.putString("content", detailBean.content);
							bundle.putBoolean("ishuati", false);
							bundle.putString("rid", detailBean.timelineid);
							bundle.putBoolean("isClassChatList", true);
							intent.putExtras(bundle);
							ActivityLauncher.startActivity(ClassChatDetailActivity.this, intent);//查看大图
							EventTracker.getInstance().trackDetailShare(ClassChatDetailActivity.this, 6);
						}
					} else {
						Intent intent = new Intent();
						intent.setClass(ClassChatDetailActivity.this, BigImageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("pics", detailBean.pics);
						// Without a video, grid cells match pics indexes directly.
						bundle.putInt("position", position);
						bundle.putString("unique_id", detailBean.unique_id);
						bundle.putString("content", detailBean.content);
						bundle.putBoolean("ishuati", false);
						bundle.putString("rid", detailBean.timelineid);
						bundle.putBoolean("isClassChatList", true);
						intent.putExtras(bundle);
						ActivityLauncher.startActivity(ClassChatDetailActivity.this, intent);
					}
				}
			});
		}

		// Runs after the adapter is created above, because renderLikes checks whether it is empty.
		if (detailBean.like != null) {
			AppLogger.logDebug("LIKE", "like3");
			renderLikes(detailBean.like);
		}
		
		// Called even when insurance is null, which hides the card.
		bindInsurance(detailBean.insurance);
	}

	/**绑定班级圈详情的 保单的信息*/
	private void bindInsurance (InsuranceBean insuranceBean) {

		// Shows the insurance card with its title, text and image when a bean is given, and hides
		// it otherwise. The bean is kept as a tag on the card so the click handler can open its
		// link.
		if(insuranceHelper==null) {
			insuranceHelper = ViewHelper.from(headerView.findViewById(R.id.secure_layout))
					.setVisible(R.id.secure_layout, false)
					.setBackgroundColorRes(R.id.secure_layout, R.color.background);
		}

		if (insuranceBean == null) {
			insuranceHelper.setVisible(R.id.secure_layout, false);
		} else {
			insuranceHelper.setVisible(R.id.secure_layout, true)
			.setText(R.id.tv_secure_title, insuranceBean.getShowSpan())
					.setText(R.id.tv_secure_content, insuranceBean.content)
					.setOnClickListener(R.id.secure_layout, this)
					.setTag(R.id.secure_layout, R.id.tag_container, insuranceBean)
			;

			ImageView imageView = (ImageView) insuranceHelper.findView(R.id.secure_image);
			ImageLoadHelper.displayImage(this, insuranceBean.image_url, imageView);
		}
	}

	/**
	 * 打开保单详情 或者 详细链接
     */
	private void openInsuranceLink(InsuranceBean insuranceBean) {
		// Nothing happens when the bean or its insurance_url is empty.
		if (insuranceBean != null && !TextUtils.isEmpty(insuranceBean.insurance_url)) {
			ProtocolRouter.createIntent(this, insuranceBean.insurance_url);
		}
	}

	/**
	 * Sizes the placeholder for the single image. The size string comes from original_definition
	 * when both a thumbnail and a definition exist, else from the first entry of detailBean.size.
	 * Width is 0.512 of the screen for a video and half of it otherwise; on a 1080px screen that
	 * is 552.96 or 540.
	 */
	private void loadCoverImage(ImageView imageView, boolean loadCover) {
		String url = detailBean.video_thum;
		String size = detailBean.original_definition;
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(size)) { 
			if (detailBean != null && detailBean.pics != null && detailBean.size != null) { //取尺寸列表中的第一个
				size = detailBean.size.size() == 0 ? null : detailBean.size.get(0);
			} else {
				size = null;
			}
		}
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		float width = loadCover ? screenWidth * 0.512f : screenWidth / 2 ;
		PublicUtils.setPlaceholderImage(context, imageView, loadCover, size, width);
	}
	
	/**
	 * Updates the view count, the pin button and the hidden notice from detailBean; it is called
	 * after every local change to top or status.
	 */
	private void refreshHeaderViews() {
		if (detailBean != null) {
			// A missing view count shows as 0.
			String counter = !TextUtils.isEmpty(detailBean.viewcount) ? detailBean.viewcount : "0";
			viewCountText.setText(getString(R.string.classchat_viewednum1) + counter);
		}

		// Pinned means a top_checkin_nick is set and top is not "0"; a successful pin response
		// sets both before calling here.
		if ((detailBean != null) && (detailBean.top_checkin_nick != null) && !detailBean.top.equals("0")) {
			topButtonHelper.getTextView().setText(R.string.chatdetail_no_top);
			topButtonHelper.getIconView().setText("");
			topButtonHelper.getIconView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.class_chat_settoped, 0, 0, 0);
		} else {
			topButtonHelper.getTextView().setText(R.string.chatdetail_top);
			topButtonHelper.getIconView().setText("8");
			topButtonHelper.getIconView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		// Status "3" marks a hidden post.
		if ("3".equals(detailBean.status)) {
			istopInfoText.setText(R.string.chatdetail_text_hidden);
			istopInfoText.setVisibility(View.VISIBLE);
		} else {
			istopInfoText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Lists the likers' nicks separated by commas, so A, B and C become "A, B, C", skipping null
	 * entries. The box's background depends on whether there are replies, and the box is hidden
	 * when there are neither replies nor likes. It also sets the like button to Cancel or Like
	 * from detailBean.liked.
	 */
	private void renderLikes(final ArrayList<ClassChatItemDataBean.LikeData> likes) {
		TextView likeText = likeItemsText;
		View likeIcon = likeIconView;
		if (likeText != null && likes != null) {
			
			// Needs detailAdapter, so this must run after bindDetailContent has created it.
			boolean noReplies = detailAdapter.isEmpty();
			int count = likes.size();
			ViewGroup parent = (ViewGroup) likeText.getParent();
			parent.setBackgroundResource(noReplies ? R.drawable.bg_classdetail_reply : R.drawable.bg_classdetail_reply_top);
			parent.setVisibility(noReplies && count == 0 ? View.GONE : View.VISIBLE);

				if (count == 0) {
					likeText.setVisibility(View.GONE);
					likeIcon.setVisibility(View.GONE);
				} else {
					likeText.setVisibility(View.VISIBLE);
					likeIcon.setVisibility(View.VISIBLE);
					StringBuilder builder = new StringBuilder();
					for (int index = 0; index < count; index++) {
						ClassChatItemDataBean.LikeData likeData = likes.get(index);
						if (likeData != null) {
							if (index == 0) {
								builder.append(likeData.nick);
							} else {
								builder.append(", ").append(likeData.nick);
							}
						}
					}
					likeText.setText(builder.toString());
				}
			if ((detailBean != null) && "1".equals(detailBean.liked)) {
				AppLogger.logDebug("detailBeanliked", detailBean.liked);
				replyTextLayout.setIconAndTextRes(R.drawable.icon_like_pressed, R.string.cancel);
			} else {
				replyTextLayout.setIconAndTextRes(R.drawable.icon_like_nomal, R.string.zan);
			}
		}
	}

	/**
	 * Wraps each reply in a list row with the post's roleid and copies quote when present. When
	 * detailBean.reply is null, the previous rows stay.
	 */
	private void buildReplyList()
	{
		if (detailBean.reply != null)
		{
			replyItems.clear();
			for (ClassDetailMessageReplyBean reply : detailBean.reply)
			{
				if (reply.quote == null)
				{
					ClassDetailMessageBean messageBean = new ClassDetailMessageBean();
					messageBean.roleid = detailBean.roleid;
					messageBean.reply = reply;
					replyItems.add(messageBean);
				}
				else
				{
					ClassDetailMessageBean messageBean = new ClassDetailMessageBean();
					messageBean.roleid = detailBean.roleid;
					messageBean.reply = reply;
					messageBean.quote = reply.quote;
					replyItems.add(messageBean);
				}
			}
		}
	}

	/**
	 * All three ids go with each load, and the fromCache flag is passed straight to RequestParams.
	 */
	private void loadDetailData(boolean fromCache) {
		RequestParams params = new RequestParams(fromCache);
		params.addParam("checkinid", checkinId);
		params.addParam("timelineid", timelineId);
		params.addParam("kindergartenid",kindergartenId);
		HttpClient.getInstance().request(R.string.teacher_timeline_detail, params, responseHandler);
	}

	/**
	 * Ignores a response without a timeline. Otherwise it stores the checkin and role, takes the
	 * server's checkin id, decides the more button, and redraws the header and the replies.
	 */
	private void onDetailParsed(ClassChatDetailParseBean bean)
	{
		if (bean != null)
		{
			if (bean.timeline != null)
			{
				parseBean = bean;
				checkinBean = bean.checkin != null ? bean.checkin : new CheckinClassBean();
				roleId = checkinBean.roleid; 
				checkinId = bean.checkin != null ? bean.checkin.id : checkinId; 
				if(bean.timeline!= null) {
					detailBean = bean.timeline;
				}
				
				// The user's own post, or role "3", shows the more button; role "1" hides it; any
				// other role leaves it as it was.
				if(detailBean != null && TextUtils.equals(checkinId, detailBean.checkinid)) {//自己发表的内容
					rightButton.setVisibility(View.VISIBLE);
					isOwnMessage = true;
				} else if ("3".equals(roleId)) {
					rightButton.setVisibility(View.VISIBLE);
				} else if ("1".equals(roleId)) {
					rightButton.setVisibility(View.GONE);
				}
				AppLogger.logDebug(currentPageName+" refreshChatDetail()", "roleidstr="+roleId+",checkinid="+checkinId+ roleId+",timelineid="+detailBean.timelineid+",top="+detailBean.top+",status="+detailBean.status+",ishimself="+isOwnMessage);
				// Rows are rebuilt before bindDetailContent so the new adapter sees them.
				buildReplyList();
				bindDetailContent();
				detailAdapter.notifyDataSetChanged();
			}
		}
	}


	/**网络请求的回调*/
	private class ChatResponseHandler extends HttpCallback2
	{

		/**
		 * ChatResponseHandler handles every response by the resource id it was requested with, and
		 * stopRefresh runs after each success so a pull-to-refresh always ends.
		 */
		@Override
		public void onSuccess(int reqType, String res)
		{
			switch (reqType)
			{
				case R.string.teacher_timelinetop: //置顶的接口
				{
					// Re-enabled before parsing, so the button works again even when the response
					// carries an error code.
					if (topButton != null) {
						topButton.setEnabled(true);
					}
					TopSettingParseBean bean = GsonUtil.fromJson(res, TopSettingParseBean.class);
					if (bean != null) {
						if (bean.errcode == 0) {
							/**手动判断了班级圈的置顶状态*/
							if (isSetTop) {
								// isSetTop tells which way the request went; pinning records the
								// current time in seconds and the user's name as the pinner.
								ToastUtils.showCenterToast(ClassChatDetailActivity.this, getString(R.string.chatdetail_tip1));
								detailBean.top = "1";
								topChanged = true;
								detailBean.top_time = System.currentTimeMillis() / 1000;
								detailBean.top_checkin_nick = PrefsHelper.getString("userName", "");
								refreshHeaderViews();
							} else {
								ToastUtils.showCenterToast(ClassChatDetailActivity.this, getString(R.string.chatdetail_tip2));
								detailBean.top = "0";
								topChanged = true;
								refreshHeaderViews();
							}
						} else {
							ToastUtils.showCenterToast(ClassChatDetailActivity.this, bean.errmsg);
						}
					}
					break;
				}
				case R.string.teacher_timelinelike: //点赞的接口
				{
					TimelineLikeParseBean bean = GsonUtil.fromJson(res, TimelineLikeParseBean.class);
					AppLogger.logDebug(currentPageName + "点赞或取消点赞", "" + bean);
					if (bean != null) {
						// The server's like list replaces the local one; a response with no list
						// shows an error toast.
						if (bean.list != null && detailBean != null && detailBean.like != null) {
							likeChanged = true;
							detailBean.like.clear();
							detailBean.like.addAll(bean.list);
							AppLogger.logDebug("LIKE", "like5");
							renderLikes(detailBean.like);
							if (bean.delta != 0) {
							}
						}else {
							HttpErrorHandler.showErrorToast(getApplicationContext(), bean.errcode, bean.errmsg);
						}
					}
					break;
				}
				case R.string.teacher_timeline_detail: //班级圈的点击详情
				{
					parseResult = GsonUtil.fromJson(res, ClassChatDetailParseBean.class);
					if (parseResult != null) {
						// errcode 0 shows the post; 1010 shows the deleted view and hides the
						// more, share and reply controls; any other code shows an error toast.
						if (parseResult.errcode == 0) {
							bottomBar.setVisibility(View.VISIBLE);
							deletedView.setVisibility(View.GONE);
							onDetailParsed(parseResult);
						} else if (parseResult.errcode == 1010) {
							rightButton.setVisibility(View.GONE);
							bottomBar.setVisibility(View.GONE);
							shareButton.setVisibility(View.GONE);
							deletedView.setVisibility(View.VISIBLE);//班级圈已被删除
						} else {
							HttpErrorHandler.showErrorToast(getApplicationContext(), parseResult.errcode, parseResult.errmsg);
						}
					}
					// The loading icon is hidden and the list shown for every outcome, including a
					// response that fails to parse.
					ViewStateHelper.showLoading(loadingIcon, false);
					detailList.setVisibility(View.VISIBLE);
					break;
				}
				case R.string.teacher_timeline_delete: //删除班级圈
				{
					// Marked as changed before the response is checked.
					deleteChanged = true;
					TimeLineDelParseBean deleteBean = GsonUtil.fromJson(res, TimeLineDelParseBean.class);
					if (deleteBean != null) {
						if (deleteBean.errcode == 0) {
							detailBean.status = deleteBean.status;
							refreshHeaderViews();
							Intent i = new Intent();
							String msg;
							// Type 1 deletes: the screen closes with result 1012. Type 2 toggles
							// hiding, and a returned status of "3" means the post is now hidden.
							if (1 == deleteType) {
								msg = getString(R.string.chatdetail_tip3);
								setResult(1012, i);
								finish();
							} else {
								if (String.valueOf(3).equals(deleteBean.status)) {
									msg = getString(R.string.chatdetail_tip4);
								} else {
									msg = getString(R.string.chatdetail_tip_yincangcancel);
								}
							}
							ToastUtils.showCenterToast(ClassChatDetailActivity.this, msg);
						} else {
							HttpErrorHandler.showErrorToast(getApplicationContext(), deleteBean.errcode, deleteBean.errmsg);
						}
					}
					break;
				}
				case R.string.teacher_reply_hide: //隐藏回复的接口
				{
					BaseBean parseBean = GsonUtil.fromJson(res, BaseBean.class);
					if (parseBean != null && parseBean.errcode == 0) {
					// Applies to currentMessage, which is the reply the hide prompt was opened for
					// unless another reply was tapped since.
					if (currentMessage != null && currentMessage.reply != null)
							currentMessage.reply.status = "3";
						detailAdapter.notifyDataSetChanged();
						ToastUtils.showToastLong(context, "隐藏成功");
					}
					break;
				}
				case R.string.teacher_reply_display: //取消隐藏回复
				{
					BaseBean parseBean = GsonUtil.fromJson(res, BaseBean.class);
					if (parseBean != null && parseBean.errcode == 0) {
						if (currentMessage != null && currentMessage.reply != null)
							currentMessage.reply.status = "1";
						detailAdapter.notifyDataSetChanged();

						ToastUtils.showToastLong(context, "取消隐藏成功");
					}
					break;
				}

				case R.string.teacher_reply_delete: // 删除回复
				{
					TimelineReplyDeleteParseBean parseBean = GsonUtil.fromJson(res, TimelineReplyDeleteParseBean.class);
					if (parseBean != null) {
						if (parseBean.errcode == 0) {
							ToastUtils.showCenterToast(ClassChatDetailActivity.this, getString(R.string.delete_success));
							// A deleted reply reloads the whole detail and posts
							// ClassChatRefreshEvent for other screens.
							loadDetailData(false);
							EventBus.post(new ClassChatRefreshEvent());
						}else {
							HttpErrorHandler.showErrorToast(getApplicationContext(), parseBean.errcode, parseBean.errmsg);
						}
					}
					break;
				}
			}
			detailList.stopRefresh();
		}
		
		@Override
		public void onFailure(int reqType, Throwable error)
		{
			// Only a failed detail load changes the screen; it shows the failure view with a retry
			// that reloads with true.
			if (reqType == R.string.teacher_timeline_detail) //当网络错误时  请求失败显示按钮
			{
				ViewStateHelper.showLoading(loadingIcon, false);
				detailList.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				ViewStateHelper.setupListLoadFail(detailAdapter, loadFailView, new ViewStateHelper.LoadFailCallback() {
					
					@Override
					public void onRetry() {
						ViewStateHelper.showLoading(loadingIcon, true);
						loadDetailData(true);
					}
				});
			}
		}

	}

	/**
	 * Asks an external video service for the processing status of the post's video. The vid is the
	 * text after "vid=" in the video URL, so "...?vid=abc" gives "abc"; without "vid=" the index 1
	 * lookup throws, is caught and logged, and nothing is requested. A response whose error is 0
	 * goes to handleVideoStatusResult.
	 */
	void fetchPolyvVideo(ClassDetailImgBean imgBean)
	{
		String url = "http://v.polyv.net/uc/services/rest?method=getById";

		String in = "";
		try
		{
			in = imgBean.getVedioUrl().split("vid=")[1];
		}
		catch (Exception e)
		{
			AppLogger.logError("vid获取失败", e);
			return ;
		}
		RequestParams params = new RequestParams();
		params.addParam("vid", in);
		params.addParam("readtoken", "YOUR_POLYV_READ_TOKEN");
		HttpClient.getInstance().request(url, params, new HttpCallback2() {

			@Override
			public void onSuccess(int what, String response) {
				try {
					JSONObject object = new JSONObject(response);
					int error = object.getInt("error");
					if (error == 0)
						handleVideoStatusResult(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Finds the first video item and changes nothing when there is none or timelineId is empty.
	 * true sets status "3" and false sets "2" in the bean, in the item and in the request to
	 * teacher_timeline_videostatus, and the grid is refreshed.
	 */
	void updateVideoStatus(boolean b)
	{
		int index = 0;
		for (index =0; index< detailImages.size(); index++)
		{
			if (detailImages.get(index).getType() == 1)
			{
				break;
			}
		}
		// index equals the size only when the loop found no type-1 item.
		if (index >= detailImages.size()) return;
		if (!TextUtils.isEmpty(timelineId))
		{
			ClassDetailImgBean imgBean = detailImages.get(index);
			RequestParams params = new RequestParams();
			params.addParam("timelineid", timelineId);

			if (b)
			{
				detailBean.video_status = "3";
				imgBean.setVideo_status("3");
				params.addParam("status", "3");
			}
			else
			{
				detailBean.video_status = "2";
				imgBean.setVideo_status("2");
				params.addParam("status", "2");
			}
			detailImages.set(index, imgBean);
			if (photoAdapter != null) {
				photoAdapter.notifyDataSetChanged();
			}
			HttpClient.getInstance().request(R.string.teacher_timeline_videostatus, params, responseHandler);
		}
	}

	/**
	 * Reads status from the first data entry: "60" or "61" calls updateVideoStatus(true), "51"
	 * calls it with false, and any other value changes nothing.
	 */
	private void handleVideoStatusResult(JSONObject object) {
		JSONArray array = object.optJSONArray("data");
		if (array.length() > 0) {
			JSONObject firstItem;
			try {

				firstItem = array.getJSONObject(0);
				String status = firstItem.optString("status");

				firstItem.optString("status");

				if ("60".equals(status) || "61".equals(status)) {
					updateVideoStatus(true);
				} else if ("51".equals(status)) {
					updateVideoStatus(false);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Resets the share flag set in processBiz and passes the deleted-post icon to ImageRecycler
	 * before the base class runs its own teardown.
	 */
	@Override
	protected void onDestroy()
	{
		EventTracker.getInstance().detailShareEnabled = 0;
		ViewStateHelper.showLoading(loadingIcon, true);
		ImageRecycler.recycleImageView(delIconView);
		super.onDestroy();
	}

	/**
	 * 打开回复页面并上报点击回复事件
     */
	private void openReplyEditor(String replyId, String checkin, String nick, String timelineId, String memberid) {
		// 埋点
		try {
			// Logs a reply click, with kindergarten and class ids when checkinBean is loaded, then
			// opens QuickReplyActivity for request code 888. The intent carries the target reply,
			// the saved draft and a ReplyData with the addressee's member id and nick;
			// onActivityResult acts on result code 999.
			JSONObject eventMessage = new JSONObject();
			if (checkinBean != null) {
				eventMessage.put("kid", checkinBean.kindergartenid);
				eventMessage.put("classid", checkinBean.classid);
			}
			UmengUtils.onEvent(this,getString(R.string.event_click_reply),eventMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(this, QuickReplyActivity.class);
		intent.putExtra("replyid", replyId);
		intent.putExtra("checkinid", checkin);
		intent.putExtra("nick", nick);
		intent.putExtra("timelineid", timelineId);
		intent.putExtra("quickReplyContent", quickReplyContent);
		intent.putExtra("quickReplyImages", quickReplyImages);
		intent.putExtra("checkinBean", checkinBean);
		intent.putExtra("ClassChatDetailActivity", "ClassChatDetailActivity");
		// 统计用
		ClassChatItemDataBean.ReplyData data = new ClassChatItemDataBean.ReplyData();
		data.memberid  = memberid ;
		data.nick=nick;
		intent.putExtra("ReplyData",data);
		startActivityForResult(intent, 888);
	}

	/**同步到微官网接口*/
	private void syncToWebTimeline(boolean isCancel,String kindergartenId,String timelineId) {
		// Requests syncing the post to the web timeline, or undoing that when isCancel is true.
		RequestParams params = new RequestParams();

		params.setActivityCancelOnDestroy(this, true);
		params.addParam("timelineid", timelineId);
		params.addParam("kindergartenid", kindergartenId);
		int res = R.string.teacher_timeline_syncTimelineWeb;
		if (isCancel) {
			res = R.string.teacher_timeline_cancelSyncTimelineWeb;
		}
		HttpClient.getInstance().request(res, params, responseHandler);
	}

	/**
	 * Acts on button 1 of the shared confirm dialog, using whichever field prepareConfirmDialog
	 * left set. A reply id hides or unhides that reply; otherwise a positive actionType deletes or
	 * hides the post; otherwise deleteReplyFlag deletes currentMessage's reply. With every field
	 * reset, as after the graduate tip, it does nothing.
	 */
	private class DialogActionHandler extends DialogBtnClickListener
	{

		public int actionType;
		public String actionTarget;
		public boolean hideFlag;
		public boolean deleteReplyFlag;

		@Override
		public void onItemClick3(View view, int which)
		{
			switch (which)
			{
				case 1:
					if (!TextUtils.isEmpty(actionTarget))
					{
						hideReplyRequest(hideFlag, actionTarget);
					}
					else
					{
						if (actionType > 0)
						{
							deleteTimeline(actionType);
						}
						else if (deleteReplyFlag)
							deleteReply();
					}
					break;
				default:
					break;
			}
		}
	}

	/**毕业班 提示*/
	private void showGraduateTip() {
		// Only for an ended class; btnType 1 is set after the reset and no action field is set, so
		// confirming does nothing.
		if (isClassEnded()) {
			prepareConfirmDialog();
			confirmBean.btnType = 1;
			confirmBean.mContent = getString(R.string.classchat_tips_graduate);
			showDialogConfirm(confirmBean);
		}
	}

	/**删除班级圈回复*/
	private void showDeleteReplyConfirm() {
		// Confirming leads to deleteReply on currentMessage.
		prepareConfirmDialog();
		confirmBean.mContent = getString(R.string.delete_timelinereply);
		confirmListener.deleteReplyFlag = true;
		showDialogConfirm(confirmBean);
	}

	/**隐藏班级圈回复*/
	private void showHideReplyConfirm(boolean hideFlag, String replyId) {
		// hideFlag true asks to hide; the reply id in actionTarget routes the confirmation to
		// hideReplyRequest.
		String msg = getString(hideFlag ? R.string.hide_reply : R.string.hide_reply_cancel);
		prepareConfirmDialog();
		confirmBean.mContent = msg;
		confirmListener.hideFlag = hideFlag;
		confirmListener.actionTarget = replyId;	
		showDialogConfirm(confirmBean);
	}

	/**删除或隐藏班级圈的确认*/
	private void showTimelineConfirm(int type, int actionType) {
		// type goes into actionType, so once confirmed 1 deletes the post and 2 toggles its
		// hiding.
		String msg;
		if (type == 1) {
			msg =  getString(R.string.delete_timeline);
		} else {
			msg = detailBean != null && "3".equals(detailBean.status) ? getString(R.string.yincang_timeline_cancel) : getString(R.string.yincang_timeline);
		}
		prepareConfirmDialog();
		confirmBean.mContent = msg;
		confirmListener.actionType = type;
		showDialogConfirm(confirmBean);
	}

	/**
	 * Creates the bean and listener once, then resets btnType and every action field. Callers must
	 * call it before setting their own field, or a field left from an earlier prompt would pick
	 * the wrong action.
	 */
	private void prepareConfirmDialog() {
		if (confirmBean == null) {
			confirmBean = new DialogConfirmBean();
			confirmListener = new DialogActionHandler();
			confirmBean.mOnClickBtn = confirmListener;
		}

		confirmBean.btnType = 0;
		confirmListener.actionTarget = "";//隐藏需要回复id
		confirmListener.actionType = -1;//班级圈操作类型
		confirmListener.deleteReplyFlag = false;//标识是否删除班级圈回复
	}

	/**隐藏回复的接口请求*/
	private void hideReplyRequest(boolean hide, String replyId) {
		// hide true calls teacher_reply_hide and false calls teacher_reply_display; both responses
		// change currentMessage's status.
		RequestParams params = new RequestParams();
		params.addParam("replyid", replyId);
		int res = R.string.teacher_reply_display;
		if (hide) {
			res = R.string.teacher_reply_hide;
		}
		HttpClient.getInstance().request(res, params, responseHandler);
	}
	
	/**
	 * Stores the type first, because the delete response reads deleteType to decide whether to
	 * close the screen.
	 */
	private void deleteTimeline(int deleteType) {
		this.deleteType = deleteType;
		RequestParams params = new RequestParams();
		params.addParam("checkinid",checkinId);
		params.addParam("timelineid",timelineId);
		params.addParam("type",String.valueOf(deleteType));
		int res = R.string.teacher_timeline_delete;
		HttpClient.getInstance().request(res, params, responseHandler);
	}

	/**
	 * Sends nothing unless currentMessage has a reply and a checkin id is known.
	 */
	private void deleteReply() {
		if (currentMessage != null && currentMessage.reply != null && checkinId != null) {
			RequestParams params = new RequestParams();
			params.addParam("checkinid", checkinId);
			params.addParamValue("replyid", currentMessage.reply.replyid);
			int res = R.string.teacher_reply_delete;
			HttpClient.getInstance().request(res, params, responseHandler);
		}
	}
	
}
