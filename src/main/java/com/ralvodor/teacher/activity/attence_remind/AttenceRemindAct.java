/*
 * Shows a live attendance-reminder screen for one class and reads arrivals aloud. processBiz reads
 * the kid and classid extras, styles the page, starts the speech engine, and asks the server for
 * machine status and the existing attendance records. Pushed events for the same class join a
 * pending queue while the broadcast switch is on. scheduleNextPlay, playHandler and onPlayFinished
 * then play that queue one item at a time, two seconds apart, inserting each item at the top of
 * the shown list. The broadcast switch changes locally only after the server confirms it, through
 * the shared ResponseCallback.
 */
package com.ralvodor.teacher.activity.attence_remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.AttenceRemindBean;
import com.ralvodor.bean.LeaveKindergartenRecordBean;
import com.ralvodor.bean.MachineStatusBean;
import com.ralvodor.bean.VoiceBroadcastPushBean;
import com.ralvodor.bean.VoiceBroadcastSettingBean;
import com.ralvodor.event.VoiceBroadcastEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.speech.BLSpeechCallBackListener;
import com.ralvodor.speech.SpeechHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.teacher.adapter.attence.AttenceRemindAdapter;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DateUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.ToastUtils;
import com.iflytek.cloud.SpeechError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 语音播报设置页面
 */

public class AttenceRemindAct extends FrameBaseActivity {

    /**
     * Message code that playHandler treats as "show and speak the head of pendingRemindList".
     */
    private static final int playNextWhat = 0;         //下一条广播

    private CusRelativeLayoutOnlyTitle titleBar;      //自定义标题
    private RelativeLayout offlineTipLayout;          //设备离线提示
    private RefreshListView remindListView;     //消息提醒列表
    private TextView timeText;                        //当前时间
    private RelativeLayout attenceInfoLayout;         //出勤信息布局
    private RoundedCornerImageView stateBgImage;
    private TextView totalNumberText;                 //总数
    private TextView attenceNumberText;               //出勤数
    private TextView ttsStateText;                    //TTS状态
    private ImageView ttsStateImage;
    private TextView tipText;
    private KindergartenStyleBean navStyle;
    private AttenceRemindAdapter remindAdapter;
    public ViewGroup rootView;

    /**
     * Queue of pushed reminders; the head stays in the list while it is played and is removed only
     * in onPlayFinished.
     */
    private List<AttenceRemindBean> pendingRemindList = new ArrayList<>();     //待播报列表
    /**
     * Backing list of remindAdapter. Pushed items are inserted at index 0, so the newest is on
     * top; records loaded at start are appended in server order.
     */
    private List<AttenceRemindBean> shownRemindList = new ArrayList<>();       //播报显示列表
    /**
     * Card number to name. Its size is the attendance figure shown on screen, so a card seen twice
     * counts once.
     */
    private HashMap<String, String> cardNameMap = new HashMap<>();
    private String kid;
    private String classId;
    private int totalCount;
    private int attenceCount;
    /**
     * Gate that allows at most one delayed play message at a time; scheduleNextPlay clears it and
     * onPlayFinished sets it again.
     */
    private boolean readyToPlay = true;            //是否准备好播放气泡
    private VoiceBroadcastPushBean pushBean;       //推送实体
    /**
     * Mirrors the server-side switch and changes only in toggleVoiceBroadcastState, after a 200
     * response.
     */
    private boolean voiceBroadcastOn;              //语音广播是否打开
    private AttenceRemindBean currentRemind;       //待播报气泡信息

    /**
     * Speech callbacks from SpeechHelper, registered in processBiz; completion drives the queue
     * forward.
     */
    private BLSpeechCallBackListener speechListener = new BLSpeechCallBackListener() {

        @Override
        public void onSpeakBegin() {
            AppLogger.logInfo("语音播报开始...");
        }

        @Override
        public void onCompleted(SpeechError error) {
            AppLogger.logInfo("语音播报完毕...");
            // Completion is handled the same whether or not an error is reported, so a failed
            // utterance does not stall the queue.
            onPlayFinished();
        }
    };

