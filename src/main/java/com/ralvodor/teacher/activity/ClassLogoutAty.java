/*
 * Lets a teacher leave the current class after a confirmation dialog. A click on the logout button
 * runs confirmLogout, which either shows a notice to managers or shows a confirm dialog whose text
 * depends on the outbox count, stored in pendingCount. Confirming sends the logout request with
 * the stored checkinid. LogoutResponseHandler then uses that same pendingCount to purge the
 * class's queued posts from preferences, posts class-change and logout events, and closes the
 * screen. pendingCount must therefore be read in confirmLogout before the request is sent.
 */
package com.ralvodor.teacher.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.ClassChangeEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.LogoutEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.publish.PublishParser;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 切换班级
 *
 */
public class ClassLogoutAty extends FrameBaseActivity {


    private View navLeftButton;
    private Button logoutButton;
    private String managerFlag;
    private Dialog confirmDialog;
    /**
     * Outbox size read from PUBLISH_COUNT_KEY when the dialog opens; the success handler later
     * scans exactly this many stored entries.
     */
    private int pendingCount;
    /**
     * Built on the first non-manager confirm and reused after that; only its content text changes
     * between shows.
     */
    private DialogConfirmBean confirmBean;
    private String pendingCheckinId;
    private HttpCallback httpCallback = new LogoutResponseHandler();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.btnClassLogout:
                confirmLogout();
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.class_logout_aty);
        TextView viewCenterText = (TextView) findViewById(R.id.title_bar_center_text);
        viewCenterText.setText(R.string.more_exit);
    }

    @Override
    protected void findViewById() {
        navLeftButton = findViewById(R.id.navi_bar_leftbtn);
        logoutButton = (Button) findViewById(R.id.btnClassLogout);
    }

    @Override
    protected void setListener() {
        navLeftButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        navLeftButton.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        managerFlag = intent.getStringExtra("is_manager");
    }

    @Override
    public void refresh(Object... param) {
    }

    private void confirmLogout() {
        // A manager flag of "1" only shows an information dialog with a single confirm button, and
        // this branch sends no logout request.
        if (!TextUtils.isEmpty(managerFlag) && managerFlag.equals("1")) {
            DialogUtil.createButtonDialog(this, getString(R.string.class_logout_ismanager_show), "", 0, null, null, getString(R.string.btn_sure), null, 6);
        } else {
            pendingCount = PrefsHelper.getInt(AppConstants.PUBLISH_COUNT_KEY, 0);
            String string;
            // A non-zero outbox count switches the dialog text to warn that queued content exists
            // for the class.
            if (pendingCount > 0) {
                string = getString(R.string.outbox_hasdata_classlogout);
            } else {
                string = getString(R.string.class_logout_teacher_show);
            }

            if (confirmBean == null) {
                confirmBean = new DialogConfirmBean();
                confirmBean.mOnClickBtn = new DialogBtnClickListener() {

                    @Override
                    public void onItemClick3(View v, int num) {
                        // Only button number 1 sends the logout request; any other number does
                        // nothing here.
                        switch (num) {
                            case 1:
                                RequestParams params = new RequestParams();
                                // The checkinid is read from preferences at click time, and the
                                // success handler reads the same key again to find which outbox
                                // entries to drop.
                                params.addParam("checkinid", PrefsHelper.getString("checkinid", ""));
                                HttpClient.getInstance().request(R.string.teacher_checkin_class_logout, params,
                                        httpCallback);
                                break;
                            default:
                                break;
                        }
                    }
                };
            }
            confirmBean.mContent = string;
            showDialogConfirm(confirmBean);
        }
    }

    // 取消该班级在发件箱中的待发布内容，并重写发件箱数量
    private void removeCheckinPublishes(String checkinId, int count) {
        Gson gson = new Gson();
        ArrayList<ChatdetailPublish> chatDetailPublishes = new ArrayList<>();
        ChatdetailPublish chatdetailPublish;
        // Outbox entries are stored under PUBLISH_ITEM_KEY_PREFIX plus a 1-based index up to
        // count, and entries that fail to parse are left out of the rebuilt list. Each entry for
        // checkinId is announced by a local cancel broadcast that carries the entry, with popToast
        // false.
        for (int i = 1; i <= count; i++) {
            chatdetailPublish = PublishParser.parse(PrefsHelper.getString(AppConstants.PUBLISH_ITEM_KEY_PREFIX + i, ""));
            if (chatdetailPublish != null && checkinId.equals(chatdetailPublish.checkinid)) {
                chatDetailPublishes.remove(chatdetailPublish);
                Intent intent = new Intent().setAction("android.ralvodor.publishdetail.cancel");
                intent.putExtra("popToast", false);
                intent.putExtra("chatdetailPublish", chatdetailPublish);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else if (chatdetailPublish != null) {
                chatDetailPublishes.add(chatdetailPublish);
            }
        }
        // Survivors are renumbered from 1. For example, with a count of 3 where entries 1 and 3
        // belong to checkinId, the count becomes 1 and entry 1 holds the former entry 2. Keys
        // above the new count are not rewritten here.
        PrefsHelper.putIntSync(AppConstants.PUBLISH_COUNT_KEY, chatDetailPublishes.size());
        for (int j = 1; j <= chatDetailPublishes.size(); j++) {
            String json = gson.toJson(chatDetailPublishes.get(j - 1));
            PrefsHelper.putStringSync(AppConstants.PUBLISH_ITEM_KEY_PREFIX + j, json);
        }

    }

    /**
     * Handles only the logout request flag; a null parse result leaves the screen open and shows
     * no message.
     */
    private class LogoutResponseHandler extends HttpCallback2 {
        @Override
        public void onSuccess(int flag, String json) {
            switch (flag) {
                case R.string.teacher_checkin_class_logout:
                    BaseBean baseBean1 = GsonUtil.fromJson(json, BaseBean.class);
                    if (baseBean1 != null) {
                        // errcode 0 means success: the outbox is purged, ClassChangeEvent with 999
                        // and then LogoutEvent are posted, and the screen finishes. Any other code
                        // shows the server's errmsg as a toast and keeps the screen open.
                        if (baseBean1.errcode == 0) {
                            removeCheckinPublishes(PrefsHelper.getString("checkinid", ""), pendingCount);
                            EventBus.post(new ClassChangeEvent(999));
                            EventBus.post(new LogoutEvent());
                            finish();
                        } else {
                            HttpErrorHandler.showErrorToast(getApplication(),
                                    baseBean1.errcode, baseBean1.errmsg);
                        }
                    }
                    break;
            }
        }
    }
}
