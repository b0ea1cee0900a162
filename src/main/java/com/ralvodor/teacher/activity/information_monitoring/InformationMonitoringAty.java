/*
 * Shows a paged list of monitored class messages and replies for the class identified by kid, with
 * a header that summarises today's audit and hidden-message counts. processBiz builds the adapter
 * and asks for page 0. The list and status-switch requests both report to one shared callback,
 * which dispatches on the request's string resource id. applyListData then rebuilds the list and
 * header. Row, reply and manage clicks come back through onClick using view tags, and open chat,
 * quick-reply, detail or settings screens. Results from those screens arrive in onActivityResult
 * and may reload from page 0 or close this screen.
 */
package com.ralvodor.teacher.activity.information_monitoring;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.parseBean.v3.InformationMonitoringListParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.QuickReplyActivity;
import com.ralvodor.teacher.adapter.v3.InformationMonitoringAdapter;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewStateHelper;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息监控
 */
public class InformationMonitoringAty extends FrameBaseActivity {

    /**
     * Reply id passed to the quick-reply screen when the reply targets the timeline post itself
     * rather than an existing reply.
     */
    private static final String NEW_REPLY_ID = "0";

    /**
     * Help page opened from the header's help icon.
     */
    private static final String INTRO_URL = "http://wx.intro-site.example/intro/intro.html";

    private ImageView loadingView;
    private RefreshListView listView;
    private TextView titleCenterText;
    private TextView backText;
    private Button commitButton;
    private View leftButton;
    private View headView;

    /**
     * The adapter and dataList share one list instance, so every change to dataList must be
     * followed by notifyDataSetChanged.
     */
    private InformationMonitoringAdapter adapter;
    private List<InformationMonitoringListParseBean.InfomationMonitoringData> dataList;

    /**
     * Class key read from the launching intent; it is sent with every request and passed on to the
     * settings and quick-reply screens.
     */
    private String kid;
    /**
     * Zero-based page index. It is reset to 0 by pull-to-refresh and by the reloads in
     * onActivityResult, and incremented by load-more.
     */
    private int pageNo;
    /**
     * Single callback shared by the list and status requests; InspectHttpCallback tells their
     * responses apart by request id.
     */
    private HttpCallback httpCallback = new InspectHttpCallback();

    /**
     * Stays -1 until processBiz reads the intent, and openSettings does nothing while it is -1;
     * the server value later replaces it in applyListData.
     */
    private int auditOpen = -1;
    private String auditMobile;
    private String auditName;

