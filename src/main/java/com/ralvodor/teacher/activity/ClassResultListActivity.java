/*
 * Shows one class's timeline posts as an expandable list, filtered by a list type from the
 * launching intent, and lets the user reply to, delete, hide, ignore or sync posts. The shared
 * state lives in ClassChatPresenter: the class bean, the list type, the loaded and pinned rows,
 * and the row or reply last tapped. processBiz reads the intent and calls loadData, requestData
 * picks a presenter request by list type, and the presenter answers through the view callbacks,
 * where handleTimelineData fills the presenter's lists for ClassChatAdapter. Menus and confirm
 * dialogs act on the presenter's current row, and results from detail and reply screens come back
 * through onActivityResult to patch that row in place. Back and the home button go through
 * finishWithResult, which returns result code 1003 with the class and list type.
 */
package com.ralvodor.teacher.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassDetailMessageQuoteBean;
import com.ralvodor.bean.ClassDetailMessageReplyBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.WebviewEvent;
import com.ralvodor.fragment.classchat.ClassChatContract;
import com.ralvodor.fragment.classchat.ClassChatPresenter;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.Info;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewStateHelper;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.viewopt.ClassChatAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassResultListActivity extends FrameBaseActivity implements ClassChatContract.ClassChatView {

    private View imgToHome; // 返回到主页面
    private View loadingFailView; // 加载失败
    private TextView textClassName; // 班级名
    private XExpandableListView listView; // 班级列表
    private String title; // 班级名
    private View classChatContainer; // 布局父容器
    private ClassChatAdapter adapter; // 班级圈的适配器
    private TextView textUnreadMsg; // 标题栏未读数
    private String ymdString; // 日期字符串

    /**
     * Request mode passed to the checkin and timeline page requests: 1 for a fresh load from the
     * top, set by refreshList and onActivityResult, and 2 for appending, set by onLoadMore.
     */
    private int loadMode = 1;
    /**
     * Cursor for the listid-based requests: the listid of the last loaded row, or 0 to start from
     * the top. handleTimelineData also treats 0 as a signal to clear the lists before adding rows.
     */
    private int lastListId = 0;
    /**
     * Rows asked for per request; a fresh response with at least this many rows keeps auto
     * load-more switched on.
     */
    private int pageSize = 10;
    /**
     * Page cursor for the index-based requests (types -1, 7, -2, 10, 11). It is reset to 0 on
     * refresh and incremented once per handled response, so the request after the first response
     * asks for page 1.
     */
    private int pageIndex = 0;

    private String openUrl; // 跳转URL

    private Dialog tipDialog;
    /**
     * Request code that, like result code 5001, makes onActivityResult reset all cursors and
     * reload.
     */
    private final int requestCodeRefresh = 1011;
    /**
     * Result code from a child screen meaning the current row was deleted; onActivityResult checks
     * it before anything else and drops the row without reloading.
     */
    private final int resultCodeDelete = 1012;
    /**
     * expandStart and expandEnd form a window of group positions that handleTimelineData expands
     * after adding a page; both move on by 10 after each non-empty page and return to 0 and 10 on
     * refresh.
     */
    private int expandEnd = 10;
    private int expandStart = 0;
    /**
     * Set to this in processBiz so anonymous listeners can pass the activity as a context.
     */
    private ClassResultListActivity activity;
    private View imgWrite; // 发布
    private Dialog extraDialog;

    private AlertDialog syncLimitDialog;
    private View emptyView;
    private ClassChatPresenter presenter;
    private ImageView ivLoading;
    private BottomMenuDialog replyMenuWebDialog;
    private BottomMenuDialog deleteReplyMenuDialog;
    /**
     * The same list object handed to replyMenuWebDialog; showDeleteReplyMenuWeb adds or removes
     * the delete entry in it before each show.
     */
    private ArrayList<String> replyMenuWebItems;
    private BottomMenuDialog managerMenuDialog;
    private BottomMenuDialog moreMenuDialog;
    /**
     * Cleared and refilled on every showManagerMenu call; its order fixes the positions the menu
     * listener switches on.
     */
    private ArrayList<String> managerMenuItems;
    private ArrayList<String> moreMenuItems;
    private AlertDialog deleteConfirmDialog;
    private AlertDialog hideConfirmDialog;
    /**
     * Teachers of the current row's class, parsed by loadTeachersInfo; at most the first three
     * become call entries, and callTeacher indexes into it.
     */
    private ArrayList<Info> teachersInfo;

    /**
     * 当前班级
     */
    public CheckinClassBean getCheckinClassBean() {
        // Returns the presenter's live bean, which handleTimelineData replaces with the first
        // checkin of each response and onActivityResult replaces on result code 1003.
        return presenter.checkinBean;
    }

    /**
     * 班级列表样式
     */
    public int getStyle_loadtype() {
        // The list type read from the intent's "style" extra in processBiz; it chooses the title,
        // the request in requestData, the empty text and the menus.
        return presenter.listType;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.class_result_list_activity);
    }

    @Override
    protected void findViewById() {
        loadingFailView = findViewById(R.id.ly_loading_fail);
        classChatContainer = findViewById(R.id.class_chat_container);
        imgToHome = findViewById(R.id.imgToHome);
        textClassName = (TextView) findViewById(R.id.textClassName);
        listView = (XExpandableListView) findViewById(R.id.listClassList);
        textUnreadMsg = (TextView) findViewById(R.id.textUnreadMsg);
        imgWrite = findViewById(R.id.imgWrite);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
    }

    @Override
    protected void setListener() {
        // The presenter is created here and holds the state every other method reads (class bean,
        // list type, rows, current selection), so this must run before processBiz and before any
        // presenter callback. resultListMode is switched on for this screen.
        presenter = new ClassChatPresenter(this);
        presenter.resultListMode = true;
        imgToHome.setVisibility(View.VISIBLE);
        imgToHome.setOnClickListener(this);
        imgWrite.setOnClickListener(this);
        listView.setRefreshListener(new XExpandableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                ClassResultListActivity.this.refreshList();
            }

            @Override
            public void onLoadMore() {
                // Paging needs a class; with none loaded, a pull-up does nothing.
                if (presenter.checkinBean == null) {
                    return;
                }
                if (presenter.chatItems != null && presenter.chatItems.size() > 0) {
                    // The next page starts after the listid of the last row shown, which must
                    // parse as an integer. With an empty list the cursor goes back to 0, which
                    // handleTimelineData reads as a fresh load.
                    lastListId = Integer.valueOf(presenter.chatItems.get(presenter.chatItems.size() - 1).listid);
                } else {
                    lastListId = 0;
                }
                // Mode 2 appends instead of replacing; loadData(false) asks for the next page.
                loadMode = 2;
                loadData(false);
            }
        });
    }

    @Override
    protected void processBiz() {
        // The spinner stays until listViewReset, showEmptyView or onDestroy hides it; the list
        // itself stays hidden until handleTimelineData makes it visible.
        ViewStateHelper.showLoading(ivLoading, true);
        activity = this;
        listView.setVisibility(View.GONE);
        String backStr = getIntent().getStringExtra("backString");
        UiUtils.setBackText(this, backStr == null ? getString(R.string.back) : backStr);
        // The class comes from the "classInfo" parcel; its checkinid is copied into the presenter
        // for replies and detail screens.
        presenter.checkinBean = getIntent().getParcelableExtra("classInfo");
        if (presenter.checkinBean != null) {
            presenter.checkinId = presenter.checkinBean.checkinid;
        }
        // The write button is shown only when the class role is "3"; the list-type branches below
        // may hide it again or, for -2, show it relabelled as the keyword editor.
        if (presenter.checkinBean != null && "3".equals(presenter.checkinBean.roleid)) {
            imgWrite.setVisibility(View.VISIBLE);
        } else {
            imgWrite.setVisibility(View.INVISIBLE);
        }

        presenter.listType = getIntent().getIntExtra("style", 0);
        ymdString = getIntent().getStringExtra("ymdString");


        if (presenter.checkinBean != null) {
            title = presenter.checkinBean.classname;
        }

        // Known list types replace the class name in the title with a fixed string, e.g. type 4
        // shows R.string.publish_mealPlan; types 1, 10 and any others keep the class name.
        if (presenter.listType != 0) {
            if (presenter.listType == 2) {
                title = getString(R.string.publish_notice);
                imgWrite.setVisibility(View.INVISIBLE);
            } else if (presenter.listType == 3) {
                title = getString(R.string.publish_homework);
                imgWrite.setVisibility(View.INVISIBLE);
            } else if (presenter.listType == 4) {
                title = getString(R.string.publish_mealPlan);
                imgWrite.setVisibility(View.INVISIBLE);
            } else if (presenter.listType == 6) {
                title = getString(R.string.calender_select_result);
                imgWrite.setVisibility(View.INVISIBLE);
            } else if (presenter.listType == -1 || presenter.listType == 7 || presenter.listType == 11) {
                title = getString(R.string.home_oper3);
                imgWrite.setVisibility(View.INVISIBLE);
            } else if (presenter.listType == -2) {
                title = getString(R.string.home_oper4);
                imgWrite.setVisibility(View.VISIBLE);
                ((Button) imgWrite).setText(R.string.classchat_editkeyword);
            }
        }
        setLodingTitle(textClassName, title); // 设置顶部标题

        // 设置标题栏未读数
        if (presenter.listType == 1) {
            textUnreadMsg.setVisibility(View.VISIBLE);
        } else {
            textUnreadMsg.setVisibility(View.GONE);
        }

        // The adapter shares the presenter, so it draws from presenter.chatItems and
        // presenter.topItems; handleTimelineData fills those lists and then notifies it.
        adapter = new ClassChatAdapter(this, presenter);
        listView.setAdapter(adapter);
        adapter.setListView(listView);


        AppLogger.logInfo(currentPageName + " process()", "style_loadtype=" + presenter.listType + ",classCheckin=" + presenter.checkinBean);
        PublicUtils.bindScrollToTop(findViewById(R.id.viewTitle), listView);
        // firstLoad is cleared by requestData only in its timeline-page branch; onActivityResult
        // reads it to choose the nick for a new reply. Without a class the first load is skipped
        // and the list stays hidden.
        presenter.firstLoad = true;
        if (presenter.checkinBean != null) {
            loadData(true);
        }
    }

    @Override
    public void refresh(Object... param) {

    }


    /**
     * 返回并回传当前班级和样式
     */
    private void finishWithResult() {
        // A non-null "fn" extra is posted as a WebviewEvent before leaving, so a listener for that
        // event can act on it.
        String fn = getIntent().getStringExtra("fn");
        if (fn != null) {
            EventBus.post(new WebviewEvent(fn));
        }
        // The caller gets result code 1003 with the class parcel when present, the list type as
        // "style" and keywordNum fixed at 0; onActivityResult here reads the same code and
        // "checkin" extra when a child returns it.
        Intent intent = new Intent();
        if (presenter.checkinBean != null) {
            intent.putExtra("checkin", presenter.checkinBean);
        }
        intent.putExtra("style", presenter.listType);
        intent.putExtra("keywordNum", 0);
        setResult(1003, intent);
        finish();

    }

    @Override
    public void onBackPressed() {
        // Back goes through finishWithResult like the home button, so the caller gets the result
        // intent either way.
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.imgToHome: {// 退出
                finishWithResult();
                break;
            }

            case R.id.imgWrite: {

                // Only list type -2 reacts to the write button: it opens the kindergarten keyword
                // page in a web view, passing openid, access token, client id (defaulting to "1")
                // and the kindergarten id (empty without a class), then logs an analytics event
                // with the kindergarten id.
                if (presenter.listType == -2) { // 编辑关键词
                    HashMap<String, String> params = new HashMap<>();
                    params.put("openid", PrefsHelper.getString("openid", ""));
                    params.put("accesstoken", PrefsHelper.getString("accesstoken", ""));
                    params.put("clientid", PrefsHelper.getString("clientid", "1"));
                    params.put("kindergartenid", presenter.checkinBean == null ? "" : presenter.checkinBean.kindergartenid);
                    String url = HttpClient.getInstance().getUrl(R.string.front_kindergarten_keyword, params);
                    PublicUtils.openWebView(activity, url, true);
                    AppLogger.logDebug((Object) ("编辑关键词: " + url));
                    try {
                        JSONObject jsonObject = new JSONObject();
                        if (presenter.checkinBean != null) {
                            jsonObject.put("kid", presenter.checkinBean.kindergartenid);
                        }
                        UmengUtils.onEvent(activity,
                                activity.getString(R.string.event_info_monitor_manage_keyword),
                                jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void showDeleteReplyMenuWeb() {
        // sDel is looked up on each call because it is both a fixed item and the key used to add
        // or remove the delete entry below.
        String sDel = getString(R.string.pop_shanchu);
        // The dialog and its three items are built only once; later calls reuse them and only
        // adjust the delete entry and openUrl.
        if (replyMenuWebDialog == null) {
            replyMenuWebDialog = new BottomMenuDialog(this);
            replyMenuWebItems = new ArrayList<>(3);
            replyMenuWebItems.add(getString(R.string.reply));
            replyMenuWebItems.add(getString(R.string.webview_openurl));
            replyMenuWebItems.add(sDel);
            replyMenuWebDialog.setItems(replyMenuWebItems);
            replyMenuWebDialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    // Positions follow the item order: 0 opens the quick reply for the current
                    // reply, 1 routes openUrl through ProtocolRouter, 2 deletes through
                    // presenter.onCheckinAction. When the delete entry is missing only 0 and 1
                    // exist.
                    switch (pos) {
                        case 0:
                            ClassResultListActivity.this.gotoQuickReply(presenter.currentReplyData.replyid, presenter.checkinId,
                                    presenter.currentReplyData.nick, presenter.currentChatItem.timelineid,
                                    presenter.currentReplyData);
                            break;
                        case 1:
                            ProtocolRouter.createIntent(v.getContext(), openUrl);
                            break;
                        case 2:
                            if (presenter.currentReplyData != null) {
                                presenter.onCheckinAction(presenter.currentReplyData.checkinid, presenter.currentReplyData.replyid);
                            }
                            break;
                    }
                }
            });
            addDialog(replyMenuWebDialog);
        }

        // The delete entry stays only when the stored openid equals the reply's memberid, so only
        // the reply's own author sees it; presenter.currentReplyData must be set before this runs.
        String openid = PrefsHelper.getString("openid", "");
        if (openid.equals(presenter.currentReplyData.memberid)) {
            if (!replyMenuWebItems.contains(sDel)) {
                replyMenuWebItems.add(sDel);
            }
        } else {
            if (replyMenuWebItems.contains(sDel)) {
                replyMenuWebItems.remove(sDel);
            }
        }

        // openUrl is taken from the presenter's reply content right before showing, so item 1 uses
        // the reply that opened this menu.
        openUrl = presenter.replyContent;
        replyMenuWebDialog.show();
    }

    @Override
    public void showDeleteReplyMenu() {
        // Built once with a single delete item; its position 0 sends the current reply's checkinid
        // and replyid to presenter.onCheckinAction.
        if (deleteReplyMenuDialog == null) {
            deleteReplyMenuDialog = new BottomMenuDialog(this);
            ArrayList<String> list = new ArrayList<>();
            list.add(getString(R.string.delete));
            deleteReplyMenuDialog.setItems(list);
            deleteReplyMenuDialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    switch (pos) {
                        case 0:
                            ClassResultListActivity.this.presenter.onCheckinAction(ClassResultListActivity.this.presenter.currentReplyData.checkinid, ClassResultListActivity.this.presenter.currentReplyData.replyid);
                            break;
                    }

                }
            });
            addDialog(deleteReplyMenuDialog);
        }
        deleteReplyMenuDialog.show();
    }

    private boolean isGraduated() {
        // A missing class counts as not graduated.
        if (presenter.checkinBean != null && presenter.checkinBean.isGraduated()) {
            return true;
        }
        return false;
    }

    private void handleItemManage(ClassChatListBean bean) {
        // Types 7, 10 and 11 toggle the row's sync state through requestIgnore, but only once a
        // response is stored and its syncOnoff flag is on; types -1 and -2 open the manager menu;
        // other types do nothing.
        if (presenter.listType == 7 || presenter.listType == 10 || presenter.listType == 11) {
            if (presenter.timelineListV2Data == null)
                return;

            if (presenter.timelineListV2Data.syncOnoff) {
                String kID = presenter.checkinBean.kindergartenid;
                String timelineID = bean.data.timelineid;
                boolean isSync = bean.hasSync();
                requestIgnore(isSync, kID, timelineID);

            }
        } else if (presenter.listType == -1 || presenter.listType == -2) {
            showManagerMenu(); // 更多管理操作
        }

    }

    /**
     * 管理操作菜单
     */
    @Override
    public void showManagerMenu() {
        // The dialog is built once; on later calls only the item list is cleared and refilled
        // below, so each show matches the current row.
        if (managerMenuDialog == null) {
            managerMenuItems = new ArrayList<>();
            managerMenuDialog = new BottomMenuDialog(this);
            managerMenuDialog.setItems(managerMenuItems);
            managerMenuDialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    // These values are read when an item is tapped, from the row in
                    // presenter.currentChatListBean, so the confirm callbacks and analytics events
                    // all use that same row.
                    final String kindID = presenter.checkinBean.kindergartenid;
                    final String timelineID = presenter.currentChatListBean.data.timelineid;
                    final boolean isSync = presenter.currentChatListBean.hasSync();

                    switch (pos) {

                        // Position 0 is always the delete entry; confirming sends status 2 through
                        // requestTimelineStatus. List type -2 also logs an analytics event with
                        // the kindergarten id.
                        case 0: {
                            String del = getString(R.string.home_manage_del_dongtai);
                            deleteConfirmDialog = DialogUtil.createConfirmDialog(activity, del, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    deleteConfirmDialog.dismiss();
                                    ClassResultListActivity.this.requestTimelineStatus(kindID, timelineID, 2);
                                }
                            }, null);
                            if (ClassResultListActivity.this.presenter.listType == -2) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("kid", kindID);
                                    UmengUtils.onEvent(ClassResultListActivity.this,
                                            ClassResultListActivity.this.getString(R.string.event_info_monitor_delete_moment),
                                            jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                        case -1:
                            return;

                        default:
                            // Positions past 0 are matched by label text because the number of
                            // call entries varies from 0 to 3. Call labels start with the prefix
                            // written in addCallTeacherItems and sit right after delete, so pos -
                            // 1 is the teacher index: with two teachers, position 2 calls teacher
                            // 1.
                            String content = managerMenuItems.get(pos);
                            if (content.startsWith("打电话")) {
                                ClassResultListActivity.this.callTeacher(pos - 1);
                                if (ClassResultListActivity.this.presenter.listType == -2) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("kid", kindID);
                                        UmengUtils.onEvent(ClassResultListActivity.this,
                                                ClassResultListActivity.this.getString(R.string.event_info_monitor_call_teacher_click),
                                                jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (content.contains("隐藏")) {
                                // An unparsable status counts as 0. Status 1 asks to hide and
                                // sends 3; any other status, such as "3" for an already hidden
                                // row, asks to undo and sends 1.
                                int state = 0;
                                try {
                                    state = Integer.parseInt(presenter.currentChatListBean.data.status);
                                } catch (Exception e) {
                                }
                                int what = state == 1 ? 3 : 1;
                                String addStrToast = state == 1 ? getString(R.string.home_manage_hide_dongtai) : getString(R.string.home_manage_hide_dongtai_cancel);

                                final int finalWhat = what;
                                hideConfirmDialog = DialogUtil.createConfirmDialog(activity, addStrToast, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        hideConfirmDialog.dismiss();
                                        ClassResultListActivity.this.requestTimelineStatus(kindID, timelineID, finalWhat);
                                    }
                                }, null);
                                if (ClassResultListActivity.this.presenter.listType == -2) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("kid", kindID);
                                        UmengUtils.onEvent(ClassResultListActivity.this,
                                                ClassResultListActivity.this.getString(R.string.event_info_monitor_hide_click),
                                                jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (TextUtils.equals("忽略", content)) {
                                // 忽略操作
                                ClassResultListActivity.this.requestIgnore(isSync, kindID, timelineID);
                                if (ClassResultListActivity.this.presenter.listType == -2) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("kid", kindID);
                                        UmengUtils.onEvent(ClassResultListActivity.this,
                                                ClassResultListActivity.this.getString(R.string.event_info_monitor_ignore_click),
                                                jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    }
                }
            });
            addDialog(managerMenuDialog);
        } else {
            managerMenuItems.clear();
        }

        // The hide entry's label switches to the undo text when the row's status is "3", the
        // hidden state.
        String str = "";
        if (presenter.currentChatListBean != null && presenter.currentChatListBean.data != null && "3".equals(presenter.currentChatListBean.data.status)) { // 已经隐藏
            str = getString(R.string.cls_hide_cancel);
        } else {
            str = getString(R.string.cls_hide);
        }

        // Teachers are reloaded for the row's class before the items are added. Resulting order:
        // delete, up to three call entries, hide or undo, then ignore for type -2 only; e.g. two
        // teachers on type -2 give positions 0 to 4 with ignore at 4.
        loadTeachersInfo(presenter.currentChatListBean.data.classid);
        managerMenuItems.add(getString(R.string.pop_shanchu));
        addCallTeacherItems();

        managerMenuItems.add(str);
        if (presenter.listType == -2) {
            managerMenuItems.add("忽略");
        }
        managerMenuDialog.show();
    }


    @Override
    public void responseDeleteReply() {
        ToastUtils.showToast(this, getString(R.string.delete_success));
    }

    @Override
    public void responseClassTimelineStyle(TimelineListV2ParseBean timelineList) {
        // Both timeline responses go through handleTimelineData, which stores the response and
        // fills the rows.
        handleTimelineData(timelineList);
    }

    @Override
    public void responseKindergartenAllData(TimelineListV2ParseBean timelineList) {
        handleTimelineData(timelineList);

    }

    @Override
    public void responseTimelineReView() {
        // The toast text depends on the status requestTimelineStatus wrote into the current row
        // before the request; an unparsable status counts as 0 and leaves the text null.
        String errmsg = null;

        int status = 0;
        try {
            status = Integer.parseInt(presenter.currentChatListBean.data.status);
        } catch (Exception e) {
        }

        // For type -2 the row always leaves the list, whatever the new status; for type -1 it
        // leaves only when deleted (status 2) and stays in place when hidden or shown again.
        if (presenter.listType == -2) { // 屏蔽/取消屏蔽
            removeCurrentItem();
            if (status == 2) {
                errmsg = getString(R.string.chatdetail_tip3);
            } else if (status == 1) {
                errmsg = getString(R.string.classchat_yihulve);
            } else if (status == 3) {
                errmsg = getString(R.string.chatdetail_tip4);
            }
        } else if (presenter.listType == -1) { // 隐藏/取消隐藏

            if (status == 2) {
                errmsg = getString(R.string.chatdetail_tip3);
                removeCurrentItem();
            } else if (status == 1) {
                errmsg = getString(R.string.chatdetail_tip_yincangcancel);
            } else if (status == 3) {
                errmsg = getString(R.string.chatdetail_tip4);
            }
        }

        ToastUtils.showToast(getApplication(), errmsg);
    }

    @Override
    public void responseClassTimeLineList(TimelineFeedParseBean timeline) {

    }

    @Override
    public void showOnFailView() {
        // The list is hidden and ViewStateHelper shows the failure view; its retry shows the
        // spinner and reloads with warnings. listViewReset then ends any pull-to-refresh or
        // load-more in progress.
        listView.setVisibility(View.GONE);

        ViewStateHelper.setupExpandableLoadFail(adapter, loadingFailView, new ViewStateHelper.LoadFailCallback() {
            @Override
            public void onRetry() {
                ViewStateHelper.showLoading(ClassResultListActivity.this.ivLoading, true);
                ClassResultListActivity.this.loadData(true);
            }
        });
        listViewReset();

    }

    @Override
    public void setEmptyView() {
    }

    @Override
    public void removeEmptyView() {
    }

    @Override
    public void setBannerData(TeacherBannersParseBean back) {

    }

    @Override
    public boolean setTimelineHomeHeader(KindergartenStyleBean style, boolean isTeacherRole) {
        return false;
    }

    @Override
    public void responseSyncTimelineWeb(BaseBean back) {
        // A null response counts as code -1, which matches neither branch below.
        int code = -1;
        if (back != null)
            code = back.errcode;
        final int SYNC_TIMES_OVER = 5134;
        // On success the current row is marked synced and redrawn, with a different toast for
        // types 10 and 11. Code 5134 instead opens a dialog whose confirm button opens the removal
        // page from openSyncRemovePage. Any other code shows nothing.
        if (code == 0) {
            if (presenter.currentChatListBean != null) {
                presenter.currentChatListBean.setSync(1);
            }
            adapter.notifyDataSetChanged();
            ToastUtils.showToast(this, presenter.listType == 10 || presenter.listType == 11 ? getString(R.string.webAddSuccess) : getString(R.string.webSyncSuccess));
        } else if (code == SYNC_TIMES_OVER) {
            syncLimitDialog = DialogUtil.createButtonDialog(this, getString(R.string.sync_limit), "", 0,
                    null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClassResultListActivity.this.openSyncRemovePage();

                        }
                    }, getString(R.string.dialogutil_btn_cancel), getString(R.string.sync_remove), 4);
        }
    }

    @Override
    public void responseSyncWebCancelSuccess(BaseBean back) {
        onSyncCancel(back);
    }

    /**
     * 添加打电话给老师的菜单项，最多3个
     */
    private void addCallTeacherItems() {
        // At most three entries are added: with five teachers, only the first three nicks get call
        // labels, in list order.
        if (teachersInfo != null) {
            int cnt = teachersInfo.size();
            if (cnt > 0) {
                if (cnt >= 3) {
                    cnt = 3;
                }

                for (int i = 0; i < cnt; i++) {
                    managerMenuItems.add("打电话给" + teachersInfo.get(i).nick);
                }

            }
        }
    }

    /***
     * 打电话
     *
     * @param pos
     */
    private void callTeacher(int pos) {
        // The index is checked against teachersInfo so a position with no teacher opens nothing; a
        // valid one opens the dialer with the teacher's mobile filled in, without placing the
        // call.
        if (teachersInfo != null && pos >= 0 && pos < teachersInfo.size()) {
            String mobile = teachersInfo.get(pos).mobile;
            ActivityLauncher.startActivity(this, new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + mobile)));
        }
    }

    /**
     * 读取班级的老师信息
     *
     * @param classID
     */
    private void loadTeachersInfo(String classID) {
        // Needs a stored response with a teachers map. teachersInfo is replaced only when the map
        // has an entry for classID; otherwise the previous value stays.
        if (presenter.timelineListV2Data == null || presenter.timelineListV2Data.teachers == null) {
            return;
        }

        AppLogger.logInfo(currentPageName, "timelineListParseBean.teachers=" + presenter.timelineListV2Data.teachers);
        JsonElement teacher = presenter.timelineListV2Data.teachers.get(classID);
        if (teacher != null) {
            // The class entry is parsed with Gson into a list of Info through a TypeToken, which
            // carries the generic element type to Gson.
            teachersInfo = new Gson().fromJson(teacher, new TypeToken<ArrayList<Info>>() {
            }.getType());
            AppLogger.logInfo(currentPageName, "teachearsInfo=" + teachersInfo);
        }
    }

    /**
     * 请求隐藏/删除的网络接口
     *
     * @param kindergartenid
     * @param timelineid
     * @param status
     */
    private void requestTimelineStatus(String kindergartenid, String timelineid, int status) {
        // The requested status is written into the row first, so responseTimelineReView can read
        // it back to pick the toast and decide whether to remove the row.
        if (presenter.currentChatListBean != null && presenter.currentChatListBean.data != null) {
            presenter.currentChatListBean.data.status = status + "";
        }

        presenter.requestKindergartenData(kindergartenid, timelineid, status);
    }

    /**
     * 点击回复按钮进入回复页面
     *
     * @param replyid
     * @param checkinid
     * @param nick
     * @param timelineid
     */
    private void gotoQuickReply(String replyid, String checkinid, String nick, String timelineid, ClassChatItemDataBean.ReplyData
            replyDataBean) {
        // For a graduated class only an info dialog appears; otherwise QuickReplyActivity starts
        // with request 888 and its result comes back to onActivityResult, where result code 999
        // appends or rebuilds the row's replies.
        if (isGraduated()) {
            DialogUtil.createButtonDialog(this, getString(R.string.classchat_tips_graduate), "", 0,
                    null, null, getString(R.string.btn_sure), null, 6);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, QuickReplyActivity.class);
            intent.putExtra("replyid", replyid);
            intent.putExtra("checkinid", checkinid);
            intent.putExtra("nick", nick);
            intent.putExtra("timelineid", timelineid);
            intent.putExtra("ReplyData", replyDataBean);
            intent.putExtra("checkinBean", presenter.checkinBean);
            ClassResultListActivity.this.startActivityForResult(intent, 888);
        }

    }

    public void gotoClassChatDetail(ClassChatListBean clickBean, Object... extras) {
        AppLogger.logInfo("gotoClassChatDetail()," + clickBean);
        // The tapped row becomes the current row and item, which onActivityResult later patches
        // from the detail screen's result; its unread count is cleared locally.
        presenter.currentChatListBean = clickBean;
        presenter.currentChatItem = presenter.currentChatListBean.data;
        clickBean.unread = "0";

        Intent intent = new Intent(this, ClassChatDetailActivity.class);
        // A fresh CheckinClassBean carries just the checkinid and timelineid to the detail screen.
        // extras[0] must be a Boolean and is passed on as setHideResult.
        CheckinClassBean checkin = new CheckinClassBean();
        checkin.checkinid = presenter.checkinId;
        checkin.timelineid = clickBean.data.timelineid;
        intent.putExtra("classInfo", checkin);
        intent.putExtra("setHideResult", ((Boolean) extras[0]).booleanValue());
        intent.putExtra("ClassChatListBean", clickBean);
        startActivityForResult(intent, 888);
    }

    public void gotoClassChatDetail(ClassChatListBean clickBean) {
        // setHideResult is true only for list types -1 and -2.
        gotoClassChatDetail(clickBean, presenter.listType == -1 || presenter.listType == -2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AppLogger.logInfo(currentPageName + ",onActivityResult()", "requestCode=" + requestCode + " , resultCode=" + resultCode);
        // A deleted row is removed from the list with no reload, and no other result handling
        // runs.
        if (resultCode == resultCodeDelete) { // 删除动态
            removeCurrentItem();
            return;
        }

        // The list cursors are reset here. handleTimelineData then sees lastListId 0 and clears
        // the lists before adding the reloaded rows.
        if (requestCode == requestCodeRefresh || resultCode == 5001) {
            lastListId = 0;
            pageIndex = 0;
            loadMode = 1;
            expandStart = 0;
            expandEnd = 10;
            loadData(false);
        } else if (resultCode == 1003) {
            // The returned class replaces the current one; the title and every nick for the
            // current user in the loaded rows are updated in place.
            presenter.checkinBean = intent.getParcelableExtra("checkin");
            textClassName.setText(presenter.checkinBean.classname);
            updateNickInList();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == 999) {
            if (intent != null) {
                if (presenter.currentChatItem != null) {

                    ClassChatDetailBean detailBean = intent.getParcelableExtra("ClassChatDetailBean");
                    ClassChatItemDataBean.ReplyData replyDatabean = intent.getParcelableExtra("ReplyData");
                    String replyStr = intent.getStringExtra("replyContent");
                    String intent_replyid = intent.getStringExtra("replyid");
                    if (detailBean != null) {
                        AppLogger.logDebug(getClass().getSimpleName(), "resultCode=" + resultCode + ",curChatItemDataBean=" + presenter.currentChatItem + ",detailBean=" + detailBean);
                        presenter.currentChatItem.status = detailBean.status;
                        // Replies are rebuilt only when the row already has a reply list; a reply
                        // with a picture gets the picture marker appended to its content, and
                        // quoted replies keep their quote id and name.
                        if (presenter.currentChatItem.reply_data != null) {
                            presenter.currentChatItem.reply_data.clear();
                            for (ClassDetailMessageReplyBean replyBean : detailBean.reply) {
                                ClassChatItemDataBean.ReplyData datas = new ClassChatItemDataBean.ReplyData();
                                datas.checkinid = replyBean.checkinid;
                                datas.content = replyBean.content;
                                datas.memberid = replyBean.memberid;
                                datas.mobile = replyBean.mobile;
                                datas.nick = replyBean.nick;
                                datas.replyid = replyBean.replyid;
                                datas.status = replyBean.status;
                                if (!TextUtils.isEmpty(replyBean.vpic)) {
                                    datas.content = replyBean.content + "[图片]";
                                }

                                if (replyBean.quote != null) {
                                    ClassDetailMessageQuoteBean quoteBean = replyBean.quote;
                                    datas.quoteid = quoteBean.quoteid;
                                    datas.quotename = quoteBean.nick;
                                }

                                presenter.currentChatItem.reply_data.add(datas);
                            }
                        }
                        presenter.currentChatItem.reply_data_count = detailBean.reply_count;
                        presenter.currentChatItem.like = detailBean.like;
                        presenter.currentChatItem.liked = detailBean.liked;
                    } else {
                        // Without a detail bean, a missing reply text ends the handling here,
                        // before the pinned rows are checked.
                        if (replyStr == null) {
                            return;
                        }

                        // A reply that is only the empty-image text gets the picture marker
                        // appended.
                        if (getString(R.string.chatreply_emptyimg).equals(replyStr)) {
                            replyStr = replyStr + "[图片]";
                        }

                        ClassChatItemDataBean.ReplyData replyData = new ClassChatItemDataBean.ReplyData();
                        replyData.checkinid = presenter.checkinId;
                        replyData.memberid = PrefsHelper.getString("openid", "");
                        replyData.content = replyStr;
                        replyData.replyid = intent_replyid;
                        replyData.status = "1";

                        // The nick comes from the class bean after the first load, else from the
                        // row's mynick; a NullPointerException swaps the order of those two, and a
                        // nick still empty falls back to the stored userName.
                        try {
                            if (!presenter.firstLoad && presenter.checkinBean != null) {
                                replyData.nick = presenter.checkinBean.nick;
                            } else {
                                replyData.nick = presenter.currentChatItem.mynick;
                            }
                        } catch (NullPointerException e) {
                            if (!TextUtils.isEmpty(presenter.currentChatItem.mynick)) {
                                replyData.nick = presenter.currentChatItem.mynick;
                            } else {
                                replyData.nick = presenter.checkinBean.nick;
                            }
                        } finally {
                            if (TextUtils.isEmpty(replyData.nick)) {
                                replyData.nick = PrefsHelper.getString("userName", "");
                            }
                        }

                        // When the reply quoted another reply, the quoted member id and nick are
                        // kept.
                        if (replyDatabean != null) {
                            replyData.quotememberid = replyDatabean.memberid;
                            replyData.quotename = replyDatabean.nick;
                        }

                        if (presenter.currentChatItem.reply_data == null) {
                            presenter.currentChatItem.reply_data = new ArrayList<ClassChatItemDataBean.ReplyData>();
                        }
                        presenter.currentChatItem.reply_data.add(replyData);

                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                // Runs even when no row is current: the pinned list is matched by timelineid. A
                // found row whose detail says top "0" is unpinned; an unknown row with top "1" is
                // added at the head with its timelineid, content and style.
                ClassChatDetailBean detailBean = intent.getParcelableExtra("ClassChatDetailBean");
                if (detailBean != null) {
                    int pos = -1;
                    for (int i = 0; i < presenter.topItems.size(); i++) {
                        ClassChatListBean clb = presenter.topItems.get(i);
                        if (clb.data != null && clb.data.timelineid != null &&
                                clb.data.timelineid.equals(detailBean.timelineid)) {
                            pos = i;
                            break;
                        }
                    }

                    if (pos >= 0) {
                        if ("0".equals(detailBean.top)) {
                            presenter.topItems.remove(pos);
                        }
                    } else {
                        if ("1".equals(detailBean.top)) {
                            ClassChatListBean clb1 = new ClassChatListBean();
                            clb1.data = new ClassChatItemDataBean();
                            clb1.data.timelineid = detailBean.timelineid;
                            clb1.data.content = detailBean.content;
                            clb1.data.style = detailBean.style;
                            presenter.topItems.add(0, clb1);
                        }
                    }
                }
            }

        }
    }

    /**
     * The first checkin of the last response stands for the current user. Replies by that checkin,
     * quotes of that member, and that user's own posts take the memo if it is set, or else the
     * nick. Rows without reply_data have no replies to update.
     */
    private void updateNickInList() {
        String checkinid = null;
        String memberid = null;
        CheckinClassBean checkInfo = null;
        if (presenter.timelineListV2Data != null && presenter.timelineListV2Data.checkin != null
                && !presenter.timelineListV2Data.checkin.isEmpty()) {
            checkInfo = presenter.timelineListV2Data.checkin.get(0);
            if (checkInfo != null) {
                checkinid = checkInfo.checkinid;
                memberid = checkInfo.memberid;
            }
        }

        // The current user's checkin in the stored response takes the nick and memo of the class
        // bean, so later lookups of it see the new names.
        if (presenter.checkinBean != null && checkInfo != null) {
            checkInfo.nick = presenter.checkinBean.nick;
            checkInfo.memo = presenter.checkinBean.memo;
        }

        // Each row must have data, and presenter.checkinBean must be non-null whenever a row or
        // reply matches.
        for (int i = 0; i < presenter.chatItems.size(); i++) {
            ClassChatListBean clb = presenter.chatItems.get(i);
            ArrayList<ClassChatItemDataBean.ReplyData> list = clb.data.reply_data;
            for (int j = 0; list != null && j < list.size(); j++) {
                ClassChatItemDataBean.ReplyData rb = list.get(j);
                if (rb.checkinid != null && rb.checkinid.equals(checkinid)) {
                    rb.nick = TextUtils.isEmpty(presenter.checkinBean.memo) ? presenter.checkinBean.nick : presenter.checkinBean.memo;
                }
                if (memberid != null && memberid.equals(rb.quotememberid)) {
                    rb.quotename = TextUtils.isEmpty(presenter.checkinBean.memo) ? presenter.checkinBean.nick : presenter.checkinBean.memo;
                }
                list.set(j, rb);
            }

            clb.data.reply_data = list;
            if (clb.data.checkinid != null && clb.data.checkinid.equals(checkinid)) {
                clb.data.nick = TextUtils.isEmpty(presenter.checkinBean.memo) ? presenter.checkinBean.nick : presenter.checkinBean.memo;
                clb.data.photo = presenter.checkinBean.photo;
                presenter.chatItems.set(i, clb);
            }
        }
    }

    @Override
    public void toastError(int resId) {

    }

    @Override
    public void responseError(BasisBean result) {
        // With a connection and a result, the server's errcode and errmsg are shown as a toast; no
        // network or a null result shows the failure view with retry.
        if (UiUtils.isNetworkConnected(this) && result != null) {
            HttpErrorHandler.showErrorToast(getApplication(), result.errcode, result.errmsg);
        } else {
            showOnFailView();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void responseLikeData(TimelineLikeParseBean back) {
        if (back.delta != 0) {
        }
    }

    @Override
    public void clickToReplyItem(Intent result) {
        // The presenter's intent is reused and only pointed at QuickReplyActivity; request 888
        // brings the result to onActivityResult.
        Intent intent = result;
        intent.setClass(this, QuickReplyActivity.class);
        this.startActivityForResult(intent, 888);
    }

    @Override
    public void jumpToClassChatDetail(Intent result) {
        Intent intent = result;
        // Same pattern as clickToReplyItem: the presenter's intent is pointed at
        // ClassChatDetailActivity and started with request 888.
        intent.setClass(this, ClassChatDetailActivity.class);
        this.startActivityForResult(intent, 888);
    }

    @Override
    public void jumpToUserData(Intent result) {
        Intent intent = result;
        VersionRouter.routeToUserInfo(this, result);
        ActivityLauncher.startActivity(ClassResultListActivity.this, intent);
    }

    /**
     * 刷新完毕，设置按钮等内容
     */
    @Override
    public void listViewReset() {
        // Ends both pull-to-refresh and load-more and hides the spinner; showOnFailView calls it
        // after a failed load.
        listView.stopRefresh();
        listView.stopLoadMore();
        ViewStateHelper.showLoading(ivLoading, false);
    }

    /**
     * 头像点击项 进入用户详细信息
     */

    private void gotoUserInfo() {
        if (presenter.currentChatListBean != null) {
            // Builds the user page intent from the current row: member id, nick, photo, imid and
            // mtype, plus class id and name; the member id is also parsed into a long for
            // INTENT_MEMBER_ID. presenter.checkinBean must be set.
            Intent intent = new Intent();
            intent.putExtra("targetid", presenter.currentChatListBean.data.memberid);
            intent.putExtra("showName", presenter.currentChatListBean.data.nick);
            intent.putExtra("showIconUrl", presenter.currentChatListBean.data.photo);
            intent.putExtra("intent_imid", presenter.currentChatListBean.data.imid);
            intent.putExtra("intent_mtype", presenter.currentChatListBean.data.mtype);
            intent.putExtra("checkinid", presenter.checkinId);
            intent.putExtra("classid", presenter.checkinBean.classid);
            intent.putExtra("classname", presenter.checkinBean.classname);

            Bundle bundle = new Bundle();
            bundle.putString("INTENT_USER_NAME", presenter.currentChatListBean.data.nick);
            long communityMemId = StringUtils.parseLong(presenter.currentChatListBean.data.memberid);
            bundle.putLong("INTENT_MEMBER_ID", communityMemId);
            intent.putExtras(bundle);

            VersionRouter.routeToUserInfo(this, intent);
            ActivityLauncher.startActivity(ClassResultListActivity.this, intent);
        }
    }

    /**
     * 刷新界面  进行请求
     */
    private void loadData(boolean showWarning) {
        requestData(showWarning);
    }

    private void requestData(boolean showWarning) {

        RequestParams p = new RequestParams(); // 提交参数封装
        p.setLoadCache(true);

        // Each list type maps to one presenter request: -1 and 7 a filtered page by pageIndex, -2
        // a range page, 0 a checkin page by listid, 6 the entries for ymdString, 10 and 11 index
        // pages, and all others a timeline page by listid. Only the last branch clears firstLoad.
        if (presenter.listType == -1 || presenter.listType == 7) {
            presenter.requestTimelineWithFilter(true, 1, pageSize, pageIndex, "0");
        } else if (presenter.listType == -2) { // 编辑关键字标签页
            if (presenter.checkinBean != null) {
                presenter.requestTimelineByRange(pageSize, pageIndex);
            }
        } else if (presenter.listType == 0) {
            presenter.requestCheckinPage(loadMode, lastListId, pageSize);
        } else if (presenter.listType == 6) {
            presenter.requestByIds(presenter.checkinId, ymdString);
        } else if (presenter.listType == 10) { // 食谱分页读取
            presenter.requestPage(pageSize, pageIndex);
        } else if (presenter.listType == 11) {
            presenter.requestTimelineSort(pageSize, pageIndex);
        } else {
            presenter.requestTimelinePage(loadMode, lastListId, pageSize);
            presenter.firstLoad = false;
        }
    }

    /**
     * 空界面内容设置
     */
    private void showEmptyView() {
        ViewStateHelper.showLoading(ivLoading, false);
        // The empty view is inflated once, added to the list's parent and reused on later empty
        // loads.
        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.class_chat_list_nocontent, null);
            ((ViewGroup) listView.getParent()).addView(emptyView);
        }
        TextView text_empty = (TextView) emptyView.findViewById(R.id.text_empty);
        TextView text_empty_tip = (TextView) emptyView.findViewById(R.id.text_empty_tip);
        ImageView img_check_empty = (ImageView) emptyView.findViewById(R.id.img_check_empty);
        listView.setEmptyView(emptyView);

        // Type 0 shows the extra tip line; types 2, 3 and 4 share one message and type 6 has its
        // own.
        if (presenter.listType == 0) {
            text_empty_tip.setVisibility(View.VISIBLE);
        } else {
            text_empty_tip.setVisibility(View.GONE);
            if (presenter.listType == 2) { // 班级通知
                text_empty.setText(R.string.classchat_nocontent);
            } else if (presenter.listType == 3) { // 作业
                text_empty.setText(R.string.classchat_nocontent);
            } else if (presenter.listType == 4) { // 食谱
                text_empty.setText(R.string.classchat_nocontent);
            } else if (presenter.listType == 6) {
                text_empty.setText(R.string.classsearch_nocontent6);
            } else if (presenter.listType == -2) {
                text_empty_tip.setVisibility(View.VISIBLE);
                img_check_empty.setVisibility(View.VISIBLE);
                text_empty.setText(R.string.classchat_emptykeyword);

                // For type -2 the whole tip text becomes a link; tapping it opens the page from
                // the class_keywords_tip meta value in a web view with kid, openid, token and the
                // HTML_HOST value as parameters. LinkMovementMethod makes the span react to taps.
                SpannableString ss = new SpannableString(getString(R.string.classchat_keyword_url));
                ss.setSpan(new LinkSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String kindergartenid = presenter.checkinBean.kindergartenid;
                        String openid = PrefsHelper.getString("openid", "");
                        String accesstoken = PrefsHelper.getString("accesstoken", "");
                        String keywordstip_url = ConfigUtil.getMetaString(activity, "class_keywords_tip");
                        String htmlhost = ConfigUtil.getMetaString(activity, "HTML_HOST");
                        String add_keyword = keywordstip_url + "?kid=" + kindergartenid + "&openid=" + openid + "&token=" + accesstoken + "&host=" + htmlhost;
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("kid", kindergartenid + "");
                        params.put("openid", openid);
                        params.put("token", accesstoken);
                        params.put("host", htmlhost);
                        PublicUtils.openWebView(activity, keywordstip_url, false, true, params);
                    }
                }), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text_empty_tip.setMovementMethod(LinkMovementMethod.getInstance());
                text_empty_tip.setText(ss);
            }
        }

    }

    private void handleTimelineData(TimelineListV2ParseBean timelineListParseBean) {
        if (timelineListParseBean == null) {
            return;
        }

        // The response is stored for loadTeachersInfo, updateNickInList and handleItemManage; its
        // first checkin, when present, becomes the current class.
        presenter.timelineListV2Data = timelineListParseBean;
        AppLogger.logInfo("classCheckinmynick" + timelineListParseBean);
        if (timelineListParseBean != null &&
                timelineListParseBean.checkin != null &&
                timelineListParseBean.checkin.size() > 0) {
            presenter.checkinBean = timelineListParseBean.checkin.get(0);
        }

        // Expects presenter.checkinBean to be non-null here, set either from the response or from
        // the launching intent.
        presenter.checkinBean.unread = "0";

        int num = 0;
        if (timelineListParseBean.main != null) {
            num = timelineListParseBean.main.size();
        }

        // 是否加载更多
        if (lastListId == 0 || pageIndex == 0) {
            // Either cursor at 0 means a fresh load: the lists are cleared and auto load-more
            // stays on only for a full page, e.g. 10 rows with pageSize 10 keep it on, 6 rows turn
            // it off.
            presenter.topItems.clear();
            presenter.chatItems.clear();
            listView.setAutoLoadEnabled(num >= pageSize);
        }
        // pageIndex advances once per response, even an empty one.
        pageIndex++;

        listView.setVisibility(View.VISIBLE);

        if (num > 0) {
            // lastCreateTime takes the last row's createdatetime, or the second-last row's when
            // the last is "0" and there are at least two rows.
            presenter.lastCreateTime = timelineListParseBean.main.get(num - 1).createdatetime;
            if (timelineListParseBean.main.get(num - 1).createdatetime.equals("0") && num > 1) {
                presenter.lastCreateTime = timelineListParseBean.main.get(num - 2).createdatetime;
                AppLogger.logError("createdatetime", "createdatetime---2--->" + timelineListParseBean.main.get(num - 2).createdatetime);
            }
            // On a fresh load the window is 0 to 10; a page of 4 rows lowers the end to 4, expands
            // groups 0 to 3, and leaves the window at 10 to 14.
            if (num < expandEnd) {
                expandEnd = num;
            }
            presenter.chatItems.addAll(timelineListParseBean.main);
            for (int i = expandStart; i < expandEnd; i++) {
                listView.expandGroup(i);
            }
            expandEnd = expandEnd + 10;
            expandStart = expandStart + 10;
            adapter.notifyDataSetChanged();
        } else {
            // With no rows the container turns white and the empty view is shown instead.
            classChatContainer.setBackgroundResource(R.color.white);
            showEmptyView();
        }
        if (listView != null) {
            // The list's empty state follows whether this response had any rows.
            listView.setEmptyState(ClickUtil.isEmpty(timelineListParseBean.main));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return so rows changed by other screens or results show their new state.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void removeCurrentItem() {
        if (presenter.currentChatListBean != null) {
            // Removes by object, so the current row must be the same instance held in chatItems.
            presenter.chatItems.remove(presenter.currentChatListBean);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshList() {
        if (presenter.checkinBean != null) {
            // Resets every cursor, the expand window and lastCreateTime to their start values
            // before reloading with warnings; nothing happens without a class.
            lastListId = 0;
            loadMode = 1;
            pageIndex = 0;
            expandStart = 0;
            expandEnd = 10;
            presenter.lastCreateTime = "0";
            loadData(true);
        }
    }

    /**
     * 忽略发送请求的方法
     *
     * @param result
     * @param kindergartenID
     * @param timelineID
     */
    private void requestIgnore(boolean result, String kindergartenID, String timelineID) {
        if (presenter.listType > 0 && presenter.listType <= 5) {
            String outputType = String.valueOf(presenter.listType);
        } else if (presenter.listType == 10) {
        }
        // The request goes to presenter.requestLog with the row's current sync state and timeline
        // id.
        presenter.requestLog(result, timelineID);
    }

    /**
     * 删除 开启WebView
     */
    private void openSyncRemovePage() {
        if (presenter.checkinBean == null) {
            return;
        }
        // The removal page is built from the kinder_host meta value: /web/recipes/ for type 10,
        // /web/timeline/ otherwise, followed by the kindergarten id, with openid, token, app
        // version and remove=1 in the query.
        String sURI = ConfigUtil.getMetaString(activity, "kinder_host");
        final String openid = PrefsHelper.getString("openid", "");
        final String token = PrefsHelper.getString("accesstoken", "");
        final String version = ConfigUtil.getVersionName(activity);
        final String kindergartenid = presenter.checkinBean.kindergartenid;

        String url = "";
        if (presenter.listType == 10) { // 食谱
            url = String.format("%s/web/recipes/%s?openid=%s&token=%s&version=%s&remove=1",
                    sURI, kindergartenid, openid, token, version);
        } else {
            url = String.format("%s/web/timeline/%s?openid=%s&token=%s&version=%s&remove=1",
                    sURI, kindergartenid, openid, token, version);
        }
        PublicUtils.openWebView(activity, url, true);
    }

    private void onSyncCancel(BaseBean result) {

        int responseCode = -1;
        String responseMsg = "";

        if (result != null) {
            responseCode = result.errcode;
        }
        if (result != null) {
            responseMsg = result.errmsg;
        }

        // The current row is marked unsynced and redrawn; the toast text differs for types 10 and
        // 11.
        if (presenter.currentChatListBean != null) {
            presenter.currentChatListBean.setSync(0);
        }
        adapter.notifyDataSetChanged();

        ToastUtils.showToast(this, presenter.listType == 10 || presenter.listType == 11 ? getString(R.string.webDelSuccess) : getString(R.string.webSyncCancelSuccess));
    }

    @Override
    protected void onDestroy() {
        // The loading indicator is stopped before the activity is torn down.
        ViewStateHelper.showLoading(ivLoading, false);
        super.onDestroy();
    }

}
