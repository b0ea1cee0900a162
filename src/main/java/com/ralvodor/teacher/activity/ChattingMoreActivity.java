/*
 * Settings screen for a single chat partner, identified by the user id, the chat-SDK user name and
 * the chat type that processBiz reads from the launching intent. Each button is handled in
 * onClick: opening the partner's profile, clearing the local conversation after confirmation,
 * reporting the user with a reason picked from a bottom menu, and blacklisting. Blacklisting runs
 * in stages. The SDK call runs on a worker thread and its outcome comes back through the handler
 * on the main thread, which sends the server request. The shared ActionResponseListener then
 * clears the conversation, updates the local contact table and closes the screen.
 */
package com.ralvodor.teacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天详情
 */
public class ChattingMoreActivity extends FrameBaseActivity {

    /**
     * 返回
     */
    private View backButton;

    /**
     * 标题
     */
    private TextView titleText;

    /**
     * 查看资料
     */
    private View seeButton;

    private View clearButton;
    /**
     * Server-side user id of the chat partner; it is sent as targetid in report and contact
     * requests and is the key into the local contact table.
     */
    private String targetId;
    /**
     * Chat-SDK user name of the partner; the blacklist call, the blacklist check and conversation
     * clearing all address the partner by this value rather than by targetId.
     */
    private String hxUserName;
    private String chatType;
    private View shortcutButton;
    private DialogConfirmBean clearDialogBean;
    private DialogConfirmBean blackDialogBean;
    private View reportButton;
    private BottomMenuDialog reportDialog;
    /**
     * Message codes that the blacklist worker thread posts to handler; handleMessage compares
     * against them, so the two values must stay distinct.
     */
    private final int blackSuccessWhat = 2001;
    private final int blackFailWhat = 2002;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case blackSuccessWhat:
                    // The SDK blacklist succeeded, so the relation is now recorded on the server
                    // with type "2"; the final toast, table update and finish happen when that
                    // request answers.
                    addContact(targetId, "2");
                    break;
                case blackFailWhat:
                    ToastUtils.showCenterToast(getApplicationContext(), getString(R.string.heimingdan_fail));
                    break;
                default:
                    break;
            }
        }
    };
    private AlertDialog alertDialog;
    private View blackButton;
    private MemberInfoParseBean memberInfo;
    /**
     * Type of the most recent contact request, written by addContact before it sends. The
     * teacher_useradd branch of the response listener reads it to decide which follow-up to run.
     */
    private String actionType;
    /**
     * One listener instance serves both the report and the contact requests; onSuccess tells them
     * apart by the action id, which is the same string resource id used to start the request.
     */
    private HttpCallback httpListener;

    {
        httpListener = new ActionResponseListener();
    }

    /**
     * Handles only successful replies: a reply that cannot be parsed into a BaseBean is dropped
     * without a message, and a non-zero errcode is shown through HttpErrorHandler.
     */
    private class ActionResponseListener extends HttpCallback2 {

        @Override
        public void onSuccess(int actionId, String result) {

            switch (actionId) {
                case R.string.teacher_userreport:
                    handleReportResult(result);
                    break;
                case R.string.teacher_useradd:
                    BaseBean bean = GsonUtil.fromJson(result, BaseBean.class);
                    if (bean != null) {
                        if (bean.errcode == 0) {
                            // Type "1" marks the partner as a contact in the local table and keeps
                            // this screen open.
                            if ("1".equals(actionType)) {
                                updateLocalContact(1);
                                ToastUtils.showCenterToast(getApplicationContext(), getString(R.string.homeshow_addtype1));
                            } else if ("2".equals(actionType)) {
                                // Type "2" completes blacklisting: local history is cleared, the
                                // local record is flagged with 2 and the screen closes.
                                clearConversation2();
                                ToastUtils.showCenterToast(getApplicationContext(), getString(R.string.heimingdan_success));
                                updateLocalContact(2);
                                finish();
                            }
                        } else {
                            HttpErrorHandler.showErrorToast(getApplicationContext(), bean.errcode, bean.errmsg);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                exitPage();
                break;
            case R.id.text_see:// 查看资料
                // Without a partner id there is no profile to open, so the tap does nothing.
                if (!TextUtils.isEmpty(targetId)) {
                    Intent intent = new Intent();
                    intent.putExtra("targetid", targetId);
                    intent.putExtra("intent_imid", hxUserName);
                    intent.putExtra("intent_mtype", chatType);
                    Bundle b = new Bundle();
                    b.putString("INTENT_USER_NAME", "");
                    // A non-numeric id parses to 0 rather than throwing.
                    b.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(targetId, 0));
                    intent.putExtras(b);
                    // The intent goes to VersionRouter first and is launched only afterwards, so
                    // whatever the router puts on it is in place when ActivityLauncher starts it.
                    VersionRouter.routeToUserInfo(this, intent);

                    ActivityLauncher.startActivity(this, intent);
                    // Tracking code 3 is for the profile tap; clearing uses 4 and the blacklist
                    // dialog 5.
                    EventTracker.getInstance().trackChatDetail(this, 3);
                }
                break;

            case R.id.text_clear:// 清空聊天记录
                confirmClearHistory();
                break;

            case R.id.text_black:// 加入黑名单
                // The dialog bean and its listener are created on the first tap and reused on
                // later taps.
                if (blackDialogBean == null) {
                    blackDialogBean = new DialogConfirmBean();
                    blackDialogBean.mContent = getString(R.string.homeshow_lahei_msg);
                    blackDialogBean.mOnClickBtn = new DialogBtnClickListener() {
                        @Override
                        public void onItemClick3(View view, int direction) {
                            switch (direction) {
                                // Direction 1 is the confirming button; any other direction does
                                // nothing here.
                                case 1:{
                                    // With no chat-server connection the SDK call cannot be made,
                                    // so the failure message is posted at once and the same toast
                                    // as a failed SDK call appears.
                                    if (ChatHelper.ensureConnected(ChattingMoreActivity.this)) {
                                        // A partner already on the SDK blacklist gets a toast and
                                        // no second request.
                                        if (ChatHelper.isBlacklisted(hxUserName)) {
                                            ToastUtils.showToastRes(ChattingMoreActivity.this, R.string.bl_cannot_add_black);
                                        } else {
                                            addToBlacklist();
                                            // The analytics event carries the partner id as JSON;
                                            // a JSONException only prints a trace and does not
                                            // stop the blacklist thread already started.
                                            try {
                                                JSONObject obj = new JSONObject();
                                                obj.put("target_id", targetId);
                                                UmengUtils.onEvent(ChattingMoreActivity.this,
                                                        getString(R.string.event_chat_more_block), obj);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    } else {
                                        if (handler != null) {
                                            handler.sendEmptyMessage(blackFailWhat);
                                        }
                                    }
                                    break;
                                }
                                default:
                            }
                        }
                    };
                }
                // The dialog opens on every tap, and tracking code 5 is recorded as it opens,
                // whether or not the user confirms.
                showDialogConfirm(blackDialogBean);
                EventTracker.getInstance().trackChatDetail(this, 5);
                break;

            case R.id.text_user_jubao:// 用户举报
                showReportDialog();
                break;

            default:
                break;
        }

    }

    /**
     * The five report reasons are built once and the menu is registered with addDialog; later taps
     * only show it again.
     */
    protected void showReportDialog() {
        if (reportDialog == null) {
            reportDialog = new BottomMenuDialog(this);
            ArrayList<String> list = new ArrayList<String>(5);
            list.add(getString(R.string.usershow_jubao_1_tip));
            list.add(getString(R.string.usershow_jubao_2_tip));
            list.add(getString(R.string.usershow_jubao_3_tip));
            list.add(getString(R.string.usershow_jubao_4_tip));
            list.add(getString(R.string.usershow_jubao_5_tip));
            reportDialog.setItems(list);
            reportDialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    // Menu positions start at 0 while server reasons start at 1: tapping the third
                    // entry gives pos 2 and sends reason 3. A position of -1 sends nothing.
                    if (pos != -1) {
                        sendReport(pos + 1);
                    }
                }
            });
            addDialog(reportDialog);
        }
        reportDialog.show();
    }

    /**
     * Posts the report for the current partner; httpListener passes the reply to
     * handleReportResult.
     */
    private void sendReport(int pos) {
        RequestParams params = new RequestParams();
        params.addParam("targetid", targetId);
        params.addParamValue("reason", Integer.valueOf(pos));
        HttpClient.getInstance().request(R.string.teacher_userreport, params, httpListener);
    }

    /**
     * The SDK call runs on its own thread and reports back only as a message on handler, so no UI
     * work happens on the worker.
     */
    private void addToBlacklist() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    //调用sdk的添加到黑名单方法
                    EMContactManager.getInstance().addUserToBlackList(hxUserName, true);
                    handler.sendEmptyMessage(blackSuccessWhat);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    // An SDK exception posts blackFailWhat, which shows the failure toast on the
                    // main thread.
                    handler.sendEmptyMessage(blackFailWhat);

                }
            }
        }).start();

    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_chattingmore);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        seeButton = findViewById(R.id.text_see);
        blackButton = findViewById(R.id.text_black);
        clearButton = findViewById(R.id.text_clear);
        shortcutButton = findViewById(R.id.text_shortcut);
        reportButton = findViewById(R.id.text_user_jubao);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        seeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        shortcutButton.setOnClickListener(this);
        blackButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.more);
        // Every button action depends on targetId or hxUserName, so these extras have to be read
        // before any tap.
        targetId = getIntent().getStringExtra("targetid");// 聊天人员的用户ID
        hxUserName = getIntent().getStringExtra("hxUsername");
        chatType = getIntent().getStringExtra("intent_mtype");
        // Optional profile data, used only to fill nick, photo and phone when the local contact
        // record is written; it may be absent.
        memberInfo = (MemberInfoParseBean) getIntent().getParcelableExtra("MemberInfoParseBean");
        AppLogger.logDebug(getClass().getSimpleName(), "targetid=" + targetId + ",mttype=" + chatType
                + ",hxUsername=" + hxUserName);
    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    private void exitPage() {
        finish();
    }

    /**
     * Shows a success toast for errcode 0 and the server error otherwise; a reply that cannot be
     * parsed shows nothing.
     */
    private void handleReportResult(String result) {
        BaseBean bean = GsonUtil.fromJson(result, BaseBean.class);
        if (bean != null) {
            if (bean.errcode == 0) {
                ToastUtils.showCenterToast(this, getString(R.string.usershow_jubao_success));
            } else {
                HttpErrorHandler.showErrorToast(this, bean.errcode, bean.errmsg);
            }
        }
    }

    /**
     * 请求添加人物关系
     */
    private void addContact(String targetid, String atype) {
        this.actionType = atype;
        // An empty id stops the request with a toast, but actionType has already been updated.
        if (TextUtils.isEmpty(targetid)) {
            ToastUtils.showToastRes(this, R.string.user_not_exit);
        } else {
            RequestParams params = new RequestParams();
            params.addParam("targetid", targetid);
            params.addParam("type", atype);
            // Ties a loading indicator to this activity while the request runs.
            params.setActivityShowLoading(this, true);
            HttpClient.getInstance().request(R.string.teacher_useradd, params, httpListener);
        }
    }

    /**
     * Writes the partner's contact flag into the local chat-user table; the listener passes 1
     * after a type "1" request and 2 after a blacklist.
     */
    private void updateLocalContact(int isContact) {
        ChatUserTable userDb = ChatHelper.getUserDb(this);
        if (userDb != null) {
            ChatUser user = userDb.findUserByUserId(targetId);
            if (user == null) {
                // 现在本地没有人员关系，需要添加并保存到本地
                user = new ChatUser();
                if (memberInfo != null && memberInfo.data != null) {
                    // The note is preferred as nickname and the name is used only when the note is
                    // empty: note "" with name "A" gives nick "A".
                    user.setNick(TextUtils.isEmpty(memberInfo.data.note) ? memberInfo.data.name : memberInfo.data.note);
                    user.setPhoto(memberInfo.data.photo);
                    user.setPhoneNum(memberInfo.data.mobile);
                }
                user.setUserId(targetId);
                user.setHuanxinId(hxUserName);
                user.setIsConttacts(isContact);
                // A new record is inserted in full with saveUser, while an existing one goes
                // through updateContactFlag instead.
                userDb.saveUser(user);
            } else {
                // 在本地库中有人员关系，需要更新人员关系
                if (memberInfo != null && memberInfo.data != null) {
                    user.setNick(TextUtils.isEmpty(memberInfo.data.note) ? memberInfo.data.name : memberInfo.data.note);
                    user.setPhoto(memberInfo.data.photo);
                    user.setPhoneNum(memberInfo.data.mobile);
                }
                user.setHuanxinId(hxUserName);
                user.setIsConttacts(isContact);

                userDb.updateContactFlag(user);
            }
            // Listeners of ChatContactEvent learn that the contact table changed; nothing is
            // posted when the table is unavailable.
            EventBus.post(new ChatContactEvent());
        }
    }

    /**
     * Removes the partner's conversation from the SDK's local store; any exception is only logged,
     * so callers go on with their toasts and finish.
     */
    private void clearConversation2() {
        try {
            EMChatManager.getInstance().clearConversation(hxUserName); // 清空本地聊天记录
        } catch (Exception e) {
            AppLogger.logInfo("", e);
        }
    }

    /**
     * 确认对话框
     */
    private void confirmClearHistory() {

        // Built once on first use, like the blacklist dialog.
        if (clearDialogBean == null) {
            clearDialogBean = new DialogConfirmBean();
            clearDialogBean.mContent = getString(R.string.chattingmore_clear_msg);

            clearDialogBean.mOnClickBtn = new DialogBtnClickListener() {

                @Override
                public void onItemClick3(View view, int direction) {
                    switch (direction) {
                        // On confirmation the activity clears history, notifies contact listeners
                        // and sets result code 5001. The screen that opened this one can therefore
                        // learn, once this one finishes, that the history was cleared.
                        case 1: {
                            EventTracker.getInstance().trackChatDetail(ChattingMoreActivity.this, 4);
                            clearConversation2();
                            EventBus.post(new ChatContactEvent());
                            setResult(5001);
                            ToastUtils.showCenterToast(ChattingMoreActivity.this,"已清空聊天记录");
                            UmengUtils.onEvent(ChattingMoreActivity.this,
                                    getString(R.string.event_chat_more_clean_history));
                            break;
                        }
                    }
                }
            };
        }
        showDialogConfirm(clearDialogBean);

    }
}
