/*
 * Drives the new-message notification settings screen by keeping three boolean flags (class,
 * community, chat) in step with three SlideSwitch views, NotifySettings and the server. onLoad
 * reads the flags from NotifySettings, sets the switches, tags each switch with its type and then
 * attaches this presenter as listener. Each switch change flips the matching flag and at once
 * sends all three flags in one request. Only a reply with errcode 0 writes the flags back to
 * NotifySettings and the chat sound and vibrate options, and refreshes the status text. The public
 * views must be assigned before onLoad, and onLoad must run before any switch event.
 */
package com.ralvodor.module.setting.presenter;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.UpdateInfoBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.SlideSwitch;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import easemob.ext.cache.NotifySettings;

public class NewMsgSettingPresenter extends BasePresenter implements CompoundButton.OnCheckedChangeListener{
    /**
     * Values sent by toFlag for each flag: VALUE_ON when enabled, VALUE_OFF when disabled.
     */
    private static final String VALUE_ON = "1";
    private static final String VALUE_OFF = "2";
    /** 消息类型-聊天 */
    private static final int TYPE_CHAT = 1;
    /** 消息类型-班级圈 */
    private static final int TYPE_CLASS = 2;
    /** 消息类型-大社区 */
    private static final int TYPE_COMMUNITY = 3;

    /**
     * Working copies of the flags; a switch event changes them before the server answers, and they
     * are stored only in handleSuccess.
     */
    private boolean classMsgOn;
    private boolean communityMsgOn;
    private boolean chatMsgOn;

    /**
     * Assigned by the owning screen before onLoad, which uses them with no null check.
     */
    public SlideSwitch classSwitch;
    public SlideSwitch communitySwitch;
    public SlideSwitch chatSwitch;
    /** 当前新消息提醒状态 */
    public TextView statusText;

    /**
     * Fetched in onLoad and used by saveChatMsgOn, so onLoad must run before any successful save.
     */
    private EMChatOptions chatOptions;

    public NewMsgSettingPresenter(Context context) {
        super(context);
    }

    public void close(){
        activity.finish();
    }

    @Override
    public void onLoad() {
        classMsgOn = NotifySettings.getInstance(appContext).isClass();
        chatMsgOn = NotifySettings.getInstance(appContext).isChat();
        communityMsgOn = NotifySettings.getInstance(appContext).isSocial();
        // Switches are set before the listeners are attached below, so these initial values do not
        // reach onSwitchChanged and send no request.
        classSwitch.setChecked(classMsgOn);
        chatSwitch.setChecked(chatMsgOn);
        communitySwitch.setChecked(communityMsgOn);
        // Integer tags are read back in onCheckedChanged to pick the flag to flip.
        communitySwitch.setTag(TYPE_COMMUNITY);
        chatSwitch.setTag(TYPE_CHAT);
        classSwitch.setTag(TYPE_CLASS);
        chatSwitch.setOnCheckedChangeListener(this);
        classSwitch.setOnCheckedChangeListener(this);
        communitySwitch.setOnCheckedChangeListener(this);
        chatOptions = EMChatManager.getInstance().getChatOptions();
        refreshStatus();
    }

    @Override
    protected void handleSuccess(int requestId, String response) {
        switch (requestId) {
            case R.string.teacher_member_push_set:
                UpdateInfoBean bean = GsonUtil.fromJson(response, UpdateInfoBean.class);
                // A response that does not parse counts as errno -1 with no message, which leads
                // to the error branch.
                int errno = bean == null ? -1 : bean.errcode;
                String errTip = bean == null ? null : bean.errmsg;

                // On failure the fields keep their toggled values while NotifySettings keeps the
                // old ones, until the next successful save.
                if (errno == 0) {
                    ToastUtils.showCenterToastRes(context, R.string.newmsg_text_setting_success);
                    refreshStatus();
                    saveClassMsgOn(classMsgOn);
                    saveCommunityMsgOn(communityMsgOn);
                    saveChatMsgOn(chatMsgOn);
                } else {
                    HttpErrorHandler.showErrorToast(context, errno, errTip);
                }
                break;
        }
    }

    /** 校准当前状态 */
    private void refreshStatus() {
        // The "closed" text shows only when all three flags are off; for example chat off, class
        // on and community off shows the "open" text.
        if (!chatMsgOn && !classMsgOn && !communityMsgOn) {
            statusText.setText(R.string.newmsg_text_close);
        } else {
            statusText.setText(R.string.newmsg_text_open);
        }
    }

    /** 保存设置 */
    private void saveSettings() {
        // Every request carries all three flags, not only the one that changed: ca from class, sa
        // from community, ta from chat.
        String ca = toFlag(classMsgOn);
        String sa = toFlag(communityMsgOn);
        String ta = toFlag(chatMsgOn);
        HttpClient httpClient = HttpClient.getInstance();
        RequestParams params = new RequestParams(false);
        boolean param_encrypt = true;
        params.setActivityCancelOnDestroy(activity, param_encrypt);
        params.addParam("ca", ca);
        params.addParam("sa", sa);
        params.addParam("ta", ta);
        // The reply comes back to handleSuccess under this same request id.
        httpClient.request(R.string.teacher_member_push_set, params, httpCallback);
    }

    private String toFlag(boolean flag) {
        return flag ? VALUE_ON : VALUE_OFF;
    }

    /** 保存班级圈提醒状态变化 */
    private void saveClassMsgOn(boolean classMsgOn) {
        NotifySettings.getInstance(appContext).setClass(classMsgOn);
    }

    /** 保存大社区提醒状态变化 */
    private void saveCommunityMsgOn(boolean communityMsgOn) {
        NotifySettings.getInstance(appContext).setSocial(communityMsgOn);
    }

    /** 保存聊天提醒状态变化 */
    private void saveChatMsgOn(boolean chatMsgOn) {
        // One chat flag drives both sound and vibrate; the options object is handed back to
        // EMChatManager before the flag is stored locally.
        chatOptions.setNoticeBySound(chatMsgOn);
        chatOptions.setNoticedByVibrate(chatMsgOn);
        EMChatManager.getInstance().setChatOptions(chatOptions);
        NotifySettings.getInstance(appContext).setChat(chatMsgOn);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The cast relies on the Integer tag set in onLoad.
        onSwitchChanged((Integer) buttonView.getTag(), isChecked);
    }

    /**
     * The flag is flipped, not set from isChecked, so it relies on field and switch starting
     * equal; for example chatMsgOn true and the switch turned off gives false.
     */
    public void onSwitchChanged(int type, boolean isChecked) {
        switch (type) {
            case TYPE_CHAT:
                chatMsgOn = !chatMsgOn;
                UmengUtils.onEvent(appContext, context.getString(isChecked ? R.string.event_setting_open_chat_msg : R.string.event_setting_close_chat_msg));
                break;
            case TYPE_CLASS:
                classMsgOn = !classMsgOn;
                UmengUtils.onEvent(appContext, context.getString(isChecked ? R.string.event_setting_open_class_msg : R.string.event_setting_close_class_msg));
                break;
            case TYPE_COMMUNITY:
                communityMsgOn = !communityMsgOn;
                UmengUtils.onEvent(appContext, context.getString(isChecked ? R.string.event_setting_open_community_msg : R.string.event_setting_close_community_msg));
                break;
        }
        // Only types 1 to 3 send a request; any other value changes nothing and returns.
        boolean inRange = type > 0 && type < 4;
        if(inRange){
            saveSettings();
        }
    }
}