    private TextFont tvStatusIcon;
    private TextView auditMsgValue;
    private TextView hideMsgValue;
    private TextView statusText;
    private TextView statusTipText;
    /**
     * Last statistic received; the count screen opens only once this is non-null.
     */
    private InformationMonitoringListParseBean.Statistic statistic;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_information_monitoring);
    }

    @Override
    protected void findViewById() {
        loadingView = findViewById(R.id.iv_loading);
        listView = findViewById(R.id.lv);
        // Pull-to-refresh starts off and is switched on once a response brings statistics or a
        // non-empty list.
        listView.setPullRefreshEnable(false);
        listView.setAutoLoadEnable(true);

        initTitleBar();
        initHeaderView();
    }

    private void initTitleBar() {
        commitButton = findViewById(R.id.btn_commit);
        titleCenterText = findViewById(R.id.title_bar_center_text);
        backText = findViewById(R.id.text_back);
        leftButton = findViewById(R.id.navi_bar_leftbtn);

        backText.setText(R.string.classguide1);
        titleCenterText.setText(R.string.home_oper4);
        commitButton.setText(R.string.classchat_shezhi);
        leftButton.setVisibility(View.VISIBLE);
        commitButton.setVisibility(View.VISIBLE);
        PublicUtils.bindScrollToTop(findViewById(R.id.rel_title_bar), listView);
    }

    private void initHeaderView() {
        // The header scrolls with the list, so adapter positions and dataList indexes are not
        // assumed to line up here; handlers read the row index from view tags instead.
        headView = View.inflate(this, R.layout.layout_information_monitoring_headview, null);
        auditMsgValue = headView.findViewById(R.id.tv_audit_msg_value);
        hideMsgValue = headView.findViewById(R.id.tv_hide_msg_value);
        statusText = headView.findViewById(R.id.tv_status);
        statusTipText = headView.findViewById(R.id.tv_status_tip);
        tvStatusIcon = headView.findViewById(R.id.tv_status_icon);
        tvStatusIcon.setText(String.valueOf(0));

        listView.addHeaderView(headView);
        // The header's count labels and help icon route through this activity's onClick like the
        // other clicks.
        auditMsgValue.setOnClickListener(this);
        hideMsgValue.setOnClickListener(this);
        headView.findViewById(R.id.tv_audit_msg).setOnClickListener(this);
        headView.findViewById(R.id.tv_hide_msg).setOnClickListener(this);
        headView.findViewById(R.id.tv_help_icon).setOnClickListener(this);
    }

    @Override
    protected void setListener() {
        leftButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        listView.setOnRefreshListener(new PullRefreshListener());
    }

    @Override
    protected void processBiz() {
        ViewStateHelper.showLoading(loadingView, true);

        Intent intent = getIntent();
        kid = intent.getStringExtra("kid");
        // A missing extra gives 0, which still lets openSettings run, because it only blocks -1.
        auditOpen = intent.getIntExtra("INFORMATION_MONITORING_AUDITOPEN", 0);

        dataList = new ArrayList<>();
        adapter = new InformationMonitoringAdapter(this, dataList);
        listView.setAdapter(adapter);

        // The first load shows the full-screen loading image rather than a request dialog;
        // onListLoaded or onListLoadFailed hides it.
        loadList(false);
    }

    @Override
    public void refresh(Object... args) {

    }

    @Override
    public void onClick(View v) {
        // Row-level ids are bound by the adapter, which stores the row index (or, for replies, the
        // reply objects) in view tags that these branches read back.
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                EventTracker.getInstance().trackInformation(this, 0);
                finish();
                break;
            case R.id.btn_commit:
                openSettings();
                break;
            case R.id.imgUserIcon:
            case R.id.textUserName:
                openUserDetail(v);
                break;
            case R.id.timeline_item:
                openTimelineDetail((int) v.getTag());
                break;
            case R.id.text_chatlist2_content:
                handleReplyClick(v);
                break;
            case R.id.btn_manager:
                showItemActions((int) v.getTag());
                break;
            case R.id.tv_hide_msg:
            case R.id.tv_hide_msg_value:
            case R.id.tv_audit_msg:
            case R.id.tv_audit_msg_value:
                // The count screen opens only when monitoring is on (auditOpen 1) and statistics
                // have arrived, but the click is tracked in every case.
                if (statistic != null && auditOpen == 1) {
                    Intent intent = new Intent(this, InformationMonitoringCountAty.class);
                    intent.putExtra("statistic", statistic);
                    ActivityLauncher.startActivity(this, intent);
                }
                EventTracker.getInstance().trackInformation(this, 1);
                break;
            case R.id.tv_help_icon:
                openHelpPage();
                break;
            default:
                break;
        }
    }

    private void openHelpPage() {
        PublicUtils.openUrlWithParams(this, INTRO_URL);
    }

    /**
     * Indexes dataList directly, so position must be a dataList index, not a list-view position
     * that counts the header.
     */
    public InformationMonitoringListParseBean.Timeline getTimeline(int position) {
        return dataList.get(position).timeline;
    }

    private void openUserDetail(View v) {
        int position = (int) v.getTag();
        InformationMonitoringListParseBean.Timeline timeline = getTimeline(position);
        // Rows with no timeline are reply rows, so the user fields come from the reply instead. In
        // both cases memberid doubles as the chat's imid.
        if (timeline != null) {
            openPersonChat(timeline.checkinid, timeline.memberid, timeline.nick, timeline.memberid);
        } else {
            InformationMonitoringListParseBean.Reply reply = dataList.get(position).reply;
            openPersonChat(reply.checkinid, reply.memberid, reply.nick, reply.memberid);
        }
    }

    /**
     * Reply and row from the last reply-text click, kept in fields so the reply-options dialog can
     * read them when an item is picked.
     */
    private InformationMonitoringListParseBean.InfomationMonitoringData tagData;
    private InformationMonitoringListParseBean.ReplyList selectedReply;
    private void handleReplyClick(View v) {
        selectedReply = (InformationMonitoringListParseBean.ReplyList) v.getTag(R.id.text_chatlist2_content);
        tagData = (InformationMonitoringListParseBean.InfomationMonitoringData) v.getTag(R.layout.class_chat_list_reply_item);
        // Tag value -1 means the reply text itself was tapped, 1 the replier's name and 2 the
        // quoted member's name.
        int replyType = (int) v.getTag(R.id.text_chatlist_reply);
        switch (replyType) {
            case -1:
                // If the reply text holds an http URL, the user picks between replying and opening
                // the link; otherwise the quick-reply screen opens directly.
                replyContent = StringUtils.extractHttpUrl(selectedReply.content);
                if (replyContent == null) {
                    if (selectedReply != null) {
                        openQuickReply(selectedReply.replyid, selectedReply.timelineid, selectedReply.nick, selectedReply.checkinid);
                    }
                } else {
                    showReplyOptions();
                }
                break;
            case 1:
                //回复
                openPersonChat(selectedReply.checkinid, selectedReply.memberid, selectedReply.nick, selectedReply.memberid);
                break;
            case 2:
                //@了
                openPersonChat(selectedReply.checkinid, selectedReply.quotememberid, selectedReply.quotename, selectedReply.memberid);
                break;
            default:
                break;
        }
    }

    private BottomMenuDialog replyOptionDialog;
    private String replyContent;
    private void showReplyOptions() {
        // Built once and reused. Its listener reads selectedReply and replyContent at tap time, so
        // it always acts on the most recent reply click.
        if (replyOptionDialog == null) {
            replyOptionDialog = new BottomMenuDialog(this);
            ArrayList<String> items = new ArrayList<String>(2);
            items.add(getString(R.string.reply));
            items.add(getString(R.string.webview_openurl));
            replyOptionDialog.setItems(items);
            replyOptionDialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    switch (position) {
                        case 0:
                            if (selectedReply != null) {
                                openQuickReply(selectedReply.replyid, selectedReply.timelineid, selectedReply.nick, selectedReply.checkinid);
                            }
                            break;
                        case 1:
                            // replyContent holds the URL extracted on the last click; the empty
                            // check keeps a blank link from being opened.
                            if (!TextUtils.isEmpty(replyContent)) {
                                PublicUtils.openUrlWithParams(InformationMonitoringAty.this, replyContent);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

            addDialog(replyOptionDialog);
        }

        replyOptionDialog.show();
    }

    private void openPersonChat(String checkinid, String memberid, String nick, String imid) {
        // Without a member id no screen is opened. The id is also parsed to a long for the bundle
        // extra.
        if (!TextUtils.isEmpty(memberid)) {
            Intent intent = new Intent();
            intent.putExtra("checkinid", checkinid);
            intent.putExtra("targetid", memberid);
            intent.putExtra("showName", nick);
            intent.putExtra("intent_imid", imid);

            Bundle bundle = new Bundle();
            bundle.putString("INTENT_USER_NAME", nick);
            bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(memberid));
            intent.putExtras(bundle);

            // The router fills in the intent's target before it is launched on the next line.
            VersionRouter.routeToUserInfo(this, intent);
            ActivityLauncher.startActivity(this, intent);

        }
    }

    private void openQuickReply(String replyid, String timelineid, String nick, String checkinid) {
        // All three child screens (quick reply, settings, timeline detail) use request code 888,
        // so onActivityResult goes by resultCode only.
        overridePendingTransition(R.anim.switch_bottom_in, R.anim.switch_bottom_out);
        Intent intent = new Intent(this, QuickReplyActivity.class);
        intent.putExtra("kid", kid);
        intent.putExtra("replyid", replyid);
        intent.putExtra("nick", nick);
        intent.putExtra("timelineid", timelineid);
        //是否打开信息过滤
        intent.putExtra("INFORMATIONMONITORING", true);
        intent.putExtra("checkinid", checkinid);
        startActivityForResult(intent, 888);
    }

    private void openSettings() {
        // The settings screen receives the current audit state and contact so it can show and edit
        // them; its result code drives onActivityResult.
        if (auditOpen != -1) {
            Intent intent = new Intent(this, InformationMonitoringSettingAty.class);
            intent.putExtra("kid", kid);
            intent.putExtra("auditOpen", auditOpen);
            intent.putExtra("auditName", auditName);
            intent.putExtra("auditMobile", auditMobile);
            startActivityForResult(intent, 888);
        }
    }

    private void openTimelineDetail(int position) {
        InformationMonitoringListParseBean.Timeline timeline = getTimeline(position);
        Intent intent = new Intent(this, ClassChatDetailActivity.class);
        CheckinClassBean bean = new CheckinClassBean();
        // Reply rows have no timeline, so the detail screen is keyed by the parent timeline that
        // the reply carries.
        if (timeline != null) {
            bean.checkinid = timeline.checkinid;
            bean.timelineid = timeline.timelineid;
        } else {
            bean.checkinid = dataList.get(position).reply.checkinid;
            bean.timelineid = dataList.get(position).reply.timelineid;
        }
        intent.putExtra("classInfo", bean);
        startActivityForResult(intent, 888);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked because every screen launched from here uses 888.
        super.onActivityResult(requestCode, resultCode, data);
        // Result 999 reloads only when result data is present, and 5001 always reloads. Both
        // reset pageNo to 0 before reloading. Result 5002 sets auditOpen to 3 and
        // closes this screen.
        if (resultCode == 999 && data != null) {
            pageNo = 0;
            loadList(false);
        } else if (resultCode == 5001) {
            pageNo = 0;
            loadList(false);
        } else if (resultCode == 5002) {
            auditOpen = 3;
            finish();
        }
    }

    /**
     * Menu for a row's manage button. It is created once; later opens clear dialogItems and
     * rebuild it for the selected row.
     */
    BottomMenuDialog actionDialog;
    private ArrayList<String> dialogItems;
    private InformationMonitoringListParseBean.InfomationMonitoringData selectedData;
    private void showItemActions(int position) {
        selectedData = dataList.get(position);
        if (selectedData != null) {
            if (actionDialog == null) {
                actionDialog = new BottomMenuDialog(this);
                dialogItems = new ArrayList<>();
                actionDialog.setItems(dialogItems);

                actionDialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Index 0 is always the hide or unhide toggle. The call entry is optional,
                        // so the remaining entries are matched by their text rather than by index.
                        switch (position) {
                            case 0:
                                if (selectedData.timeline != null) {
                                    timelineStatus = selectedData.timeline.status;
                                    timelineId = selectedData.timeline.timelineid;
                                } else if (selectedData.reply != null) {
                                    timelineStatus = selectedData.reply.status;
                                    timelineId = selectedData.reply.timelineid;
                                } else {
                                    return;
                                }
                                // Toggle target: a visible item (status 1) goes to 3 and any other
                                // status goes to 1. For example, status 1 gives target 3, which
                                // shows the shield confirmation.
                                targetStatus = timelineStatus == 1 ? 3 : 1;

                                showStatusDialog();
                                break;
                            case -1:
                                break;
                            default:
                                String item = dialogItems.get(position);
                                // An entry starting with this prefix is the call entry built from
                                // calls.get(0), so the number dialled is that first contact's.
                                if (item.startsWith("打电话")) {
                                    PublicUtils.callPhone(InformationMonitoringAty.this, selectedData.calls.get(0).mobile);
                                    UmengUtils.onEvent(InformationMonitoringAty.this, getString(R.string.event_information_monitoring_timeline_call_count));
                                } else if (TextUtils.equals(getString(R.string.information_btn_reply), item)) {
                                    if (selectedData.timeline != null) {
                                        // Replying on a timeline row starts a new reply
                                        // (NEW_REPLY_ID); on a reply row it answers that reply's
                                        // id.
                                        openQuickReply(NEW_REPLY_ID, selectedData.timeline.timelineid, selectedData.timeline.nick, selectedData.timeline.checkinid);
                                    } else {
                                        openQuickReply(selectedData.reply.replyid, selectedData.reply.timelineid, selectedData.reply.nick, selectedData.reply.checkinid);
                                    }
                                }
                                break;
                        }
                    }
                });
                addDialog(actionDialog);
            } else {
                dialogItems.clear();
            }

            // The toggle label follows the current status: status 1 offers hiding, any other value
            // offers cancelling the hide.
            int status = selectedData.reply != null ? selectedData.reply.status : selectedData.timeline.status;
            dialogItems.add(status == 1 ? getString(R.string.information_hide) : getString(R.string.information_hide_cancel));
            if (selectedData.calls != null && !selectedData.calls.isEmpty()) {
                // The call entry appears only when the row has at least one call contact, so the
                // list holds two or three entries.
                dialogItems.add(getString(R.string.information_btn_call, selectedData.calls.get(0).nick));
            }
            dialogItems.add(getString(R.string.information_btn_reply));

            actionDialog.show();
        }
    }

    private DialogConfirmBean confirmBean;
    private void showStatusDialog() {
        // Built once. Button index 1 confirms and switches the state of whichever row is in
        // selectedData at that moment.
        if (confirmBean == null) {
            confirmBean = new DialogConfirmBean();
            confirmBean.mOnClickBtn = new DialogBtnClickListener() {
                @Override
                public void onItemClick3(View v, int i) {
                    switch (i) {
                        case 1:
                            switchAuditState(selectedData.id);
                            break;
                    }
                }
            };
        }
        // The shield title is formatted with the first call contact's nick, or an empty string
        // when the row has no call contacts.
        String callNick = selectedData.calls != null && !selectedData.calls.isEmpty() ? selectedData.calls.get(0).nick : "";
        // Target 1 means the item will be shown again, so the plain open title is used; otherwise
        // the shield title with the contact's nick.
        String title = targetStatus == 1 ? getString(R.string.information_open_dialog_title) : getString(R.string.information_shield_dialog_title, callNick);
        confirmBean.mContent = title;
        showDialogConfirm(confirmBean);
    }

    private void switchAuditState(String id) {
        RequestParams params = new RequestParams();
        params.setActivityShowLoading(null, false);
        // Sends open=1 only when the target status is 1. For example, target 3 sends open=0.
        params.addParam("open", (targetStatus == 1 ? 1 : 0) + "");
        params.addParam("kid", kid);
        params.addParam("id", id);
        HttpClient.getInstance().request(R.string.teacher_inspect_open, params, httpCallback);

        // Counted when the request is sent, before the server has replied.
        UmengUtils.onEvent(this, getString(R.string.event_information_monitoring_timeline_open_count));
    }

    private void loadList(boolean hasDialog) {
        RequestParams params = new RequestParams();
        // hasDialog is true only for load-more, so a paging request shows a loading dialog while
        // the first load and refreshes do not.
        params.setActivityShowLoading(null, hasDialog);
        params.addParam("pageNo", "" + pageNo);
        params.addParam("kid", kid);

        HttpClient.getInstance().request(R.string.teacher_inspect_list, params, httpCallback);
    }

    /**
     * Set in the action-menu handler before the confirm dialog. targetStatus is later used for the
     * request parameter and applied locally on success.
     */
    private int timelineStatus;
    private int targetStatus;
    private String timelineId;

    private void onListLoadFailed() {
        ViewStateHelper.showLoading(loadingView, false);
        finishRefreshing();
    }

    /**
     * The loading image is hidden for any parsed response, including an error code; the list
     * changes only when errcode is 0.
     */
    private void onListLoaded(String data) {
        finishRefreshing();
        InformationMonitoringListParseBean bean = GsonUtil.fromJson(data, InformationMonitoringListParseBean.class);
        if (bean != null) {
            if (bean.errcode == 0) {

                applyListData(bean);

            }
            ViewStateHelper.showLoading(loadingView, false);
        }
    }

    private void onStatusChanged(String data) {
        BasisBean bean = GsonUtil.fromJson(data, BasisBean.class);
        // On success the row's status is updated in place rather than reloaded. This relies on
        // selectedData still being the row that was toggled.
        if (bean != null && bean.errcode == 0) {
            if (selectedData.timeline != null) {
                selectedData.timeline.status = targetStatus;
            } else {
                selectedData.reply.status = targetStatus;
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void finishRefreshing() {
        // Stops the refresh and load-more indicators one second (1000 ms) after a response, not
        // immediately.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }, 1000);
    }

    private void applyListData(InformationMonitoringListParseBean bean) {
        auditOpen = bean.auditOpen;
        // With auditOpen 0 nothing else in the response is applied. Statistics are applied for any
        // other value, but the list only when it is 1.
        if (auditOpen != 0) {
            auditMobile = bean.auditMobile;
            auditName = bean.auditName;

            updateStatistic(bean);

            if (auditOpen == 1 && bean.data != null) {
                // Page 0 replaces the list and later pages append to it, so a refresh after paging
                // starts from an empty list.
                if (pageNo == 0) {
                    dataList.clear();
                }
                dataList.addAll(bean.data);

                int size = bean.data.size();
                // The tip shows only when the list is still empty after merging, which can only
                // happen on page 0 with no data.
                if (dataList.size() == 0) {
                    statusTipText.setVisibility(View.VISIBLE);
                    statusTipText.setText(R.string.information_status_tip_no_data);
                } else {
                    statusTipText.setVisibility(View.GONE);

                    listView.setPullRefreshEnable(true);
                    // Load-more is enabled only when this page returned more than 10 items. For
                    // example, 11 items enables it and 10 disables it.
                    if (size > 10) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void updateStatistic(InformationMonitoringListParseBean bean) {
        // Receiving statistics also enables pull-to-refresh, even when the list itself stays
        // empty.
        if (bean != null && bean.statistic != null) {
            listView.setPullRefreshEnable(true);
            statistic = bean.statistic;
            hideMsgValue.setText(bean.statistic.hide_today);
            auditMsgValue.setText(bean.statistic.audit_today);
        }
    }

    private class PullRefreshListener implements RefreshListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            // A refresh starts again from page 0, and applyListData then clears the old rows.
            pageNo = 0;
            loadList(false);
        }

        @Override
        public void onLoadMore() {
            // pageNo is advanced before the request and is not rolled back if the load fails.
            pageNo++;
            loadList(true);
        }
    }

    private class InspectHttpCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int method, String data) {
            // The superclass handles the response first, then the request's string id selects the
            // handler.
            super.onSuccess(method, data);
            switch (method) {
                case R.string.teacher_inspect_list:
                    onListLoaded(data);
                    break;
                case R.string.teacher_inspect_open:
                    onStatusChanged(data);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int method, Throwable error) {
            super.onFailure(method, error);
            // Only list failures are handled, to hide the loading image and stop the indicators; a
            // failed status switch leaves the row unchanged.
            switch (method) {
                case R.string.teacher_inspect_list:
                    onListLoadFailed();
                    break;
            }
        }


    }

}
