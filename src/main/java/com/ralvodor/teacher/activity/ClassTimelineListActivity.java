/*
 * Shows a class or kindergarten timeline as an expandable list. The list carries several header
 * views: publish progress, an ad banner, the life head with live programme info, and pinned
 * messages. A ClassChatPresenter holds the paging cursor (pageIndex, lastCreateTime, sortMode,
 * requestType, listType) and the item lists, and calls back into this view. In the default style a
 * TabSwitchEvent supplies a kindergarten or class, and handleKindergartenEvent picks one of three
 * open methods. Those methods set usingFallbackClass and is_manager, which decide whether later
 * refreshes use checkin paging or filter paging. The personal styles read a checkin from the
 * intent and load pages through requestTimelineList. Local broadcasts drive the publish-progress
 * header.
 */
package com.ralvodor.teacher.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.ad.AdStatistics;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.CheckinKindergarten;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.ClassChatRefreshEvent;
import com.ralvodor.event.GroupUpdateEvent;
import com.ralvodor.event.KindergartenExpandEvent;
import com.ralvodor.event.TabSwitchEvent;
import com.ralvodor.fragment.classchat.ClassChatContract;
import com.ralvodor.fragment.classchat.ClassChatPresenter;
import com.ralvodor.fragment.live.LiveDisplayHolder;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.fragment.tab1.life_headview.LifeHeadView;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.drawable.IconDrawable;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.igexin.PushMessageHandler;
import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.parseBean.Info;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.parseBean.TeacherTimelineMineParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.model.LiveProgrammeMessage;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.teacher.adapter.CommunityBannerAdapter;
import com.ralvodor.teacher.adapter.TopMessageAdapter;
import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewStateHelper;
import com.ralvodor.view.BannerView;
import com.ralvodor.view.CustomListView;
import com.ralvodor.view.ShadeProcessBar;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.view.feature.TimelineHomeHeader;
import com.ralvodor.viewopt.ClassChatAdapter;
import com.ralvodor.viewopt.ClassChatListAdapter;
import com.ralvodor.viewopt.ExpandableListAdapterBase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassTimelineListActivity extends FrameBaseActivity implements
		ClassChatContract.ClassChatView, BannerView.OnSelectedListener {
	/**
	 * Intent extra key for the timeline style. TIMELINE_DEFAULT waits for kindergarten switch
	 * events. TIMELINE_MINE selects the teacher_timeline_mine operation in requestTimelineList,
	 * and any other non-default value selects teacher_timeline_him.
	 */
	public static final String Timeline_Style_Key = "Timeline_Style_Key";
	public static final int TIMELINE_DEFAULT = 0;
	public static final int TIMELINE_HIM = 1;
	public static final int TIMELINE_MINE = 2;

	private View class_title_view;
	private View view_bottom_line;

	private TextView textClassName;
	private XExpandableListView listClassList;
	private ImageView iv_loading;
	View switchView;

	private TimelineHomeHeader timelineHomeHeader;
	private TextView text_left;

	ClassChatPresenter classHomePresenter;
	ExpandableListAdapterBase listAdapter;
	CustomListView listMessageList;

	/**
	 * The event position is a group index of listClassList, and each event flips that group
	 * between expanded and collapsed.
	 */
	public void onEvent(KindergartenExpandEvent event) {
		int groupPosition = event.getPosition();
		if (listClassList.isGroupExpanded(groupPosition)) {
			listClassList.collapseGroup(groupPosition);
		} else {
			listClassList.expandGroup(groupPosition);
		}
	}

	/**
	 * Class path: sets up checkin paging with listType 0, pageIndex 1 and lastCreateTime "0". It
	 * also sets is_manager back to 0, so with usingFallbackClass false the later refresh and
	 * load-more calls take the checkin branch. checkinId and isManager are copied only when the
	 * class has a checkinClass; otherwise the presenter keeps the values from the previous
	 * selection. A new ClassChatListAdapter replaces the previous adapter before the first page is
	 * requested.
	 */
	private void openClassView(Kindergarten.KindergartenClass kindergartenClass) {
		EventTracker.getInstance().kinderEnabled = 1;
		is_manager = 0;
		classHomePresenter.isAllPublishFlag = false;
		classHomePresenter.listType = 0;
		classHomePresenter.pageIndex = 1;
		classHomePresenter.lastCreateTime = "0";
		classHomePresenter.checkinBean = kindergartenClass.checkinClass;
		if (classHomePresenter.checkinBean != null) {
			classHomePresenter.checkinId = classHomePresenter.checkinBean.checkinid;
			classHomePresenter.isManager = classHomePresenter.checkinBean.is_manager;
		}
		listAdapter = new ClassChatListAdapter(this, classHomePresenter);

		listClassList.setAdapter(listAdapter);
		setRefreshEnabled(false);
		listAdapter.setListView(listClassList);

		// Requests page 1 with the refresh flag true. The presenter's onLoadMore call then runs
		// right after it.
		classHomePresenter
				.requestTimelineCheckin(true,
						classHomePresenter.pageSize, classHomePresenter.pageIndex,
						classHomePresenter.lastCreateTime);
		classHomePresenter.onLoadMore();

		textClassName.setText(kindergartenClass.className);

		// 生活新界面数据
		addLifeHeadView(kindergartenClass);
	}

	/**
	 * Kindergarten path with no class to show. It uses filter paging (listType -1, sortMode 0,
	 * requestType 1, pageIndex 0) and builds a fresh CheckinClassBean holding only the
	 * kindergarten fields. A null kindergarten leaves the adapter, title and presenter untouched.
	 */
	private void openKindergartenView(
			Kindergarten kindergarten) {
		if (kindergarten != null) {
			EventTracker.getInstance().kinderEnabled = 0;
			classHomePresenter.isAllPublishFlag = true;
			classHomePresenter.listType = -1;
			classHomePresenter.sortMode = 0;
			classHomePresenter.requestType = 1;
			classHomePresenter.pageIndex = 0;
			classHomePresenter.lastCreateTime = "0";
			classHomePresenter.checkinBean = new CheckinClassBean();
			classHomePresenter.checkinBean.kindergartenid = String
					.valueOf(kindergarten.memberCount);
			classHomePresenter.checkinBean.kindergartenname = kindergarten.name;
			if (classHomePresenter.checkinBean != null) {
				classHomePresenter.checkinId = classHomePresenter.checkinBean.checkinid;
				classHomePresenter.isManager = classHomePresenter.checkinBean.is_manager;
			}
			listAdapter = new ClassChatAdapter(this, classHomePresenter);

			listClassList.setAdapter(listAdapter);
			setRefreshEnabled(false);
			listAdapter.setListView(listClassList);

			classHomePresenter.requestTimelineWithFilter(true,
					is_manager, classHomePresenter.pageSize, classHomePresenter.pageIndex,
					classHomePresenter.lastCreateTime);

			textClassName.setText(kindergarten.name);

			// 生活新界面数据
			addLifeHeadView(kindergarten);
		}
	}

	/**
	 * Set to true whenever the selected event carries no class, even when no fallback class is
	 * found. While true, refreshData, loadMoreData, updateListPosition and notifyDataSetChanged
	 * take the filter-paging branch.
	 */
	private boolean usingFallbackClass = false;

	/**
	 * Uses the same filter paging as openKindergartenView, but takes the chosen class's
	 * checkinClass as the checkin. The title and life head show the class's kindergarten rather
	 * than the class.
	 */
	private void openFallbackClassView(
			Kindergarten.KindergartenClass kindergartenClass) {
		if (kindergartenClass != null) {
			EventTracker.getInstance().kinderEnabled = 0;
			// 无管理权限
			classHomePresenter.isAllPublishFlag = true;
			classHomePresenter.listType = -1;
			classHomePresenter.sortMode = 0;
			classHomePresenter.requestType = 1;
			classHomePresenter.pageIndex = 0;
			classHomePresenter.lastCreateTime = "0";
			classHomePresenter.checkinBean = kindergartenClass.checkinClass;
			if (classHomePresenter.checkinBean != null) {
				classHomePresenter.checkinId = classHomePresenter.checkinBean.checkinid;
				classHomePresenter.isManager = classHomePresenter.checkinBean.is_manager;
			}
			listAdapter = new ClassChatAdapter(this, classHomePresenter);

			listClassList.setAdapter(listAdapter);
			setRefreshEnabled(false);
			listAdapter.setListView(listClassList);

			classHomePresenter.requestTimelineWithFilter(true,
					is_manager, classHomePresenter.pageSize, classHomePresenter.pageIndex,
					classHomePresenter.lastCreateTime);
			textClassName.setText(kindergartenClass.kindergarten.name);

			// 生活新界面数据
			addLifeHeadView(kindergartenClass.kindergarten);
		}
	}

	/**
	 * Picks the view for a switch event. Example: the class is null, kg.memberClasses is empty and
	 * kg.classes is [A, B]. Then clazz becomes A, usingFallbackClass is true, and
	 * openFallbackClassView(A) runs. A class in the event goes to openClassView instead. The event
	 * and, on the class-less path, its kindergarten must be non-null.
	 */
	private void handleKindergartenEvent(KindergartenListEvent event) {
		usingFallbackClass = false;
		Kindergarten kg = event.kindergarten;
		Kindergarten.KindergartenClass clazz = event.kindergartenClass;
		if (clazz == null) {
			// kindergartenClass == null 说明园级的数据，并且是没有管理权限，不用过滤
			is_manager = 0;

			// 源生班级类型，如果用户只有园级权限的情况
			// 先取出memberClasses 如果为空，再取classes
			if (kg.memberClasses != null && kg.memberClasses.size() != 0) {
				clazz = kg.memberClasses.get(0);
			} else if (kg.classes != null && !kg.classes.isEmpty()) {
				clazz = kg.classes.get(0);
			}

			usingFallbackClass = true;

			if (clazz == null) {
				openKindergartenView(kg);
			} else {
				openFallbackClassView(clazz);
			}
			// The switch is tracked with code 2 only on the kindergarten-level path.
			EventTracker.getInstance().trackKinderClassSwitch(this, 2);
		} else {
			// 有管理权限并且是班级类型
			is_manager = 1;
			openClassView(event.kindergartenClass);
		}
	}

	/**
	 * A server error is shown as a toast only when the network is up and a bean is present. A
	 * missing bean or a lost connection both lead to the failure view.
	 */
	@Override
	public void responseError(BasisBean basisBean) {
		if (UiUtils.isNetworkConnected(this) && null != basisBean) {
			AppLogger.logError("responseError",
					"=====basisBean" + basisBean.toString());
			HttpErrorHandler.showErrorToast(this, basisBean.errcode,
					basisBean.errmsg);
		} else {
			// 无网路情况下
			showOnFailView();
		}
	}

	/**
	 * The main list is refreshed whenever an adapter exists. The pinned-message list and its
	 * visibility are updated only in checkin mode (is_manager not 1 and not using a fallback
	 * class). topListAdapter exists only after messageHeadView has run.
	 */
	@Override
	public void notifyDataSetChanged() {
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		if (topListAdapter != null && is_manager != 1 && !usingFallbackClass) {
			AppLogger.logError("selectClassData",
					" classHomePresent.topList.size();-->" + classHomePresenter.topItems.size());
			topListAdapter.notifyDataSetChanged();
			updateMessageVisibility();
		}

	}

	/**
	 * Every open method passes false here, which switches off the list's pull-to-refresh header.
	 */
	private void setRefreshEnabled(boolean enabled) {
		if (listClassList != null) {
			listClassList.setHeaderEnabled(enabled);
		}
	}

	/**
	 * Codes: 1 is a like failure, 2 means the class has graduated, and 3 is a network error. Any
	 * other code shows nothing.
	 */
	@Override
	public void toastError(int what) {
		switch (what) {
		case 1:
			ToastUtils.showToastRes(this, R.string.classchat_like_fail);
			break;
		case 2:
			ToastUtils.showToastLong(this, "班级已毕业");
			break;
		case 3:
			ToastUtils.showToastLong(this, getString(R.string.check_net_error));
			break;
		}
	}

	@Override
	public void responseLikeData(TimelineLikeParseBean basisBean) {
		if (basisBean.delta != 0) {
		}
	}

	/**
	 * A null bean counts as errcode -1 and shows nothing. On 0, the current item is marked synced
	 * (1) and the list is redrawn. listType 10 or 11 then shows the add-success text and other
	 * types show the sync-success text. Errcode 5134 opens a dialog whose confirm button opens the
	 * web page for removing synced items. Any other code is ignored.
	 */
	@Override
	public void responseSyncTimelineWeb(BaseBean bean) {
		int errCode = bean != null ? bean.errcode : -1;
		if (errCode == 0) {
			if (classHomePresenter.currentChatListBean != null) {
				classHomePresenter.currentChatListBean.setSync(1);
			}
			notifyDataSetChanged();

			String msg;
			if (classHomePresenter.listType == 10 || classHomePresenter.listType == 11) {
				msg = getString(R.string.webAddSuccess);
			} else {
				msg = getString(R.string.webSyncSuccess);
			}

			ToastUtils.showCenterToast(this, msg);
		} else if (errCode == 5134) {
			String msg = getString(R.string.sync_limit);
			DialogUtil.createButtonDialog(this, msg, "", 0, null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openSyncWebPage();
						}
					},
					getString(R.string.dialogutil_btn_cancel),
					getString(R.string.sync_remove),
					4);
		}
	}

	/**
	 * Builds the web URL from the kinder_host meta value, the stored openid and token, the app
	 * version and the kindergarten id, with remove=1. listType 10 uses the recipes path and every
	 * other type uses the timeline path. Example: host "H" and id "7" give
	 * "H/web/timeline/7?openid=…&token=…&version=…&remove=1". Nothing happens when checkinBean is
	 * null.
	 */
	private void openSyncWebPage() {
		if (classHomePresenter.checkinBean != null) {
			String host = ConfigUtil.getMetaString(this, "kinder_host");
			String openid = PrefsHelper.getString("openid", "");
			String accesstoken = PrefsHelper.getString(
					"accesstoken", "");
			String version = ConfigUtil.getVersionName(this);
			String kindergartenid = classHomePresenter.checkinBean.kindergartenid;
			String args = "";
			if(classHomePresenter.listType == 10){
				args = String.format("%s/web/recipes/%s?openid=%s&token=%s&version=%s&remove=1", host,
						kindergartenid, openid, accesstoken, version);
			}else{
				args = String.format("%s/web/timeline/%s?openid=%s&token=%s&version=%s&remove=1", host,
						kindergartenid, openid, accesstoken, version);
			}
			PublicUtils.openWebView(this, args, true);
		}
	}

	@Override
	public void responseSyncWebCancelSuccess(BaseBean bean) {
		onSyncCancelled(bean);
	}

	/**
	 * The sync flag is reset to 0 and the success toast shown whatever the bean's errcode. The
	 * toast text depends only on listType, as in responseSyncTimelineWeb.
	 */
	private void onSyncCancelled(BaseBean bean) {
		int errCode = bean != null ? bean.errcode : -1;
		String msg = bean != null ? bean.errmsg : "";
		if (classHomePresenter.currentChatListBean != null) {
			classHomePresenter.currentChatListBean.setSync(0);
		}
		notifyDataSetChanged();

		String showMsg;
		if (classHomePresenter.listType == 10 || classHomePresenter.listType == 11) {
			showMsg = getString(R.string.webDelSuccess);
		} else {
			showMsg = getString(R.string.webSyncCancelSuccess);
		}

		ToastUtils.showCenterToast(this, showMsg);
	}

	/**
	 * The status read here is the one updateTimelineStatus wrote before its request; a missing or
	 * non-numeric status becomes 0. With listType -2 the item is always removed. With listType -1
	 * it is removed only for status 2 (delete). Example: listType -1 and status 1 show the
	 * hide-cancelled tip and keep the item. Other listTypes or statuses leave msg null.
	 */
	@Override
	public void responseTimelineReView() {
		int status = 0;
		try {
			status = Integer.parseInt(classHomePresenter.currentChatListBean.data.status);
		} catch (Exception e) {

		}
		String msg = null;
		if (classHomePresenter.listType == -2) {
			removeCurrentTimeline();
			if (status == 2) {
				msg = getString(R.string.chatdetail_tip3);
			} else if (status == 1) {
				msg = getString(R.string.classchat_yihulve);
			} else if (status == 3) {
				msg = getString(R.string.chatdetail_tip4);
			}
		} else if (classHomePresenter.listType == -1) {
			if (status == 2) {
				msg = getString(R.string.chatdetail_tip3);
				removeCurrentTimeline();
			} else if (status == 1) {
				msg = getString(R.string.chatdetail_tip_yincangcancel);
			} else if (status == 3) {
				msg = getString(R.string.chatdetail_tip4);
			}
		}
		ToastUtils.showCenterToast(this, msg);
	}

	/**
	 * The current item is removed from chatItems through List.remove. The list is redrawn even
	 * when the item was not present.
	 */
	private void removeCurrentTimeline() {
		if (classHomePresenter.currentChatListBean != null) {
			classHomePresenter.chatItems.remove(classHomePresenter.currentChatListBean);
		}
		notifyDataSetChanged();
	}

	@Override
	public void responseClassTimelineStyle(TimelineListV2ParseBean bean) {
		handleKindergartenFeed(bean);
	}

	// 删除评论对话框中的其它项的名称
	private ArrayList<String> replyMenuItems;
	private BottomMenuDialog replyMenuDialog;
	private BottomMenuDialog deleteMenuDialog;

	/**
	 * The menu is built once with reply, open-link and delete entries. On each call, the delete
	 * entry is added or removed depending on whether the stored openid equals the reply author's
	 * memberid. The switch uses positions, so delete is reachable only at position 2, when
	 * present.
	 */
	@Override
	public void showDeleteReplyMenuWeb() {
		String menuItem = getString(R.string.pop_shanchu);
		if (replyMenuDialog == null) {
			replyMenuDialog = new BottomMenuDialog(this);
			replyMenuItems = new ArrayList<String>(3);
			replyMenuItems.add(getString(R.string.reply));
			replyMenuItems.add(getString(R.string.webview_openurl));
			replyMenuItems.add(menuItem);

			replyMenuDialog.setItems(replyMenuItems);

			replyMenuDialog
					.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
						@Override
						public void onItemClick(View view, int position) {
						switch (position) {
						case 0:// 回复
							classHomePresenter.jumpToReply(
									classHomePresenter.currentReplyData.replyid,
									classHomePresenter.checkinId,
									classHomePresenter.currentReplyData.nick,
									classHomePresenter.currentChatItem.timelineid,
									classHomePresenter.currentReplyData);
							break;
						case 1:// 打开链接
							ProtocolRouter.createIntent(
									ClassTimelineListActivity.this,
									classHomePresenter.replyContent);
							break;

						case 2:// 删除
							if (classHomePresenter.currentReplyData != null) {
								classHomePresenter
										.onCheckinAction(
												classHomePresenter.currentReplyData.checkinid,
												classHomePresenter.currentReplyData.replyid);
							}
							break;
						}
					}
					});
			addDialog(replyMenuDialog);
		}

		// currentReplyData must be set before this menu is requested, since its memberid is read
		// on every call.
		if (PrefsHelper.getString("openid", "").equals(
				classHomePresenter.currentReplyData.memberid)) {
			if (!replyMenuItems.contains(menuItem)) {
				replyMenuItems.add(menuItem);
			}
		} else {
			if (replyMenuItems.contains(menuItem)) {
				replyMenuItems.remove(menuItem);
			}
		}
		replyMenuDialog.show();
	}

	/**
	 * Single-entry delete menu, created on first use and kept in dialogs so that releaseDialog can
	 * dismiss it.
	 */
	@Override
	public void showDeleteReplyMenu() {
		if (deleteMenuDialog == null) {
			deleteMenuDialog = new BottomMenuDialog(this);
			ArrayList<String> items = new ArrayList<String>();
			items.add(getString(R.string.delete));
			deleteMenuDialog.setItems(items);
			deleteMenuDialog
					.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
						@Override
						public void onItemClick(View view, int position) {
						switch (position) {
						case 0:// 删除
							classHomePresenter
									.onCheckinAction(
											classHomePresenter.currentReplyData.checkinid,
											classHomePresenter.currentReplyData.replyid);
							break;
						default:
							break;
						}
					}
					});
			addDialog(deleteMenuDialog);
		}
		deleteMenuDialog.show();
	}

	/**
	 * Dialogs registered for dismissal in releaseDialog. The list is created lazily, holds no
	 * duplicates and goes back to null after a non-empty release.
	 */
	protected ArrayList<Dialog> dialogs;

	@Override
	protected void addDialog(Dialog dialog) {
		if (dialog != null) {
			if (dialogs == null) {
				dialogs = new ArrayList<Dialog>();
			}
			if (!dialogs.contains(dialog)) {
				dialogs.add(dialog);
			}
		}
	}

	/**
	 * Dismisses only dialogs that are showing, then drops the list so the next addDialog starts a
	 * new one.
	 */
	@Override
	protected void releaseDialog() {
		if (dialogs != null) {
			int size = dialogs.size();
			if (size > 0) {
				for (int i = 0; i < size; ++i) {
					Dialog dialog = dialogs.get(i);
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				dialogs.clear();
				dialogs = null;
			}
		}
	}

	/**
	 * Shares request code 888 with the chat detail screen. onActivityResult tells results apart by
	 * resultCode, not by this code.
	 */
	@Override
	public void clickToReplyItem(Intent intent) {
		intent.setClass(this, QuickReplyActivity.class);
		startActivityForResult(intent, 888);
	}

	@Override
	public void jumpToClassChatDetail(Intent intent) {
		intent.setClass(this, ClassChatDetailActivity.class);
		ActivityLauncher.startActivityForResult(this, intent, 888);
	}

	/**
	 * routeToUserInfo gets the intent first, then the same intent is launched.
	 */
	@Override
	public void jumpToUserData(Intent intent) {
		VersionRouter.routeToUserInfo(this, intent);
		ActivityLauncher.startActivity(this, intent);
	}

	/**
	 * Stops both the refresh and the load-more indicators and hides the loading image.
	 * requestTimelineList calls this before handling either outcome.
	 */
	@Override
	public void listViewReset() {
		listClassList.stopRefresh();
		listClassList.stopLoadMore();
		ViewStateHelper.showLoading(iv_loading, false);
	}

	private BottomMenuDialog managerMenuDialog;
	private ArrayList<String> managerMenuItems;
	private BottomMenuDialog secondaryMenuDialog;
	private ArrayList<String> unusedItems;
	private AlertDialog deleteConfirmDialog;
	private AlertDialog hideConfirmDialog;

	/**
	 * The menu is built once, and later calls clear and rebuild its items. The order is: delete,
	 * up to three call entries, the hide or unhide entry, and "ignore" only for listType -2.
	 * Example: with two teachers the items are [delete, call A, call B, hide], and tapping
	 * position 2 dials teachers[1]. currentChatListBean and its data must be non-null, because
	 * loadTeachers reads data.classid.
	 */
	@Override
	public void showManagerMenu() {
		if (managerMenuDialog == null) {
			managerMenuItems = new ArrayList<String>();
			managerMenuDialog = new BottomMenuDialog(this);
			managerMenuDialog.setItems(managerMenuItems);
			managerMenuDialog
					.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
						@Override
						public void onItemClick(View view, int position) {
						// Read at tap time from the presenter's current item, then captured by the
						// confirm dialogs' listeners.
						String kindergartenid = classHomePresenter.checkinBean.kindergartenid;
						String timelineId = classHomePresenter.currentChatListBean.data.timelineid;
						boolean hasSync = classHomePresenter.currentChatListBean.hasSync();
						switch (position) {
						case 0:// 删除

							String del = getString(R.string.home_manage_del_dongtai);
							deleteConfirmDialog = DialogUtil
									.createConfirmDialog(
											ClassTimelineListActivity.this,
											del,
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													deleteConfirmDialog.dismiss();
													updateTimelineStatus(
															kindergartenid,
															timelineId, 2);
												}
											}, null);
							//监园：点击删除
							if (classHomePresenter.listType == -2) {
								try {
									JSONObject object = new JSONObject();
									object.put("kid", kindergartenid);
									UmengUtils
											.onEvent(
													ClassTimelineListActivity.this,
													getString(R.string.event_info_monitor_delete_moment),
													object);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							break;

						default:
							// Position -1 is ignored.
							if (position == -1) {
								break;
							}
							String selectItem = managerMenuItems.get(position);
							// Entries after position 0 are matched by label text, because the
							// number of call entries changes their positions. The hide branch runs
							// only if the chosen hide label contains the matched substring.
							if (selectItem.startsWith("打电话")) {// 打电话给老师
								dialPhone(position - 1);
								//监园：点击教师电话
								if (classHomePresenter.listType == -2) {
									try {
										JSONObject object = new JSONObject();
										object.put("kid", kindergartenid);
										UmengUtils
												.onEvent(
														ClassTimelineListActivity.this,
														getString(R.string.event_info_monitor_call_teacher_click),
														object);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							} else if (selectItem.contains("隐藏")) {// 隐藏
								int curStatus = 0;
								try {
									curStatus = Integer
											.parseInt(classHomePresenter.currentChatListBean.data.status);
								} catch (Exception e) {

								}
								// Toggle rule: status 1 becomes 3, with the hide prompt. Any other
								// status, including an unparsable one read as 0, becomes 1, with
								// the cancel-hide prompt. Example: status "3" gives toStatus 1.
								final int toStatus = (curStatus == 1 ? 3 : 1);
								String hide = (curStatus == 1 ? getString(R.string.home_manage_hide_dongtai)
										: getString(R.string.home_manage_hide_dongtai_cancel));
								hideConfirmDialog = DialogUtil
										.createConfirmDialog(
												ClassTimelineListActivity.this,
												hide,
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														hideConfirmDialog
																.dismiss();
														updateTimelineStatus(
																kindergartenid,
																timelineId,
																toStatus);
													}
												}, null);

								//监园：点击隐藏
								if (classHomePresenter.listType == -2) {
									try {
										JSONObject object = new JSONObject();
										object.put("kid", kindergartenid);
										UmengUtils
												.onEvent(
														ClassTimelineListActivity.this,
														getString(R.string.event_info_monitor_hide_click),
														object);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							} else if (TextUtils.equals("忽略", selectItem)) {// 忽略
								updateIgnoreState(hasSync, kindergartenid,
										timelineId);
								//监园：点击忽略
								if (classHomePresenter.listType == -2) {
									try {
										JSONObject object = new JSONObject();
										object.put("kid", kindergartenid);
										UmengUtils
												.onEvent(
														ClassTimelineListActivity.this,
														getString(R.string.event_info_monitor_ignore_click),
														object);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							break;
						}
					}
					});
			addDialog(managerMenuDialog);
		} else {
			managerMenuItems.clear();
		}

		// A current status of "3" selects the cancel-hide label; any other status, or a missing
		// item, selects the hide label.
		String curString = (classHomePresenter.currentChatListBean != null
				&& classHomePresenter.currentChatListBean.data != null
				&& "3".equals(classHomePresenter.currentChatListBean.data.status) ? getString(R.string.cls_hide_cancel)
				: getString(R.string.cls_hide));
		// Loads teachers before the call entries are added, so they match the current item's
		// class. When no entry exists for that class, the previous teacher list stays in place.
		loadTeachers(classHomePresenter.currentChatListBean.data.classid);
		managerMenuItems.add(getString(R.string.pop_shanchu));
		addCallPhoneItems();
		managerMenuItems.add(curString);
		// 监园增加忽略动态
		if (classHomePresenter.listType == -2) {
			managerMenuItems.add("忽略");
		}

		managerMenuDialog.show();
	}

	/**
	 * At most three call entries are added. Example: five teachers give three entries, for
	 * teachers[0] to teachers[2].
	 */
	private void addCallPhoneItems() {
		if (teachers != null) {
			int size = teachers.size();
			if (size > 0) {
				if (size >= 3) {
					size = 3;
				}
				for (int i = 0; i < size; ++i) {
					Info info = teachers.get(i);
					managerMenuItems.add("打电话给" + info.nick);
				}
			}
		}
	}

	/**
	 * index is the menu position minus one, so the first call entry maps to teachers[0].
	 * Out-of-range indexes do nothing. ACTION_DIAL opens the dialer with the number filled in; it
	 * does not place the call.
	 */
	private void dialPhone(int index) {
		if (teachers == null || index < 0 || index >= teachers.size()) {
			return;
		}
		Info info = teachers.get(index);
		String url = "tel:" + info.mobile;
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		ActivityLauncher.startActivity(this, intent);
	}

	// 监园新增忽略状态
	private void updateIgnoreState(boolean hasSync, String kid, String timelineid) {
		classHomePresenter.requestLog(hasSync, timelineid);
	}

	// 当前动态所在班级的教师信息
	private ArrayList<Info> teachers;

	/**
	 * timelineListV2Data.teachers maps class ids to JSON arrays, parsed here with a Gson TypeToken
	 * into ArrayList<Info>. teachers changes only when the class id has an entry.
	 */
	private void loadTeachers(String classid) {
		if (classHomePresenter.timelineListV2Data != null && classHomePresenter.timelineListV2Data.teachers != null) {
			AppLogger.logDebug("", "timelineListParseBean.teachers="
					+ classHomePresenter.timelineListV2Data.teachers);
			JsonElement je = classHomePresenter.timelineListV2Data.teachers.get(classid);
			if (je != null) {
				Gson gson = new Gson();
				teachers = gson.fromJson(je,
						new TypeToken<ArrayList<Info>>() {
						}.getType());
				AppLogger.logDebug("", "teachearsInfo=" + teachers);
			}

		}
	}

	/**
	 * The new status is written to the local item before the request. responseTimelineReView later
	 * reads that value: 2 means delete, 1 means shown and 3 means hidden.
	 */
	private void updateTimelineStatus(String kid, String timelineId, int status) {
		if (classHomePresenter.currentChatListBean != null && classHomePresenter.currentChatListBean.data != null) {
			classHomePresenter.currentChatListBean.data.status = status + "";
		}
		classHomePresenter.requestKindergartenData(kid, timelineId, status);
	}

	@Override
	public void responseDeleteReply() {
		ToastUtils
				.showCenterToast(this, getString(R.string.delete_success));
	}

	@Override
	public void responseKindergartenAllData(TimelineListV2ParseBean bean) {
		handleKindergartenFeed(bean);
	}

	@Override
	public void responseClassTimeLineList(TimelineFeedParseBean bean) {
		handleClassFeed(bean);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.class_timelinelist_activity);
	}

	// 监园版动态添加的控件
	private View loadFailView;

	/**
	 * Header views are added in order: banner header, then publish header. The life head and
	 * pinned-message headers are added later by addLifeHeadView. This must run before processBiz,
	 * whose loadStyleFromIntent uses textClassName and listClassList.
	 */
	@Override
	protected void findViewById() {

		class_title_view = findViewById(R.id.class_title_view);
		view_bottom_line = findViewById(R.id.view_bottom_line);
		timelineHomeHeader = (TimelineHomeHeader) findViewById(R.id.timeline_header);

		listClassList = (XExpandableListView) findViewById(R.id.listClassList);
		listClassList.setVisibility(View.VISIBLE);
		addBannerHeaderView();
		bindPublishHeader();

		bindTitleViews();

		loadFailView = findViewById(R.id.ly_loading_fail);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);

		listClassList.setVisibility(View.VISIBLE);

		switchView = findViewById(R.id.view_switch);
	}

	private void bindTitleViews() {
		textClassName = (TextView) findViewById(R.id.textClassName);
		text_left = (TextView) findViewById(R.id.text_left);

	}

	private View timelinePublishHeader;
	private View timelineAddBannerHeader;
	private ShadeProcessBar timelinePublishBar;
	private TextView timelinePublishText;
	private TextView timelinePublishError;

	/**
	 * The inflated header is wrapped in a LinearLayout, and the wrapper is what the list holds.
	 * Hiding the inner view then collapses the header's content while the header slot itself stays
	 * registered.
	 */
	private void bindPublishHeader() {
		timelinePublishHeader = LayoutInflater.from(this).inflate(
				R.layout.class_publish_process_header, null);

		timelinePublishBar = timelinePublishHeader
				.findViewById(R.id.animation_view);
		timelinePublishText = timelinePublishHeader
				.findViewById(R.id.text_publish_progress);
		timelinePublishError = timelinePublishHeader
				.findViewById(R.id.text_publish_error);

		LinearLayout layout = new LinearLayout(this);
		layout.addView(timelinePublishHeader);
		listClassList.addHeaderView(layout);
		timelinePublishHeader.setVisibility(View.GONE);
	}

	public void addHeaderView() {
	}

	private RelativeLayout bannerContainer;
	private BannerView bannerView;
	private TextFont closeAdButton;

	private int timelineStyle = TIMELINE_DEFAULT;

	/**
	 * The close button gets a translucent round background, and its clicks reach onClick as
	 * R.id.tv_close_ad. Banner page changes reach onSelected for exposure reporting.
	 */
	public void addBannerHeaderView() {
		timelineAddBannerHeader = LayoutInflater.from(this).inflate(
				R.layout.class_banner_header, null);
		bannerContainer = timelineAddBannerHeader
				.findViewById(R.id.rel_banner_view);
		bannerView = (BannerView) timelineAddBannerHeader
				.findViewById(R.id.bannerView);
		bannerView.setOnSelectedListener(this);
		closeAdButton = timelineAddBannerHeader.findViewById(R.id.tv_close_ad);
		IconDrawable d = new IconDrawable(0x33000000, 0x33000000);
		d.setCornerRatio(.5f);
		closeAdButton.setBackgroundDrawable(d);
		closeAdButton.setText(TextFont.TypefaceUtils.createPaddedCharSpan(closeAdButton
				.getContext(), '{'));
		closeAdButton.setOnClickListener(this);
		listClassList.addHeaderView(timelineAddBannerHeader);
	}

	private View lifeHeadView;
	private LifeHeadView lifeHeadPresenter;

	TopMessageAdapter topListAdapter;

	View messageView;
	LinearLayout messageHeader;

	/**
	 * 添加置顶消息布局
	 */
	public void messageHeadView() {
		if (messageHeader != null) {
			listClassList.removeHeaderView(messageHeader);
		}
		messageView = LayoutInflater.from(this).inflate(
				R.layout.classchat_message_top, null);
		messageHeader = new LinearLayout(this);
		messageHeader.addView(messageView);
		listClassList.addHeaderView(messageHeader);
		listMessageList = (CustomListView) messageView
				.findViewById(R.id.listMessageList);
		listMessageList
				.setOnItemClickListener((AdapterView.OnItemClickListener) (parentView,
						childView, position, id) -> {
					ClassChatListBean bean = classHomePresenter.topItems.get(position);
					// The "more" placeholder is recognised by identity. It opens the full pinned
					// list for the current checkinid instead of a detail page.
					if (bean == classHomePresenter.moreTopPlaceholder) {
						Intent intent = new Intent(ClassTimelineListActivity.this,
								ClassChatAllTopListAty.class);
						intent.putExtra("checkinid",
								classHomePresenter.checkinId);
						ActivityLauncher.startActivity(
								ClassTimelineListActivity.this, intent);	
						
						//监园，点击全部置顶消息
						try {
							JSONObject object=new JSONObject();
							if(classHomePresenter.checkinBean!=null){
								object.put("kid", classHomePresenter.checkinBean.kindergartenid);
							}
							UmengUtils.onEvent(ClassTimelineListActivity.this,
									ClassTimelineListActivity.this.getString(R.string.event_click_all_top_moment),object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						classHomePresenter.openChatDetailWithArgs(bean, new Object[]{true});
						//监园记录点击置顶消息列表事件
						try {
							JSONObject object=new JSONObject();
							if(classHomePresenter.checkinBean!=null){
								object.put("kid", classHomePresenter.checkinBean.kindergartenid);
								object.put("classid", classHomePresenter.checkinBean.classid);
							}
							UmengUtils.onEvent(ClassTimelineListActivity.this,
									ClassTimelineListActivity.this.getString(R.string.event_read_top_moment),object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						}
				});

		topListAdapter = new TopMessageAdapter(this,
				classHomePresenter.topItems);

		listMessageList.setAdapter(topListAdapter);
	}

	/**
	 * 更新消息区域 显示/隐藏
	 */
	private void updateMessageVisibility(){
		if (classHomePresenter.topItems.size() > 0) {
			((View) listMessageList.getParent()).setVisibility(View.VISIBLE);
		} else {
			((View) listMessageList.getParent()).setVisibility(View.GONE);
		}
	}

	/**
	 * Pull-down goes to refreshData and pull-up goes to loadMoreData.
	 */
	@Override
	protected void setListener() {
		switchView.setOnClickListener(this);

		listClassList.setRefreshListener(new XExpandableListView.RefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}

			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});
	}

	/**
	 * 根据本次返回条数设置是否可继续上拉加载，避免不必要的网络请求
	 * 
	 * @param count
	 *            本次返回条数
	 */
	private void updateListPosition(int count) {
		// type is the first page index of the current mode: 1 for checkin paging, 0 for filter
		// paging. Auto-load is therefore set only from the first page's count. Example: with
		// pageSize 20, a first checkin page of 12 items turns auto-load off and 20 items turn it
		// on. Later pages leave the setting unchanged.
		int type = 0;
		if (is_manager != 1 && !usingFallbackClass) {
			type = 1;
		}
		if (classHomePresenter != null
				&& classHomePresenter.pageIndex == type) {
			listClassList.setAutoLoadEnabled(count >= classHomePresenter.pageSize);
		}
	}

	/**
	 * Personal styles reset the cursor to page 1 and time "0", then use requestTimelineList. The
	 * default style reloads the life plates and then asks for the first page. Checkin mode uses
	 * listType 0 and page 1. Filter mode uses page 0, sortMode 0 and requestType 1, with the
	 * refresh flag false.
	 */
	public void refreshData() {
		if (classHomePresenter == null) {
			return;
		}
		if (timelineStyle != TIMELINE_DEFAULT) {
			classHomePresenter.sortMode = 0;
			classHomePresenter.requestType = 1;
			classHomePresenter.pageIndex = 1;
			classHomePresenter.lastCreateTime = "0";
			requestTimelineList();
		} else {

			// 生活页刷新plate
			if (lifeHeadPresenter != null) {
				lifeHeadPresenter.loadPlates();
			}

			if (is_manager != 1
					&& !usingFallbackClass) {
				EventTracker.getInstance().kinderEnabled = 1;
				classHomePresenter.listType = 0;
				classHomePresenter.pageIndex = 1;
				classHomePresenter.lastCreateTime = "0";
				classHomePresenter.requestTimelineCheckin(true,
						classHomePresenter.pageSize, classHomePresenter.pageIndex,
						classHomePresenter.lastCreateTime);
			} else {
				EventTracker.getInstance().kinderEnabled = 0;
				classHomePresenter.sortMode = 0;
				classHomePresenter.requestType = 1;
				classHomePresenter.pageIndex = 0;
				classHomePresenter.lastCreateTime = "0";
				classHomePresenter.requestTimelineWithFilter(false,
						is_manager, classHomePresenter.pageSize,
						classHomePresenter.pageIndex,
						classHomePresenter.lastCreateTime);
			}
		}
	}

	/**
	 * Personal styles call requestTimelineList without changing pageIndex here. Checkin mode adds
	 * one to pageIndex before requesting. Filter mode keeps pageIndex and sets requestType 2,
	 * using the last item's listid as sortMode.
	 */
	public void loadMoreData() {
		if (classHomePresenter == null) {
			return;
		}
		if (timelineStyle != TIMELINE_DEFAULT) {
			requestTimelineList();
		} else {
			if (is_manager != 1
					&& !usingFallbackClass)
			{
				EventTracker.getInstance().kinderEnabled = 1;
				++classHomePresenter.pageIndex;
				AppLogger.logError("isPageAdd", "=====currpage======>"
						+ classHomePresenter.pageIndex);
				classHomePresenter.requestTimelineCheckin(false,
						classHomePresenter.pageSize, classHomePresenter.pageIndex,
						classHomePresenter.lastCreateTime);
			} else {
				EventTracker.getInstance().kinderEnabled = 0;
				if(classHomePresenter.chatItems != null && classHomePresenter.chatItems.size() > 0){
					// Example: a last item with listid "340" gives sortMode 340. An empty list
					// sends 0. A non-numeric listid makes Integer.valueOf throw
					// NumberFormatException.
					classHomePresenter.sortMode = Integer.valueOf(classHomePresenter.chatItems.get(classHomePresenter.chatItems.size() - 1).listid);
				}else{
					classHomePresenter.sortMode = 0;
				}
				
				classHomePresenter.requestType = 2;
				classHomePresenter.requestTimelineWithFilter(false,
						is_manager, classHomePresenter.pageSize,
						classHomePresenter.pageIndex,
						classHomePresenter.lastCreateTime);
			}
		}
	}

	/**
	 * The receiver is registered with LocalBroadcastManager, so only local broadcasts of these
	 * actions reach it. The presenter must exist before loadStyleFromIntent, which writes its
	 * fields.
	 */
	@Override
	protected void processBiz() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("android.ralvodor.publishdetail.viewUpdate");
		filter.addAction("android.ralvodor.publishdetail.ENDUPDATE");
		filter.addAction("android.ralvodor.publishdetail.viewprogressUpdate");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				filter);

		ViewStateHelper.showLoading(iv_loading, true);

		classHomePresenter = new ClassChatPresenter(this);

		loadStyleFromIntent();
	}

	/**
	 * Only the personal styles are set up here: the checkin parcel from the intent selects the
	 * teacher, and the title gets the class name plus a suffix. refreshData then loads the first
	 * page. The default style does nothing until a TabSwitchEvent arrives.
	 */
	private void loadStyleFromIntent() {
		timelineStyle = getIntent().getIntExtra(Timeline_Style_Key,
				TIMELINE_DEFAULT);

		if (timelineStyle != TIMELINE_DEFAULT) {
			CheckinClassBean checkinClassBean = getIntent().getParcelableExtra(
					"checkin");

			classHomePresenter.isAllPublish = true;
			classHomePresenter.isAllPublishFlag = false;
			classHomePresenter.listType = 0;
			classHomePresenter.pageIndex = 1;
			classHomePresenter.lastCreateTime = "0";
			classHomePresenter.checkinBean = checkinClassBean;
			if (checkinClassBean != null) {
				classHomePresenter.checkinId = checkinClassBean.checkinid;
				classHomePresenter.isManager = checkinClassBean.is_manager;
				textClassName.setText(checkinClassBean.classname + "个人动态");
			}
			listAdapter = new ClassChatListAdapter(this, classHomePresenter);

			listClassList.setAdapter(listAdapter);
			setRefreshEnabled(false);
			listAdapter.setListView(listClassList);

			refreshData();
		}
	}

	/**
	 * Any Throwable, including a NullPointerException from a missing event or kindergarten,
	 * finishes the activity. A non-zero errcode shows the failure view after the title has been
	 * set.
	 */
	private void applyKindergartenEvent() {
		try {
			if (kindergartenListEvent.kindergartenClass == null) {
				textClassName
						.setText(kindergartenListEvent.kindergarten.name);
			} else {
				textClassName
						.setText(kindergartenListEvent.kindergartenClass.className);
			}
			if (kindergartenListEvent.errcode != 0) {
				showOnFailView();
			} else {
				handleKindergartenEvent(kindergartenListEvent);
			}
		} catch (Throwable e) {
			finish();
		}
	}

	/**
	 * Unregisters the receiver, clears the push chat listener, dismisses tracked dialogs and
	 * releases the banner, all before calling super.
	 */
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		PushMessageHandler.getInstance().setChatListener(null);
		ViewStateHelper.showLoading(iv_loading, false);

		releaseDialog();

		// 释放轮播
		if (bannerView != null) {
			bannerView.release();
			bannerView = null;
		}

		super.onDestroy();
	}

	@Override
	public void refresh(Object... params) {
	}

	/**
	 * The last switch event from TabSwitchEvent. Retry replays it and markKindergartenUnread uses
	 * it; it stays null in the personal styles.
	 */
	public KindergartenListEvent kindergartenListEvent = null; // 园内切换事件处理

	/**
	 * Entries matched by classid are updated in place when a 1003 result comes back.
	 */
	public ArrayList<CheckinClassBean> classes = new ArrayList<>();
	public List<CheckinKindergarten> kindergartens = new ArrayList<>(); // 切换kindergarten班级列表

	// 园长新增 是否为园长
	public int is_manager = 0;

	@Override
	public void onBackPressed() {
		finish();
	}

	private void closeActivity() {
		finish();
	}

	/**
	 * Closing the ad hides the banner container and calls presenter.onStop.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_close_ad:// 关闭广告
			bannerContainer.setVisibility(View.GONE);
			classHomePresenter.onStop();
			break;
		case R.id.view_switch:
			closeActivity();
			break;
		}
	}

	@SuppressWarnings("unused")
	private boolean isPackageInstalled(Context context, String packageName) {
		PackageInfo info = null;
		boolean isInstalled = false;
		List<PackageInfo> installedPackages = context.getPackageManager()
				.getInstalledPackages(0);
		int size = installedPackages.size();
		for (int i = 0; i < size; i++) {
			info = installedPackages.get(i);
			if (packageName != null && packageName.equals(info.packageName)) {
				isInstalled = true;
				break;
			}
		}
		return isInstalled;
	}

	private void openKindergartenHelp() {
		Intent intent = new Intent(this, WebviewAct.class);
		String webUrl = ConfigUtil.getMetaString(this,
				"kindergarten_wahttodo");
		HashMap<String, String> params = new HashMap<>();
		params.put("isApp", "1");
		intent.putExtra("WebViewParm", params);
		intent.putExtra("weburl", webUrl);
		intent.putExtra("encoded", false);
		ActivityLauncher.startActivity(this, intent);
	}

	/**
	 * Result 999 goes to one of two presenter callbacks depending on is_manager. Result 1003
	 * copies edited fields into each entry of classes with the same classid and clears its unread
	 * count; style -1 clears unread on every entry. Example: style -1 with three classes sets all
	 * three unread values to "0". Result 1012 drops the current item. Result 5001, or request
	 * 1013, reloads.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 999) {
			if (is_manager == 1) {
				AppLogger.logError("ClassModel" , " onActivityResult is_manager  " + is_manager);
				classHomePresenter.onActivityResultCallback(resultCode, data);
			} else {
				AppLogger.logError("ClassModel", " onActivityResult is_manager  " + is_manager);
				classHomePresenter.onActivityResultReceived(resultCode, data);
			}
		} else if (resultCode == 1003) {
			if (data != null) {
				CheckinClassBean checkinClassBean = data
						.getParcelableExtra("checkin");
				int style = data.getIntExtra("style", 0);
				int keywordNum = data.getIntExtra("keywordNum", 0);
				if (style == -2) {
					String growid = checkinClassBean.kindergartenid;
					AppLogger.logVerbose("style="+style+",keywordNum="+keywordNum);
				}
				for (int i = 0; i < classes.size(); i++) {
					CheckinClassBean checkinClass = classes.get(i);
					// checkinClassBean from the result must be non-null here, because its classid
					// is read for every entry.
					if (checkinClass.classid.equals(checkinClassBean.classid)) {
						checkinClass.memo = checkinClassBean.memo;
						checkinClass.nick = checkinClassBean.nick;
						checkinClass.photo = checkinClassBean.photo;
						checkinClass.classname = checkinClassBean.classname;
						checkinClass.classphoto = checkinClassBean.classphoto;
						checkinClass.unread = "0";
						classes.set(i, checkinClass);
					}

					if (style == -1) {
						checkinClass.unread = "0";
					}
				}

			}
		} else if (resultCode == 1012) {
			removeCurrentTimeline();
		} else if (resultCode == 5001
				|| requestCode == 1013) {
			refreshData();
		}
		AppLogger.logWarn("requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
	}

	/**
	 * The event's fragment field holds the switch event. It is stored before being applied so that
	 * retry can replay it.
	 */
	public void onEvent(TabSwitchEvent event) {
		kindergartenListEvent = event.fragment;
		applyKindergartenEvent();
	}

	/**
	 * Any group update closes the screen.
	 */
	public void onEventMainThread(GroupUpdateEvent event) {
		finish();
	}

	@Override
	public void showOnFailView() {
		// The list is made visible again before ViewStateHelper installs the failure view and its
		// retry callback.
		ViewStateHelper.showLoading(iv_loading, false);
		removeEmptyView();
		ViewStateHelper.setupExpandableLoadFail(listAdapter, loadFailView,
				new ViewStateHelper.LoadFailCallback() {
					@Override
					public void onRetry() {
						// Retry replays the last stored kindergarten event, which rebuilds the
						// adapter and restarts paging. The personal timeline has no such event and
						// reloads through refreshData, as its first load does.
						if (timelineStyle != TIMELINE_DEFAULT) {
							refreshData();
						} else {
							handleKindergartenEvent(kindergartenListEvent);
						}
						// The loading image is shown after the reload has been started.
						ViewStateHelper.showLoading(iv_loading, true);
					}
				});
	}

	/**
	 * Reloads the first page of whichever mode is active.
	 */
	public void onEventMainThread(ClassChatRefreshEvent refleshEvent) {
		AppLogger.logDebug("RefleshClassChatListEvent","刷新班级动态界面");
		refreshData();
	}

	/**
	 * Both progress actions replace publishList with the snapshot carried in the intent. The end
	 * action also reloads the timeline. Intents without the chatdetailPublishs extra are ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = null;
			ArrayList<ChatdetailPublish> datas = null;
			if (intent != null) {
				action = intent.getAction();
				datas = (ArrayList<ChatdetailPublish>) intent
						.getSerializableExtra("chatdetailPublishs");
			}
			if (("android.ralvodor.publishdetail.viewUpdate".equals(action) || "android.ralvodor.publishdetail.viewprogressUpdate"
					.equals(action)) && datas != null) {
				publishList.clear();
				publishList.addAll(datas);

				updatePublishProgress(publishList);
			}

			if ("android.ralvodor.publishdetail.ENDUPDATE".equals(action) && datas != null) {
				publishList.clear();
				publishList.addAll(datas);
				updatePublishProgress(publishList);

				refreshData();
			}
		}
	};

	/**
	 * Shows the header and starts the bar's animation. Nothing happens if bindPublishHeader has
	 * not run.
	 */
	private void showPublishProgress() {
		if (timelinePublishBar != null && timelinePublishHeader != null) {
			timelinePublishHeader.setVisibility(View.VISIBLE);
			timelinePublishBar.setVisibility(View.VISIBLE);
			timelinePublishBar.start();
		}
	}

	private void hidePublishProgress() {
		if (timelinePublishBar != null && timelinePublishHeader != null) {
			timelinePublishBar.stop();
			timelinePublishBar.setVisibility(View.GONE);
			timelinePublishHeader.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener outboxClickListener;

	/**
	 * One click listener, created on first use, opens the outbox from either row. Each record is
	 * counted by statu: -1 failed, 1 sending, 3 paused. progress is the largest record progress,
	 * starting from 1. Example: one record sending at 40 and one paused at 10 give pause 1 and
	 * progress 40, so the paused text shows size 2 and progress 40.
	 */
	private void updatePublishProgress(ArrayList<ChatdetailPublish> datas) {
		if (timelinePublishText == null || timelinePublishError == null) {
			return;
		}

		if (outboxClickListener == null) {
			outboxClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ClassTimelineListActivity.this,
							OutBoxActivity.class));
				}
			};

			((ViewGroup) timelinePublishText.getParent())
					.setOnClickListener(outboxClickListener);
			((ViewGroup) timelinePublishError.getParent())
					.setOnClickListener(outboxClickListener);

		}

		int size = datas != null ? datas.size() : 0;
		int sending = 0;
		int pause = 0;
		int fail = 0;
		int progress = 1;
		boolean videoCompress = false;
		for (int i = 0; i < size; ++i) {
			ChatdetailPublish data = datas.get(i);
			if (data.statu == -1) {
				++fail;
			} else if (data.statu == 1) {
				++sending;
				// 以最后一条发送中的记录判断是否在压缩视频
				videoCompress = data.videoStatus == 0 && data.isHasSendVideo && data.progress <= 1;
			} else if (data.statu == 3) {
				++pause;
			}

			if (progress < data.progress) {
				progress = data.progress;
			}
		}

		// 综合显示界面
		if ((sending > 0 || pause > 0) && fail == 0) {
			((ViewGroup) timelinePublishText.getParent())
					.setVisibility(View.VISIBLE);
			((ViewGroup) timelinePublishError.getParent())
					.setVisibility(View.GONE);

			if (pause > 0) {
				timelinePublishText.setText(getString(
						R.string.classchat_sendpause, size, progress));
			} else if (videoCompress) {
				timelinePublishText.setText(R.string.classchat_video_compress);
			} else {
				timelinePublishText.setText(getString(
						R.string.classchat_sending, size, progress));
			}

			showPublishProgress();
		} else {
			((ViewGroup) timelinePublishText.getParent())
					.setVisibility(View.GONE);
			((ViewGroup) timelinePublishError.getParent())
					.setVisibility(View.VISIBLE);

			timelinePublishError
					.setText(getString(R.string.classchat_sendfail, fail));

			hidePublishProgress();
		}

		AppLogger
				.logWarn(String
						.format("isTarget=%s,sending=%s,pause=%s,fail=%s,progress=%s",
								"", sending, pause, fail, progress));
	}

	private ArrayList<ChatdetailPublish> publishList = new ArrayList<ChatdetailPublish>();

	/**
	 * Programme info is bound first. The feed's item count then sets auto-load before the
	 * presenter merges the page. The failure view is shown after the data is applied if the
	 * network is down.
	 */
	private void handleClassFeed(TimelineFeedParseBean data) {
		handleProgrammeInfo(data);

		int size = data != null ? ClickUtil.size(data.main) : 0;
		updateListPosition(size);
		classHomePresenter.onTimelineFeedLoaded(data, listClassList);
		AppLogger.logError("classchatlist" , "adapter count " + listAdapter.getGroupCount());
		markKindergartenUnread(kindergartenListEvent);

		if (!UiUtils.isNetworkConnected(this)) {
			showOnFailView();
		}
	}

	/**
	 * Binds the feed's live programme fields to the live holder, which exists only after
	 * addLifeHeadView has run; without it only the encode type is set.
	 */
	private void handleProgrammeInfo(TimelineFeedParseBean data) {
		if (data != null) {
			LiveStreamLauncher.setEncodeCodeType(data.coding);

			LiveProgrammeMessage mesaage = new LiveProgrammeMessage(2,
					data.isDisplay, data.programmeListPageUrl, data.appointmentPageUrl, data.programme);
			if (programmePresenter != null) {
				programmePresenter.bindStreamData(mesaage);
			}
		}
	}

	/**
	 * Same flow as handleClassFeed without programme info. usingFallbackClass is passed so that
	 * the presenter knows the list came from a fallback class.
	 */
	private void handleKindergartenFeed(TimelineListV2ParseBean data) {
		int size = data != null ? ClickUtil.size(data.main) : 0;
		updateListPosition(size);
		classHomePresenter.onTimelineListV2Loaded(data, listClassList,
				usingFallbackClass);
		markKindergartenUnread(kindergartenListEvent);

		if (!UiUtils.isNetworkConnected(this)) {
			showOnFailView();
		}
	}

	private View emptyView;

	/**
	 * Only hides the loading image; the list stays visible.
	 */
	@Override
	public void setEmptyView() {
		AppLogger.logError("EmptyView" , " setEmptyView ----->1");
		ViewStateHelper.showLoading(iv_loading, false);
		AppLogger.logError("EmptyView" , " setEmptyView ----->2");
	}

	/**
	 * A banner is shown only for errcode 0 with a non-empty list; anything else hides the
	 * container. The stored width and height are also used later by onSelected.
	 */
	@Override
	public void setBannerData(TeacherBannersParseBean bean) {
		if (bean != null && bean.errcode == 0 && bean.banner != null
				&& !bean.banner.isEmpty()) {
			bannerContainer.setVisibility(View.VISIBLE);

			// 适配宽高
			int bannerWidth = bean.width;
			int bannerHeight = bean.height;
			this.bannerWidth = bean.width;
			this.bannerHeight = bean.height;
			if (bannerWidth > 0 && bannerHeight > 0) {
				int width = getResources().getDisplayMetrics().widthPixels;
				// Scales the banner to the screen width while keeping the server's aspect ratio,
				// using integer math. Example: a 750×300 banner on a 1080 px screen gets height
				// 300*1080/750 = 432.
				int height = bannerHeight * width / bannerWidth;

				ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
				lp.width = width;
				lp.height = height;
				bannerView.setLayoutParams(lp);
			}

			// Each banner item is converted to the Ads type that CommunityBannerAdapter takes,
			// with cover mapped to pic and ad_id to id.
			List<CommunityParseBean.Ads> banners = new ArrayList<>();
			for (TeacherBannersParseBean.BannerBean item : bean.banner) {
				CommunityParseBean.Ads data = new CommunityParseBean.Ads();
				data.url = item.url;
				data.width = item.width;
				data.height = item.height;
				data.pic = item.cover;
				data.id = item.ad_id;
				banners.add(data);
			}

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter stores each ad under the tag R.id.img_item. The presenter is
					// then asked for that ad id's detail before the tracking fields are filled.
					CommunityParseBean.Ads ad = (CommunityParseBean.Ads) v.getTag(R.id.img_item);

					classHomePresenter.requestChatDetail(String.valueOf(ad.id));

					adParams.put("start_time", TrackCrypto.currentTimeSeconds() + "");
					adParams.put("ad_action", "1");
					adParams.put("ad_id", ad.id + "");
					adParams.put("ad_size", ad.weight + "*" + ad.height);
					adParams.put("ad_position", "0");
					adParams.put("ad_source", "0");
					adParams.put("ad_type", "1");
					adParams.put("ad_url", ad.url);
					int len = banners.size();
					int i = 0;
					// ad_sort is the 1-based position of the ad in banners, found with equals.
					// Example: the third banner gives "3".
					for (i = 0; i < len; ++i) {
						if (ad.equals(banners.get(i))) {
							break;
						}
					}
					// 未找到时按第一位统计
					if (i >= len) {
						i = 0;
					}
					adParams.put("ad_sort", String.valueOf(i + 1));

					ProtocolRouter.createIntent(ClassTimelineListActivity.this, ad.url);
				}
			};
			CommunityBannerAdapter adapter = new CommunityBannerAdapter(this,
					banners, 0, listener);
			bannerView.setAdapter(adapter);
		} else {
			bannerContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns whether a style bean was supplied; isExchanged is not used.
	 */
	@Override
	public boolean setTimelineHomeHeader(KindergartenStyleBean bean, boolean isExchanged) {
		return bean != null;
	}

	/**
	 * One shared map, overwritten by each banner click and passed to reportTimeRangeStats when the
	 * screen resumes.
	 */
	private HashMap<String, String> adParams = new HashMap<>();

	/**
	 * Time stats are reported before the banner resumes scrolling. bannerView must be non-null,
	 * which holds until onDestroy.
	 */
	@Override
	protected void onResume() {
		// 轮播返回页面
		if (classHomePresenter != null) {
			classHomePresenter.reportTimeRangeStats(adParams);
		}

		if (bannerView.isInitialized()) {
			bannerView.startAutoScroll();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {

		if (bannerView.isInitialized()) {
			bannerView.stopAutoScroll();
		}

		super.onPause();
	}

	@Override
	public void removeEmptyView() {
		try {
			listClassList.setVisibility(View.VISIBLE);
		} catch (Throwable t) {
			AppLogger.logError("e" + t.getMessage());
		}
	}

	/**
	 * Marks the selection as read ("0") through KindergartenListManager; a null event, as in the
	 * personal styles, does nothing.
	 */
	private void markKindergartenUnread(KindergartenListEvent kindergartenListEvent) {
		if (kindergartenListEvent != null) {
			AppLogger.logError(" KindergartenHelper.getInstance().refreshUnreadMsg(kindergartenListEvent, 0");
			KindergartenListManager.getInstance().checkUnread(
					kindergartenListEvent, "0");
		}

	}

	/**
	 * The first call creates the life head, adds it as a header, creates the live holder and
	 * starts an unread count. Later calls only rebind the new kindergarten or class. Each call
	 * rebuilds the pinned-message header, which keeps it below the life head.
	 */
	public void addLifeHeadView(Object kindergartenOrKindleClass) {
		if (lifeHeadView == null) {
			lifeHeadPresenter = new LifeHeadView(this,
					kindergartenOrKindleClass);
			lifeHeadView = lifeHeadPresenter.getRootView();
			listClassList.addHeaderView(lifeHeadView);

			openLiveView(lifeHeadView);

			addPublishHeaderPlaces();
		} else {
			lifeHeadPresenter.bindData(kindergartenOrKindleClass);
		}

		messageHeadView();
	}

	private LiveDisplayHolder programmePresenter;

	private void openLiveView(View lifeHeadView) {
		if (programmePresenter == null) {
			programmePresenter = new LiveDisplayHolder(lifeHeadView);
		}
	}

	public void onEvent(ChatNewMessageEvent event) {
		addPublishHeaderPlaces();
	}

	/**
	 * Starts a fresh unread-count task on each call, including each ChatNewMessageEvent.
	 */
	private void addPublishHeaderPlaces() {
		new UnreadCountTask(this).execute();
	}

	/**
	 * 获取未读消息数，并回调显示到生活界面
	 */
	private class UnreadCountTask extends AsyncTask<String, Void, Integer> {
		private Context context;

		public UnreadCountTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// -1 marks a cancelled run, and showUnreadCount skips it.
			if (isCancelled()) {
				return -1;
			}

			String openid = PrefsHelper.getString("openid", "");
			int classMsgCount = PushMessageCache.getInstance()
					.getUnreadClassCount(openid);// 班级消息未读条数

			AppLogger.logWarn("班级消息未读消息数count="+classMsgCount);
			return classMsgCount;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			showUnreadCount(integer);
		}

		protected void showUnreadCount(Integer countClass) {
			// A positive count shows the formatted number and zero hides the view. The view is
			// touched only once the life head exists.
			if (countClass == -1) {
				return;
			}
			if (lifeHeadPresenter != null) {// 显示在班级消息上
				if (countClass > 0) {
					lifeHeadPresenter.newMsgView.setText(context.getResources()
							.getString(R.string.classhome_new_message_num,
									countClass));
					lifeHeadPresenter.newMsgView.setVisibility(View.VISIBLE);
				} else {
					lifeHeadPresenter.newMsgView.setVisibility(View.GONE);
				}
			}
		}
	}

	private int bannerWidth;
	private int bannerHeight;

	/**
	 * Reports exposure only for ad items, using the banner size stored by setBannerData.
	 */
	@Override
	public void onSelected(int position, Object itemData) {
		if (itemData != null && itemData instanceof CommunityParseBean.Ads) {
			CommunityParseBean.Ads data = (CommunityParseBean.Ads) itemData;
			AdStatistics.reportExposure(this, bannerWidth, bannerHeight, data);
		}
	}

	/**
	 * Loads a personal timeline page from checkinid, lastCreateTime and pageSize. A successful
	 * parse is converted to a feed bean and sent through responseClassTimeLineList, so it follows
	 * the same path as presenter results. A failed or unsuccessful response shows a local failure
	 * view. Both outcomes reset the list indicators first.
	 */
	public void requestTimelineList() {
		if (classHomePresenter == null) {
			return;
		}

		// style is 1 only for TIMELINE_MINE.
		int style = timelineStyle == TIMELINE_MINE ? 1 : 0;
		String checkinid = classHomePresenter.checkinId;
		String lasttime = classHomePresenter.lastCreateTime;
		int pagesize = classHomePresenter.pageSize;

		RequestParams params = new RequestParams(false).addParam("checkinid", checkinid)
				.addParam("lasttime", lasttime)
				.addParamValue("pagesize", Integer.valueOf(pagesize));

		int opid = style != 0 ? R.string.teacher_timeline_mine
				: R.string.teacher_timeline_him;
		HttpClient.getInstance().request(opid, params, new HttpCallback2() {
			@Override
			public void onSuccess(int what, String json) {
				listViewReset();
				TeacherTimelineMineParseBean data = GsonUtil.fromJson(json,
						TeacherTimelineMineParseBean.class);
				if (data != null && data.isSuccess()) {
					TimelineFeedParseBean dt = data.getTimelineFeedBean();
					responseClassTimeLineList(dt);
				} else {
					showFailView();
				}
			}

			@Override
			public void onFailure(int what, Throwable e) {
				listViewReset();
				showFailView();
			}

			// Unlike showOnFailView, retry here always calls refreshData, and it shows the loading
			// image before reloading.
			private void showFailView() {
				ViewStateHelper.showLoading(iv_loading, false);
				removeEmptyView();
				ViewStateHelper.setupExpandableLoadFail(listAdapter, loadFailView,
						new ViewStateHelper.LoadFailCallback() {
							@Override
							public void onRetry() {
								ViewStateHelper.showLoading(iv_loading, true);
								refreshData();
							}
						});
			}
		});
	}
}