    /**
     * Ends the current item and moves the queue on. Reopening the gate before scheduleNextPlay is
     * what lets the next message be posted.
     */
    private void onPlayFinished() {
        readyToPlay = true;
        if (pendingRemindList != null && pendingRemindList.size() > 0) {
            // Drops the head that playHandler showed, since it was read but not removed there.
            pendingRemindList.remove(0);
            // Only the top shown row can be the one playing, because playHandler inserts each
            // played item at index 0.
            if (shownRemindList != null && shownRemindList.size() > 0 && shownRemindList.get(0).isPlaying) {
                shownRemindList.get(0).isPlaying = false;
                remindAdapter.notifyDataSetChanged();
            }
            scheduleNextPlay();
        }
    }

    /**
     * Keeps the clock current. ACTION_TIME_TICK arrives once a minute and only reaches receivers
     * registered at run time, as processBiz does.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                updateTimeText();
            }
        }
    };

    /**
     * Created as a field, so it runs messages on the main thread and may touch views and both
     * lists directly.
     */
    private Handler playHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case playNextWhat:
                    // Refreshes the count before the item is shown, because onEvent has already
                    // put the new card into cardNameMap.
                    updateAttenceCount();
                    if (pendingRemindList != null && pendingRemindList.size() > 0) {
                        currentRemind = pendingRemindList.get(0);
                        // The item is marked playing only when it will really be spoken; with the
                        // switch off it is shown and finished at once.
                        currentRemind.isPlaying = voiceBroadcastOn;
                        shownRemindList.add(0, currentRemind);
                        remindAdapter.notifyDataSetChanged();
                        scrollListToTop();
                        if (voiceBroadcastOn) {
                            SpeechHelper.speak(currentRemind.name);
                        } else {
                            // Without speech no completion callback arrives, so finishing here is
                            // what keeps the queue moving.
                            onPlayFinished();
                        }
                    }
                    break;
            }
        }
    };

    private void scrollListToTop() {
        // Scrolls only when the list is not already at the top, which avoids restarting a scroll
        // for every item.
        if (remindListView != null && remindListView.getFirstVisiblePosition() != 0) {
            remindListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_attence_remind);
        // Keeps the display awake while the page is open, since it is meant to be watched without
        // being touched.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        offlineTipLayout = (RelativeLayout) mFindViewById(R.id.rel_offline_tip);
        remindListView = (RefreshListView) mFindViewById(R.id.lv_remind);
        timeText = (TextView) mFindViewById(R.id.tv_time);
        totalNumberText = (TextView) mFindViewById(R.id.tv_total_number);
        attenceNumberText = (TextView) mFindViewById(R.id.tv_attence_number);
        ttsStateText = (TextView) mFindViewById(R.id.tv_tts_state);
        tipText = (TextView) mFindViewById(R.id.tv_tip);
        // Both counts stay hidden until updateAttenceCount or updateTotalCount first fills them.
        totalNumberText.setVisibility(View.GONE);
        attenceNumberText.setVisibility(View.GONE);
        attenceInfoLayout = (RelativeLayout) mFindViewById(R.id.rel_attence_info);
        stateBgImage = (RoundedCornerImageView) mFindViewById(R.id.iv_state_bg);
        ttsStateImage = (ImageView) mFindViewById(R.id.iv_tts_state);
    }

    @Override
    protected void setListener() {
        ttsStateImage.setOnClickListener(this);
        titleBar.backView.setOnClickListener(this);
        titleBar.rightMostButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        titleBar.rightMostButton.setText(R.string.about_attence_remind);
        kid = getIntent().getStringExtra("kid");
        classId = getIntent().getStringExtra("classid");
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        titleBar.backIconText.setVisibility(View.GONE);
        titleBar.backTextView.setText(R.string.close);
        titleBar.titleTextView.setText(R.string.attence_remind);
        applyNavStyle();
        // Sets the time once, because the first tick may be up to a minute away.
        updateTimeText();
        // The speech engine is initialised before any records or pushes arrive, so
        // SpeechHelper.speak can be called from the handler or the toggle.
        SpeechHelper.initSynthesizer(this, speechListener);
        // The adapter must exist before any response or push can call notifyDataSetChanged.
        initRemindList();
        queryMachineStatus();
        queryLeaveKindergartenRecordList();
        AppLogger.logInfo(String.format("kid=%s ,classid=%s", kid, classId));
    }

    /**
     * Colors the title bar, status bar and attendance panel from the current kindergarten style.
     * The title and the panel share navColor but fall back to different defaults: white for the
     * title, _fddd33 for the panel. A color string that is set but malformed makes
     * Color.parseColor throw.
     */
    private void applyNavStyle() {
        navStyle = SkinStyleManager.getKindergartenStyleByKid(this, SkinStyleManager.getCurrentSelectedKid());
        int statusColor;
        int attenceBgColor;//考勤背景
        int textColor;
        if (navStyle != null && !TextUtils.isEmpty(navStyle.navColor)) {
            statusColor = Color.parseColor(navStyle.navColor);
        } else {
            statusColor = getResources().getColor(R.color.white);//默认颜色
        }
        if (navStyle != null && !TextUtils.isEmpty(navStyle.navColor)) {
            attenceBgColor = Color.parseColor(navStyle.navColor);
        } else {
            attenceBgColor = getResources().getColor(R.color._fddd33);//默认颜色
        }
        if (navStyle != null && !TextUtils.isEmpty(navStyle.navTextColor)) {
            textColor = Color.parseColor(navStyle.navTextColor);
        } else {
            textColor = getResources().getColor(R.color._333333);//默认颜色
        }
        setStatusBarColor(statusColor);
        titleBar.titleView.setBackgroundColor(statusColor);
        titleBar.titleTextView.setTextColor(textColor);
        titleBar.backTextView.setTextColor(textColor);
        titleBar.rightMostButton.setTextColor(textColor);
        attenceInfoLayout.setBackgroundColor(attenceBgColor);
        stateBgImage.setColorFilter(attenceBgColor);
        attenceNumberText.setTextColor(textColor);
        totalNumberText.setTextColor(textColor);
        timeText.setTextColor(textColor);
        titleBar.bottomLine.setVisibility(View.GONE);
    }

    private void initRemindList() {
        remindListView.setPullLoadEnable(false);
        remindListView.setPullRefreshEnable(false);
        remindAdapter = new AttenceRemindAdapter(this, shownRemindList);
        remindListView.setAdapter(remindAdapter);
    }

    /**
     * Posts one delayed play message only if the gate is open and items are waiting. For example,
     * three pushes arriving at once post a single message; the next two follow, each two seconds
     * after the previous one finishes.
     */
    private void scheduleNextPlay() {
        if (readyToPlay && pendingRemindList != null && pendingRemindList.size() > 0) {
            readyToPlay = false;
            playHandler.sendEmptyMessageDelayed(playNextWhat, 2000);
        }
    }

    private void updateTimeText() {
        String curTime = DateUtils.formatShortTime(new Date());
        timeText.setText(curTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tts_state:
                // Sends the request only; voiceBroadcastOn and the icon change when the server
                // answers with 200.
                setVoiceBroadcast(!voiceBroadcastOn);
                break;
            case R.id.btn_back:
                if (voiceBroadcastOn) {
                    // Asks the server to turn broadcast off before closing, without waiting for
                    // the answer.
                    setVoiceBroadcast(false);
                }
                finish();
                break;
            case R.id.btn_right_most:
                // Opens the page whose address is read from the voice_broadcast_about_url
                // meta-data.
                ProtocolRouter.createIntent(this, ConfigUtil.getMetaString(this, "voice_broadcast_about_url"));
                break;
        }
    }

    //查询机器状态
    public void queryMachineStatus() {
        // All three queries share responseCallback, which tells them apart by the request's string
        // id.
        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        params.setActivityShowLoading(this, false);
        params.setActivityShowLoading(this, false);
        params.addParam("kid", kid);
        HttpClient.getInstance().request(R.string.machine_teacher_queryMachineStatusList, params, responseCallback);
    }

    //语音广播开关(1 打开 0 关闭)
    public void setVoiceBroadcast(boolean voiceOn) {
        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        params.setActivityShowLoading(this, false);
        params.setActivityShowLoading(this, false);
        params.addParam("kid", kid);
        params.addParam("classId", classId);
        // The server expects 1 for on and 0 for off.
        params.addParamValue("openFlag", voiceOn ? 1 : 0);
        HttpClient.getInstance().request(R.string.machine_teacher_setVoiceBroadcastFlag, params, responseCallback);
    }

    //查询考勤记录
    public void queryLeaveKindergartenRecordList() {
        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        params.setActivityShowLoading(this, false);
        params.setActivityShowLoading(this, false);
        params.addParam("kid", kid);
        params.addParam("classId", classId);
        HttpClient.getInstance().request(R.string.machine_teacher_queryLeaveKindergartenRecordList, params, responseCallback);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver and the speech engine and drops any queued play message, so
        // nothing plays after the page is gone.
        unregisterReceiver(timeTickReceiver);
        SpeechHelper.release();
        if (playHandler != null) {
            playHandler.removeMessages(playNextWhat);
            playHandler = null;
        }
        super.onDestroy();
    }

    private void handleLeaveRecords(LeaveKindergartenRecordBean leaveRecords) {
        // babyCount is the class total. recordCount is overwritten by updateAttenceCount below,
        // which counts distinct card numbers instead.
        totalCount = leaveRecords.babyCount;
        attenceCount = leaveRecords.recordCount;
        if (leaveRecords.data != null && leaveRecords.data.size() > 0) {
            for (LeaveKindergartenRecordBean.KickCardBean card : leaveRecords.data) {
                AttenceRemindBean cardBean = new AttenceRemindBean();
                cardBean.time = card.kickTime;
                cardBean.name = card.name;
                shownRemindList.add(cardBean);
                // Cards seen again overwrite the same key. For example, cards A, B, A show three
                // rows but an attendance count of 2.
                cardNameMap.put(card.cardNum,card.name);
            }
            remindAdapter.notifyDataSetChanged();
        } else {
            // With no records the empty-state tip appears; toggleVoiceBroadcastState hides it
            // again when broadcast is turned on.
            tipText.setVisibility(View.VISIBLE);
        }
        updateAttenceCount();
        updateTotalCount();
    }

    private void handleMachineStatus(MachineStatusBean payload) {
        boolean onlineOne = false;
        // Stops at the first online machine; the offline notice shows only when every listed
        // machine is offline.
        for (MachineStatusBean.MachineStatu statusBean : payload.data) {
            if (statusBean.isOnline) {
                onlineOne = true;
                break;
            }
        }
        offlineTipLayout.setVisibility(onlineOne ? View.GONE : View.VISIBLE);
        AppLogger.logInfo("isOnline=" + onlineOne);
    }

    private HttpCallback responseCallback = new ResponseCallback();

    private class ResponseCallback extends HttpCallback2 {

        @Override
        public void onFailure(int taskId, Throwable arg1) {
            // If the record query fails, both counts are still shown, using the values held so far
            // (zero unless set earlier).
            switch (taskId) {
                case R.string.machine_teacher_queryLeaveKindergartenRecordList:
                    updateAttenceCount();
                    updateTotalCount();
                    break;
                case R.string.machine_teacher_setVoiceBroadcastFlag:
                    ToastUtils.showCenterToast(AttenceRemindAct.this, getString(R.string.network_error));
                    break;
            }
        }

        @Override
        public void onSuccess(int taskId, String jsonStr) {
            // Stays -1 when parsing yields null, so every 200 branch is skipped for an unreadable
            // body.
            int respCode = -1;
            String msg = null;
            switch (taskId) {
                case R.string.machine_teacher_setVoiceBroadcastFlag:
                    VoiceBroadcastSettingBean voiceBroadcastSettings = GsonUtil.fromJson(jsonStr, VoiceBroadcastSettingBean.class);
                    if(voiceBroadcastSettings!= null) respCode = voiceBroadcastSettings.respCode;
                    if(voiceBroadcastSettings!= null) msg = voiceBroadcastSettings.msg;
                    if (respCode == 200) {
                        toggleVoiceBroadcastState();
                    } else {
                        ToastUtils.showCenterToast(AttenceRemindAct.this, getString(R.string.fail_to_set_voice_broadcast_flag));
                    }
                    break;
                case R.string.machine_teacher_queryMachineStatusList:
                    MachineStatusBean machineStatus = GsonUtil.fromJson(jsonStr, MachineStatusBean.class);
                    if(machineStatus!= null) respCode = machineStatus.respCode;
                    if(machineStatus!= null) msg = machineStatus.msg;
                    if (respCode == 200) {
                        // With an empty machine list the offline notice keeps its layout default.
                        if (machineStatus.data != null && machineStatus.data.size() > 0) {
                            handleMachineStatus(machineStatus);
                        }
                    }
                    break;
                case R.string.machine_teacher_queryLeaveKindergartenRecordList:
                    LeaveKindergartenRecordBean leaveRecords = GsonUtil.fromJson(jsonStr, LeaveKindergartenRecordBean.class);
                    if(leaveRecords!= null) respCode = leaveRecords.respCode;
                    if(leaveRecords!= null) msg = leaveRecords.msg;
                    if (respCode == 200) {
                        handleLeaveRecords(leaveRecords);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same shutdown path as the back button in onClick.
        if (voiceBroadcastOn) {
            setVoiceBroadcast(false);
        }
        finish();
    }

    /**
     * Reads the old state to update the UI, then flips it, so each branch describes the state
     * being left. Going from off to on, it speaks the confirmation, shows the close label, hides
     * the tip, and ends with voiceBroadcastOn true.
     */
    private void toggleVoiceBroadcastState() {
        //切换该功能图表的状态
        if (voiceBroadcastOn) {
            ttsStateText.setText(R.string.open_tts);
            ttsStateImage.setImageResource(R.drawable.icon_tts_close);
            // When broadcast turns off, the empty-state tip comes back only if there is nothing
            // listed.
            if (ListUtil.isEmpty(shownRemindList)) {
                tipText.setVisibility(View.VISIBLE);
            }
        } else {
            SpeechHelper.speak(getString(R.string.open_voice_broadcast_sucess));
            ttsStateText.setText(R.string.close_tts);
            ttsStateImage.setImageResource(R.drawable.icon_tts_open);
            tipText.setVisibility(View.GONE);
        }
        voiceBroadcastOn = !voiceBroadcastOn;
    }

    //接收推送,更改提示
    public void onEvent(VoiceBroadcastEvent event) {
        // Keeps the latest push even when it is ignored below.
        pushBean = event.getVoiceBroadcast();
        //是否打开- 推送数据班级一致，事件通知
        if (voiceBroadcastOn && pushBean != null && pushBean.data.classid == Integer.valueOf(classId).intValue()) {
            AttenceRemindBean cardBean = new AttenceRemindBean();
            cardBean.name = pushBean.data.text;
            cardBean.time = pushBean.data.createdatetime;
            // Recording the card here lets the next play message raise the count before the item
            // appears.
            cardNameMap.put(pushBean.data.cardnum, pushBean.data.text);
            pendingRemindList.add(cardBean);
            scheduleNextPlay();
        }
    }

    private void updateAttenceCount() {
        // The shown figure is the number of distinct cards, not the server's recordCount.
        attenceCount = cardNameMap.size();
        attenceNumberText.setText(getString(R.string.attence_number, attenceCount));
        // The first call makes the hidden count visible; later calls only change its text.
        if (!attenceNumberText.isShown()) {
            attenceNumberText.setVisibility(View.VISIBLE);
        }
    }

    private void updateTotalCount() {
        // Uses totalCount from the last successful record query, which is 0 if none has succeeded.
        totalNumberText.setText(getString(R.string.total_number, totalCount));
        if (!totalNumberText.isShown()) {
            totalNumberText.setVisibility(View.VISIBLE);
        }
    }

}
