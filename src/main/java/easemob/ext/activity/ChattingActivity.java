/*
 * Runs one chat screen over the Easemob SDK, for either a single or a group conversation,
 * including customer-service chats. `processBiz` reads the intent extras, resolves the
 * `EMConversation` and binds it to a `ChattingAdapter`. From then on, SDK events, ack broadcasts
 * and event-bus posts all call back into the adapter to redraw. Text, image and voice sends each
 * build an `EMMessage`, tag it through `applyCustomerServiceAttributes`, add it to the
 * conversation and scroll the list to the bottom. `VoiceTouchListener` drives the `VoiceRecorder`
 * from press-and-hold gestures. `findViewById` must run before `setListener` and `processBiz`,
 * because both use the views, recorder and wake lock it creates.
 */
package easemob.ext.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.Image;
import com.ralvodor.chat.ChatSessionManager;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.ChatPageShownEvent;
import com.ralvodor.event.ChatResultEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.CustomerServiceManager;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.mediathum.MediaLibrary;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.chatting.helper.ChatDisplayHelper;
import com.ralvodor.module.chatting.liaoliao.view.ChattingInputView;
import com.ralvodor.module.chatting.menu.item.ChatMenuItem;
import com.ralvodor.parseBean.HuanxinVipParseBean;
import com.ralvodor.parseBean.MemberImidParseBean;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.sharelibrary.bean.semantic.SemanticAnswer;
import com.ralvodor.sharelibrary.constants.IntentKeys;
import com.ralvodor.event.ActivityEvent;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ChattingForwardAty;
import com.ralvodor.teacher.activity.ChattingMoreActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.Callback;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupReomveListener;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.VoiceRecorder;
import com.mirirex.ContactInfoManager;
import com.mirirex.ForwardContentEvent;
import com.mirirex.bean.ContactInfoParseBean;
import com.mirirex.bean.ImmsgBean;

import easemob.ext.chat.ChattingAdapter;
import easemob.ext.chat.VoicePlayClickListener;
import easemob.ext.cache.ThumbPathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面
 */
public class ChattingActivity extends ChattingBaseActivity implements View.OnClickListener, ChattingAdapter.EnquiryListener {

    /**
     * Minimum gap in milliseconds between two older-page loads, compared against `lastRefreshTime`
     * in the pull-to-refresh handler.
     */
    private static final int REFRESH_INTERVAL_MS = 1000;
    /**
     * Request codes for the system camera and the in-app media picker; `onActivityResult` matches
     * the results on these.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 1001;
    private static final int REQUEST_CODE_SELECT_IMAGES = 1002;

    /**
     * The two values `chatType` can take; `processBiz` derives the value from the SDK chat-type
     * ordinal passed in the intent.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;

    /**
     * Sent as `select_image_max` to the media picker, which caps a single pick at nine images.
     */
    private static final int MAX_SELECT_IMAGE_COUNT = 9;

    /**
     * When a result comes back with `RESULT_OK` for `REQUEST_CODE_TEXT`, `VOICE`, `PICTURE`,
     * `LOCATION`, `VIDEO` or `FILE`, `onActivityResult` calls `resendMessage`; the remaining codes
     * are not matched in this class.
     */
    public static final int REQUEST_CODE_TEXT = 5;

    public static final int REQUEST_CODE_VOICE = 6;

    public static final int REQUEST_CODE_PICTURE = 7;

    public static final int REQUEST_CODE_LOCATION = 8;

    public static final int REQUEST_CODE_NET_DISK = 9;

    public static final int REQUEST_CODE_FILE = 10;

    public static final int REQUEST_CODE_COPY_AND_PASTE = 11;

    public static final int REQUEST_CODE_PICK_VIDEO = 12;

    public static final int REQUEST_CODE_DOWNLOAD_VIDEO = 13;

    public static final int REQUEST_CODE_VIDEO = 14;

    public static final int REQUEST_CODE_DOWNLOAD_VOICE = 15;

    public static final int REQUEST_CODE_SELECT_USER_CARD = 16;

    public static final int REQUEST_CODE_SEND_USER_CARD = 17;

    public static final int REQUEST_CODE_CAMERA = 18;

    public static final int REQUEST_CODE_LOCAL = 19;

    public static final int REQUEST_CODE_CLICK_DESTORY_IMG = 20;

    public static final int REQUEST_CODE_GROUP_DETAIL = 21;

    public static final int REQUEST_CODE_SELECT_VIDEO = 23;

    public static final int REQUEST_CODE_SELECT_FILE = 24;

    public static final int REQUEST_CODE_CAMERA_VIDEO = 22;

    /**
     * Results that come back under this request code carry one of the `RESULT_CODE_*` values
     * below. Only copy, delete, forward and resend are acted on.
     */
    public static final int REQUEST_CODE_CONTEXT_MENU = 3;

    /**
     * `GROUP_CHAT_TYPE` is what the send methods compare `chatType` against. It equals
     * `CHATTYPE_GROUP` (both 2), so group chats get the `GroupChat` message type.
     */
    private static final int SINGLE_CHAT_TYPE = 4;

    private static final int GROUP_CHAT_TYPE = 2;

    /**
     * Result codes a message context menu returns under `REQUEST_CODE_CONTEXT_MENU`, switched on
     * in `onActivityResult`.
     */
    public static final int RESULT_CODE_COPY = 1;

    public static final int RESULT_CODE_DELETE = 2;

    public static final int RESULT_CODE_FORWARD = 3;

    public static final int RESULT_CODE_OPEN = 4;

    public static final int RESULT_CODE_DWONLOAD = 5;

    public static final int RESULT_CODE_TO_CLOUD = 6;

    public static final int RESULT_CODE_EXIT_GROUP = 7;

    public static final int RESULT_CODE_RESENT = 8;

    private View backButton;
    private TextView titleTextView;
    private Button rightButton;

    private RefreshListView listView;

    private ChattingInputView chatInputView;
    private ChattingAdapter messageAdapter;

    /**
     * 当前聊天
     */
    private String toUsername;
    /**
     * Title shown for single chats. It starts from the `showName` extra and is replaced by contact
     * events and, in customer-service chats, by each incoming sender's nick.
     */
    private String toNickName;

    /**
     * 讨论组
     */
    private EMGroup group;
    /**
     * Stays null when `toUsername` is empty or the SDK lookup throws, so every send method and
     * `markMessagesRead` checks for null first.
     */
    private EMConversation conversation;
    /**
     * Position of the message to resend. It is static, so all instances share it, and
     * `resendMessage` ignores it unless it lies between 0 and the adapter count minus one.
     */
    public static int resendPos;
    /**
     * Member id of the other party. It comes from the intent, is filled from the imid lookup when
     * empty, and the More button does nothing while it is empty.
     */
    private String targetId;
    /**
     * Read from the `openid` preference and attached to outgoing messages as `hx_openid` only when
     * non-empty.
     */
    private String myOpenId;

    private String myAvatar;
    private String toAvatar;
    private ContactInfoParseBean.ContactInfoData contactInfo;
    private String mtype;

    public String playMsgId;

    /**
     * Returns the current user's avatar, which `processBiz` loads from the `photo` preference.
     */
    public String getMyavator() {
        return myAvatar;
    }

    /**
     * Resolves the other party's avatar lazily. When the intent supplied none, it looks the user
     * up in the chat user store. For the customer-service id with no head icon, it falls back to
     * the username itself. The result is cached in `toAvatar`, so later calls skip the store, and
     * the return value may still be null or empty.
     */
    public String getToAvator() {
        if (TextUtils.isEmpty(toAvatar)) {
            ChatUserTable store = CustomerServiceManager.getInstance().getChatUserStore(this);
            if (store != null && !TextUtils.isEmpty(toUsername)) {
                ChatUser user = store.findUserByUserId(toUsername);
                if (user != null) {
                    toAvatar = user.getHeadIcon();
                }
                if (CustomerServiceManager.getInstance().getCustomerImid().equals(toUsername)) {
                    if (TextUtils.isEmpty(toAvatar)) {
                        toAvatar = toUsername;
                    }
                }
            }
        }
        return toAvatar;
    }

    public String getToHxId() {
        return toUsername;
    }

    public String getToMtype() {
        return mtype;
    }

    /**
     * Static handle on the live screen, set in `processBiz` and cleared in `onDestroy`.
     */
    public static ChattingActivity activityInstance = null;
    /**
     * True when the peer is the customer-service account. It hides the More button, enables acks
     * in the adapter and adds the `weichat` attribute to outgoing messages.
     */
    private boolean isKefu;
    /**
     * Agent username fetched asynchronously by `requestKefuCustomer`. Messages sent before the
     * response arrives carry no `agentUsername`, and their description says 无.
     */
    private String kefuCustomer;
    /**
     * Either `CHATTYPE_SINGLE` or `CHATTYPE_GROUP`, fixed once in `processBiz`.
     */
    private int chatType;

    /**
     * 录音相关控件
     */
    private View recordingContainer;
    private ImageView micImageView;
    private TextView recordingHintView;
    private Drawable[] recordAnimDrawables;
    private ProgressBar recordProgressBar;

    /**
     * 录音对象
     */
    private VoiceRecorder voiceRecorder;
    // 唤醒锁
    private PowerManager.WakeLock wakeLock;


    /**
     * Receives amplitude messages from the `VoiceRecorder`, which is given this handler in
     * `findViewById`, and picks a microphone frame. Values 0 to 9 map to frame `what/2`, so
     * `what=7` shows frame 3. Anything outside that range shows the last frame. Each pair of
     * consecutive values shares one of the five images.
     */
    @SuppressLint("HandlerLeak")
    private Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int index;
            if (msg.what >= 0 && msg.what < recordAnimDrawables.length * 2) {
                index = msg.what / 2;
            } else {
                index = recordAnimDrawables.length - 1;
            }
            micImageView.setImageDrawable(recordAnimDrawables[index]);
        }
    };

    /**
     * Holds the images actually sent from the last pick. It is cleared when the picker opens and
     * again before the result is applied.
     */
    private ArrayList<Image> selectedImages = new ArrayList<Image>();
    /**
     * The photo file name is also written to the `PIC_NAME` preference, and `onActivityResult`
     * rebuilds the path from that preference rather than from this field.
     */
    private String cameraPicName;
    /**
     * Set from the intent. The first text send consumes it, posts a `ForwardContentEvent` with
     * code 200 and clears it, so only one such event is posted per screen.
     */
    public boolean isForwardContent;
    /**
     * Member profile passed in as `infoBean` and handed on unchanged to the More screen.
     */
    private MemberInfoParseBean memberInfo;

    /**
     * Inflates the layout and keeps this activity as the `context` used by the SDK listener.
     */
    @Override
    protected void loadLayout() {
        setContentView(R.layout.chatting_activity);
        context = this;
    }

    /**
     * Taps are ignored while a recording is in progress, so the back and More buttons cannot act
     * mid-recording.
     */
    @Override
    public void onClick(View v) {

        if (voiceRecorder != null && voiceRecorder.isRecording()) {
            AppLogger.logVerbose("正在录音，点击操作无效");
            return;
        }

        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.img_back:
            exitChat();
            break;
        // Opens the More screen only once `targetId` is known, passing the member and chat ids
        // plus `mtype`, and records tracking event 2.
        case com.ralvodor.wallet.R.id.right_btn:
            if (!TextUtils.isEmpty(targetId)) {
                intent.setClass(this, ChattingMoreActivity.class);
                intent.putExtra("targetid", targetId);
                intent.putExtra("hxUsername", toUsername);
                intent.putExtra("MemberInfoParseBean", memberInfo);
                intent.putExtra("intent_mtype",getToMtype());
                startActivityForResult(intent, 888);
                EventTracker.getInstance().trackChatDetail(this, 2);
            }
            break;
        default:
            break;
        }

    }

    /**
     * Shared by the back button and the system back key. It saves the unsent input as a draft for
     * this chat and returns `hasSentChatData` to the caller. A `ChatResultEvent` with code 999 is
     * posted only when at least one text or image message was sent.
     */
    private void exitChat() {
        // 在聊天界面的退出按钮，保存草稿数据
        String draft = chatInputView.getInputText();
        ChatDisplayHelper.saveDraft(toUsername, draft);
        Intent intent = new Intent();
        intent.putExtra("hasSentChatData", hasSentMessage);
        if (hasSentMessage) {
            EventBus.post(new ChatResultEvent(999, intent));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Binds the views and builds the five recording frames, the recorder wired to `voiceHandler`,
     * and a screen-dim wake lock. Both `setListener` and `processBiz` depend on these objects.
     */
    @Override
    protected void findViewById() {

        backButton = findViewById(R.id.img_back);
        titleTextView = (TextView) findViewById(com.ralvodor.wallet.R.id.title_bar_center_text);
        rightButton = (Button) findViewById(com.ralvodor.wallet.R.id.right_btn);
        newChatNumView = (TextView) findViewById(R.id.newChatNum);
        listView = (RefreshListView) findViewById(R.id.list_chat);

        recordingContainer = findViewById(R.id.recording_container);
        micImageView = (ImageView) findViewById(R.id.mic_image);
        recordingHintView = (TextView) findViewById(R.id.recording_hint);
        recordProgressBar = (ProgressBar) findViewById(R.id.record_progress);

        chatInputView = (ChattingInputView) findViewById(R.id.rel_bottom);

        recordAnimDrawables = new Drawable[]{getResources().getDrawable(R.drawable.record_animate_01),
                getResources().getDrawable(R.drawable.record_animate_02),
                getResources().getDrawable(R.drawable.record_animate_03),
                getResources().getDrawable(R.drawable.record_animate_04),
                getResources().getDrawable(R.drawable.record_animate_05)};
        voiceRecorder = new VoiceRecorder(voiceHandler);
        // Acquired when recording starts so the screen stays on; released on release, on a failed
        // start and in `onPause`.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
    }

    private TextView newChatNumView;

    /**
     * Registers the SDK event listener and two ordered ack broadcast receivers, all undone in
     * `onDestroy`, then wires the buttons, the push-to-talk view, the input callbacks and
     * pull-to-refresh.
     */
    @Override
    protected void setListener() {
        EMChatManager.getInstance().registerEventListener(chatListener);

        IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance()
                .getAckMessageBroadcastAction());
        // These are ordered broadcasts: a higher priority receives earlier, and both receivers
        // call `abortBroadcast`, so lower-priority receivers of the same action do not get it.
        ackMessageIntentFilter.setPriority(3);
        registerReceiver(ackReceiver, ackMessageIntentFilter);

        IntentFilter deliveryAckMessageIntentFilter = new IntentFilter(EMChatManager.getInstance()
                .getDeliveryAckMessageBroadcastAction());
        deliveryAckMessageIntentFilter.setPriority(5);
        registerReceiver(deliveryAckReceiver, deliveryAckMessageIntentFilter);

        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // 按住说话listener
        chatInputView.setRecordTouchListener(new VoiceTouchListener(chatInputView.getRecordView()));
        chatInputView.setInputListener(new InputCallback());
        // Lets the input view coordinate keyboard and panel changes with the message list.
        chatInputView.initKeyboardHelper(listView);


        // Pulling down loads up to `pageSize` older messages before the oldest one the adapter
        // shows, at position 0. Single and group chats use different SDK loaders.
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {


            @Override
            public void onRefresh() {
                // Loads only when more than `REFRESH_INTERVAL_MS` separates now from
                // `lastRefreshTime`; `Math.abs` makes the check hold even if the clock moved
                // backwards.
                if(Math.abs(System.currentTimeMillis()-lastRefreshTime)>REFRESH_INTERVAL_MS){
                    final List<EMMessage> messages;
                    try {
                        if (chatType == CHATTYPE_SINGLE) {
                            messages = conversation.loadMoreMsgFromDB(messageAdapter.getMessage(0).getMsgId(), pageSize);
                        }else {
                            messages = conversation.loadMoreGroupMsgFromDB(messageAdapter.getMessage(0).getMsgId(), pageSize);
                        }
                    } catch (Exception e1) {
                        AppLogger.logDebug("", e1);
                        listView.stopRefresh();
                        return;
                    }
                    final int count = messages.size();
                    // The spinner stops after an 800 ms delay. If, say, only 7 of 20 messages came
                    // back, no older history remains and pull-to-refresh is switched off.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.stopRefresh();
                            if (count != 0) {
                                messageAdapter.refreshToBottom();
                            }
                            if (count != pageSize) {
                                // 不足一页，不显示下拉
                                listView.setPullRefreshEnable(false);
                            }
                            AppLogger.logVerbose(currentPageName, "onRefresh(),messages.size()="+count);
                        }
                    }, 800);
                }


            }

            @Override
            public void onLoadMore() {

            }
        });

        // Touching the list hides the keyboard or panel. Returning false lets the list still
        // scroll on the same gesture.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatInputView.hideInputPanel();
                return false;
            }
        });
    }

    /**
     * Asks the server which member owns this imid without showing a loading dialog;
     * `handleMemberImid` applies the answer.
     */
    private void requestMemberImid(String imid) {
        RequestParams p = new RequestParams();
        p.setActivityShowLoading(null, false);
        p.addParam("imid", imid);
        HttpClient.getInstance().request(R.string.teacher_member_imid, p, memberImidCallback);
    }

    private MemberImidCallback memberImidCallback = new MemberImidCallback();

    /**
     * Only the `teacher_member_imid` tag is handled; other tags are ignored.
     */
    private class MemberImidCallback extends HttpCallback2 {
        @Override
        public void onSuccess(int tag, String json) {
            if (tag == R.string.teacher_member_imid) {
                handleMemberImid(GsonUtil.fromJson(json, MemberImidParseBean.class));
            }
        }
    }

    private EMEventListener chatListener = new MyChatListener();

    /**
     * 收到新消息时更新客服信息并刷新页面
     */
    private class MyChatListener implements EMEventListener, Runnable {
        /**
         * For customer-service chats, any new message refreshes the avatar and nick from the
         * sender's chat user. Every new message, from any conversation, then schedules `run` to
         * redraw this list and clear this conversation's unread count.
         */
        @Override
        public void onEvent(EMNotifierEvent event) {
            if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
                if (isKefu) {
                    EMMessage message = (EMMessage) event.getData();
                    ChatUser user = CustomerServiceManager.getInstance().getChatUserFromMessage(context, message);
                    if (user != null) {
                        toAvatar = user.getPhoto();
                        toNickName = user.getNick();
                    }
                }
                runOnUiThread(this);
            }
        }

        @Override
        public void run() {
            // Runs on the UI thread because the SDK calls onEvent on its own thread. Group and
            // customer-service chats keep their own title.
            if (chatType == CHATTYPE_SINGLE && !isKefu) {
                setTitleName(toNickName);
            }
            messageAdapter.refreshToBottom();
            markMessagesRead();
        }
    }

    /**
     * Main setup, run after the views and listeners exist. It loads the current user from
     * preferences, reads the chat type and peer from the intent, and sets the title. It then
     * resolves the conversation, builds the adapter, finds the matching contact, and restores the
     * draft. Finally it sends any forwarded or shared content and announces the page.
     */
    @Override
    protected void processBiz() {
        ChatHelper.ensureConnected(this);

        backButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(com.ralvodor.wallet.R.string.more);
        titleTextView.setVisibility(View.VISIBLE);

        recordingContainer.setVisibility(View.INVISIBLE);

        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);

        // Published here so other code can reach the open chat screen; cleared in `onDestroy`.
        activityInstance = this;

        // 获取当前用户信息
        myOpenId = PrefsHelper.getString("openid", "");
        myAvatar = PrefsHelper.getString("photo", "");

        // 获取传过来的参数
        Intent intent = getIntent();
        targetId = intent.getStringExtra(AppConstants.INTENT_TARGET_ID);
        toAvatar = intent.getStringExtra("toAvatar");
        isForwardContent = intent.getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false);
        mtype = intent.getStringExtra("intent_mtype");
        // The chat type comes as the SDK type's ordinal under the key the chat notification and
        // the new chat screen use. Defaults to single chat when the caller leaves it out.
        chatType = intent.getIntExtra(IntentKeys.CHAT_TYPE_INT_KEY, EMMessage.ChatType.Chat.ordinal()) == EMMessage.ChatType.GroupChat.ordinal() ? CHATTYPE_GROUP : CHATTYPE_SINGLE;

        if (chatType == CHATTYPE_SINGLE) { // 单聊
            toUsername = intent.getStringExtra(AppConstants.INTENT_TO_USERNAME);
            toNickName = intent.getStringExtra("showName");
            setTitleName(toNickName);
        } else {
            toUsername = intent.getStringExtra(AppConstants.INTENT_TO_USERNAME);
            // For group chats the username is the group id, and the title is the group's name.
            group = EMGroupManager.getInstance().getGroup(toUsername);
            setTitleName(group.getGroupName());
        }

        // Marks this peer as the chat being viewed; `onDestroy` resets it to an empty string.
        ChatSessionManager.getInstance().setCurrentChatId(toUsername);

        // Customer-service chats get a fixed title, no More button and an agent lookup. Every
        // other chat asks the server for the member behind the imid, which can fill `targetId` and
        // replace the title.
        isKefu = CustomerServiceManager.getInstance().isCustomerService(toUsername);
        if (isKefu) {
            rightButton.setVisibility(View.GONE);
            setTitleName(getString(R.string.online_kefu));
            requestKefuCustomer();
        } else {
            requestMemberImid(toUsername);
            rightButton.setVisibility(View.VISIBLE);
        }
        // Passes true for every chat except customer service.
        chatInputView.setSuppressInput(!isKefu);
        chatInputView.setMode(0);

        memberInfo = (MemberInfoParseBean) intent.getSerializableExtra("infoBean");

        // 当前聊天记录
        try {
            if (!TextUtils.isEmpty(toUsername))
                conversation = EMChatManager.getInstance().getConversation(toUsername);
        } catch (Exception e) {
            ToastUtils.showCenterToastRes(this, R.string.chat_reconnect);
            AppLogger.logDebug("", e);
        }
        // 将标志为改为已读
        markMessagesRead();

        messageAdapter = new ChattingAdapter(this, toUsername, conversation, chatType);
        messageAdapter.setEnquiryListener(this);
        // Read acks are turned on only for customer-service chats.
        messageAdapter.setAckEnabled(isKefu);
        // 显示消息
        listView.setAdapter(messageAdapter);

        messageAdapter.refreshToBottom();
        messageAdapter.setOpenId(targetId);

        // 查找当前会话对应的联系人信息
        if (conversation != null && ContactInfoManager.getInstance().loaded) {
            SimpleArrayMap<String, ContactInfoParseBean.ContactInfoData> dataList = ContactInfoManager.getInstance().contacts;
            for (int i = 0, size = dataList.size(); i < size; i++) {
                ContactInfoParseBean.ContactInfoData data = dataList.get(dataList.keyAt(i));
                if (TextUtils.equals(data.imid, conversation.getUserName())) {
                    contactInfo = data;
                    break;
                }
            }
        }

        // 恢复草稿数据
        String draft = ChatDisplayHelper.getDraft(toUsername);
        if (!TextUtils.isEmpty(draft)) {
            chatInputView.setText(draft);
        }

        AppLogger.logInfo("targetid=" + targetId + ",chatType=" + chatType + ",toChatUsername=" + toUsername
                + ",getMsgCount="+(conversation != null ? conversation.getMsgCount() : 0));
        // Set when this screen is opened to forward a message; the message is sent straight away.
        String forwardMessageId = getIntent().getStringExtra("forward_msg_id");
        if (forwardMessageId != null) {
            // 发送转发的消息
            sendForwardMessage(forwardMessageId);
        }

        handleShareContent();

        // `ChatPageShownEvent` is posted 200 ms after setup rather than immediately.
        backButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.post(new ChatPageShownEvent());
            }
        }, 200l);
    }

    /**
     * Only for logged-in users. It stores the assigned agent's username, which
     * `applyCustomerServiceAttributes` later adds as `agentUsername`.
     */
    private void requestKefuCustomer() {
        if (LoginStateHelper.isLoggedIn()) {
            RequestParams p = new RequestParams();
            HttpClient.getInstance().request(R.string.teacher_huanxinvip_getCustomer, p, new HttpCallback2() {
                @Override
                public void onSuccess(int tag, String json) {
                    HuanxinVipParseBean bean = GsonUtil.fromJson(json, HuanxinVipParseBean.class);
                    if (bean != null && bean.customer != null) {
                        kefuCustomer = bean.customer.customer;
                    }
                }
            });
        }
    }

    /**
     * Sends shared content as one text message. The `contentString` entry wins, and
     * `SHARE_CONTENT` is used only when it is empty. With both empty, or no share map at all,
     * nothing is sent.
     */
    private void handleShareContent() {
        HashMap<String, String> shareMap = (HashMap<String, String>) getIntent().getSerializableExtra(AppConstants.SHARE_PARAMS);
        AppLogger.logDebug("自定义的分享,shareMap=" + shareMap);
        if (shareMap != null) {
            String content = shareMap.get("contentString");
            if (TextUtils.isEmpty(content)) {
                content = shareMap.get(AppConstants.SHARE_CONTENT);
            }

            if (!TextUtils.isEmpty(content)) {
                sendTextMessage(content);
            }
        }
    }

    /**
     * Clears this conversation's unread count; does nothing while `conversation` is null.
     */
    private void markMessagesRead() {
        if (conversation != null) {
            conversation.resetUnsetMsgCount();
        }
    }

    /**
     * Marks the acknowledged message as delivered in the sender's conversation, whichever chat
     * that is. The list is redrawn only when the ack comes from the peer on screen.
     */
    private BroadcastReceiver deliveryAckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();

            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                // 把message设为已送达
                EMMessage msg = conversation.getMessage(msgid);
                if (msg != null) {
                    msg.isDelivered = true;
                }
            }
            if (ClickUtil.isEqual(from, toUsername)) {
                refreshMessages();
            }
        }
    };

    /**
     * Same flow as the delivery receiver, but sets `isAcked`, the read state, on the message.
     */
    private BroadcastReceiver ackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();

            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                // 把message设为已读
                EMMessage msg = conversation.getMessage(msgid);

                if (msg != null) {
                    msg.isAcked = true;
                }
            }
            if (ClickUtil.isEqual(from, toUsername)) {
                refreshMessages();
            }
        }
    };


    /**
     * Set by text and image sends; `exitChat` returns it to the caller as `hasSentChatData`.
     */
    private boolean hasSentMessage = false;


    /**
     * Event-bus entry for SDK notifications. A new message belongs to this screen when its
     * conversation key matches `getToHxId()`. Group and chat-room messages are keyed by recipient,
     * the group id, while single-chat messages are keyed by sender. Matching messages redraw and
     * scroll the list.
     */
    public void onEvent(ChatNewMessageEvent event) {
        EMNotifierEvent emNotifierEvent = event.getEMNotifierEvent();
        if (emNotifierEvent != null) {
            switch (emNotifierEvent.getEvent()) {
                case EventNewMessage:
                    // 获取到message
                    EMMessage message = (EMMessage) emNotifierEvent.getData();

                    String username = null;
                    // 群组消息
                    if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                        username = message.getTo();
                    } else {
                        // 单聊消息
                        username = message.getFrom();
                    }
                    AppLogger.logVerbose(String.format("from=%s,to=%s,getToHxId()=%s",message.getFrom(),message.getTo(),getToHxId()));
                    if (username.equals(getToHxId())) {// 如果是当前会话的消息，刷新聊天页面
                        refreshMessages();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 消息不属于当前会话时，重置当前会话的未读数
                                markMessagesRead();
                            }
                        });

                    }
                    break;
                // 以下三种状态做同样的刷新
                case EventDeliveryAck:
                case EventReadAck:
                case EventOfflineMessage:// 获取离线消息
                    refreshMessagesOnAck();
                default:
                    break;
            }
        }
    }

    /**
     * Any `ActivityEvent` closes this screen.
     */
    public void onEvent(ActivityEvent event) {
        finish();
    }

    /**
     * Scrolls the list to its newest message. The update is posted to the UI thread, so callers on
     * broadcast, SDK or event threads can use it.
     */
    private void refreshMessages() {
        if (messageAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageAdapter
                            .refreshToBottom();
                }
            });
        }
    }

    /**
     * Redraws rows in place, keeping the scroll position, for status changes such as acks.
     */
    private void refreshMessagesOnAck(){
        if (messageAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageAdapter
                            .refresh();
                }
            });
        }
    }

    /**
     * When the event is about this peer, the title becomes the contact's note, else the nick, else
     * the name. For example, an empty note and nick "Li" gives "Li". The adapter is refreshed for
     * every event, including those for other contacts.
     */
    public void onEvent(ChatContactEvent event) {
        MemberInfoParseBean infoBean = event.getMemberInfo();
        if (infoBean != null && infoBean.data != null) {
            if (toUsername != null && toUsername.equals(infoBean.data.imid)) {
                toNickName = TextUtils.isEmpty(infoBean.data.note) ? (TextUtils.isEmpty(infoBean.data.nick) ? infoBean.data.name : infoBean.data.nick) : infoBean.data.note;
                setTitleName(toNickName);
            }
        }
        //刷新listview
        messageAdapter.refresh();
    }

    private void setTitleName(String toName) {
        titleTextView.setText(toName);
    }

    /**
     * 监听分组中成员的变化
     */
    private class GroupRemoveListener extends GroupReomveListener {

        /**
         * The toast appears for any group, but the screen closes only when the affected group is
         * the one shown here.
         */
        @Override
        public void onUserRemoved(final String groupId, String groupName) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(ChattingActivity.this, "你被群创建者从此群中移除", Toast.LENGTH_SHORT)
                            .show();
                    if (toUsername.equals(groupId)) {
                        finish();
                    }
                }
            });
        }

        @Override
        public void onGroupDestroy(final String groupId, String groupName) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(ChattingActivity.this, "当前群聊已被群创建者解散", Toast.LENGTH_SHORT)
                            .show();
                    if (toUsername.equals(groupId)) {
                        finish();
                    }
                }
            });

        }

    }

    /**
     * Push-to-talk handler for the record button. A press starts recording and progress ticks.
     * Releasing inside the button sends the clip, while releasing above its top edge discards it.
     * A clip is sent automatically at `maxRecordDuration`.
     */
    class VoiceTouchListener implements View.OnTouchListener {
        private int recordedDuration;
        private long startTime = 0;
        /**
         * Recording limit in milliseconds, 120000 or two minutes; it is also the progress bar's
         * maximum.
         */
        private final int maxRecordDuration = 120000;
        private final TextView pressButton;
        /**
         * Set once the limit has triggered an automatic send, so the following release does not
         * send or discard a second time.
         */
        private boolean timeUp = false;

        /**
         * While the recording overlay is visible, it re-posts itself every 500 ms and shows
         * elapsed milliseconds, so 60000 fills half the bar. At the limit it sends once and hides
         * the overlay, and the next tick then stops re-posting.
         */
        @SuppressLint("HandlerLeak")
        private Handler progressHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 1) {
                    if (recordingContainer.getVisibility() == View.VISIBLE) {
                        sendEmptyMessageDelayed(1, 500);
                    }

                    recordedDuration = (int) (System.currentTimeMillis() - startTime);
                    if (startTime > 0 && recordedDuration < maxRecordDuration) {
                        recordProgressBar.setProgress(recordedDuration);
                    } else {
                        // 超过最长录音时间，自动发送
                        if (!timeUp) {
                            stopAndSendVoice();
                            timeUp = true;
                            recordingContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        };

        /**
         * Setting the maximum here makes the progress bar count in milliseconds.
         */
        public VoiceTouchListener(TextView button) {
            pressButton = button;

            recordProgressBar.setMax(maxRecordDuration);
        }

        void showToast(String msg) {
            Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
        }

        /**
         * Returns true for the gestures it handles, so the button keeps receiving the rest of
         * them.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumeEvent = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Without mounted external storage the press is left unconsumed. The button
                    // then gets no further events for this gesture, and nothing is recorded.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        showToast("发送语音需要sdcard支持！");
                        break;
                    }
                    startTime = System.currentTimeMillis();
                    recordedDuration = 0;
                    timeUp = false;
                    // Ticks start before the recorder does, so the progress bar begins from zero.
                    progressHandler.sendEmptyMessage(1);

                    pressButton.setText(com.ralvodor.wallet.R.string.button_releasetosend);
                    try {
                        pressButton.setPressed(true);
                        wakeLock.acquire();
                        if (VoicePlayClickListener.isPlaying) {
                            //这里之所以在这里停止播放语音，是为了触摸录音时，语音播放也停止，不然会有之间时间差
                            VoicePlayClickListener.currentListener.stopPlaying();
                        }
                        recordingContainer.setVisibility(View.VISIBLE);
                        recordingHintView.setText(getString(com.ralvodor.wallet.R.string.move_up_to_cancel));
                        recordingHintView.setBackgroundColor(Color.TRANSPARENT);
                        voiceRecorder.startRecording(null, toUsername, getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                        pressButton.setPressed(false);
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }

                        if (voiceRecorder != null) {
                            voiceRecorder.discardRecording();
                        }
                        recordingContainer.setVisibility(View.INVISIBLE);
                        showToast(getString(com.ralvodor.wallet.R.string.recoding_fail));
                        break;
                    } finally {
                        // Runs whether or not recording started, so every press with storage
                        // available records tracking event 6.
                        EventTracker.getInstance().trackChatDetail(ChattingActivity.this, 6);
                    }
                    consumeEvent = true;

                    break;
                case MotionEvent.ACTION_UP:
                    pressButton.setText(com.ralvodor.wallet.R.string.button_pushtotalk);
                    pressButton.setPressed(false);
                    recordingContainer.setVisibility(View.INVISIBLE);
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    // When `timeUp` is set, the clip was already sent by the progress handler.
                    if (!timeUp) {
                        // A negative Y means the finger was released above the top edge of the
                        // button.
                        if (event.getY() < 0) {
                            // discard the recorded audio.
                            voiceRecorder.discardRecording();

                        } else {
                            // 发送语音消息
                            stopAndSendVoice();
                        }
                    }
                    consumeEvent = true;

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getY() < 0) {
                        recordingHintView.setText(getString(com.ralvodor.wallet.R.string.release_to_cancel));
                        recordingHintView.setBackgroundResource(R.drawable.recording_text_hint_bg);
                    } else {
                        recordingHintView.setText(getString(com.ralvodor.wallet.R.string.move_up_to_cancel));
                        recordingHintView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // After an automatic send, the move is turned into an `ACTION_UP` and
                    // re-dispatched so the button and overlay reset. Because `timeUp` is already
                    // set, that up event neither sends nor discards.
                    if (timeUp) {
                        event.setAction(MotionEvent.ACTION_UP);
                        v.dispatchTouchEvent(event);
                    }
                    consumeEvent = true;

                    break;
                // Cancel and other actions reset the button text, hide the overlay and discard the
                // recording, ignoring any error.
                default:
                    pressButton.setText(com.ralvodor.wallet.R.string.button_pushtotalk);
                    recordingContainer.setVisibility(View.INVISIBLE);
                    try {
                        if (voiceRecorder != null) {
                            voiceRecorder.discardRecording();
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
            return consumeEvent;
        }

        /**
         * A positive length from `stopRecoding` sends the file. The value -1011 is shown as a
         * missing microphone permission, and any other non-positive length is treated as too
         * short. Exceptions become toasts.
         */
        private void stopAndSendVoice() {
            try {
                int length = voiceRecorder.stopRecoding();
                if (length > 0) {
                    sendVoiceMessage(voiceRecorder.getVoiceFilePath(), voiceRecorder.getVoiceFileName(toUsername),
                            Integer.toString(length), false);
                } else if (length == -1011) {
                    showToast("无录音权限");
                } else {
                    showToast("录音时间太短");
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                showToast("请检查应用是否开启录音权限");
                AppLogger.logVerbose("SendVoice", e + "");
            } catch (Exception e) {
                showToast("发送失败，请检测是否有录音的权限");
            }
        }
    }

    /**
     * Leaving the screen releases the wake lock, stops any voice playback and discards a recording
     * in progress.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentListener != null) {
            VoicePlayClickListener.currentListener.stopPlaying();
        }
        try {
            // 停止录音
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
                recordingContainer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * An intent for the same peer, by its `userId` extra, just clears the unread count. Any other
     * intent, including one without `userId`, finishes this screen and starts a new one with that
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String extra = intent.getStringExtra("userId");
        if (toUsername.equals(extra)) {
            markMessagesRead();
            super.onNewIntent(intent);
        } else {
            finish();
            ActivityLauncher.startActivity(this, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 拍照
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TAKE_PHOTO) {
            // The file name comes from the `PIC_NAME` preference that `openCamera` wrote before
            // launching the camera. The file is added to the media store before it is sent.
            String path = FileUtils.getCameraDir() + "/" + PrefsHelper.getString("PIC_NAME", "");
            File file = new File(path);
            if (file != null && file.exists()) {
                FileUtils.scanMediaFile(path, getApplicationContext());
                sendImageMessage(file.getAbsolutePath());
            }
            AppLogger.logVerbose(currentPageName, "file.exists()="+file.exists()+" "+file);
        } else if (requestCode == REQUEST_CODE_SELECT_IMAGES && data != null) {
            ArrayList<Image> images = (ArrayList<Image>) data.getSerializableExtra("selectImages");
            if (images != null && images.size() > 0) {
                selectedImages.clear();
                for (Image image : images) {
                    if (new File(image.path).exists()) {
                        selectedImages.add(image);
                        sendImageMessage(image.path);
                        AppLogger.logDebug(currentPageName,image.path + " EXIST");
                    } else {
                        AppLogger.logError(currentPageName,image.path + " NOT EXIST");
                    }
                }

            }
        } else if (resultCode == 5001) {
            messageAdapter = new ChattingAdapter(this, toUsername, conversation, chatType);
            messageAdapter.setEnquiryListener(this);
            listView.setAdapter(messageAdapter);
            messageAdapter.refreshToBottom();
            messageAdapter.setOpenId(targetId);
        }

        // The context menu returns the message's list position in the `position` extra. Copy casts
        // the body to text before copying it.
        if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
            switch (resultCode) {
                case RESULT_CODE_COPY: // 复制消息
                    EMMessage copyMsg = messageAdapter.getMessage(data.getIntExtra("position", -1));
                    PublicUtils.copyText2(((TextMessageBody) copyMsg.getBody()).getMessage(), getApplicationContext());
                    break;
                case RESULT_CODE_DELETE: // 删除消息
                    EMMessage deleteMsg = messageAdapter.getMessage(data.getIntExtra("position", -1));
                    if (conversation != null)
                        conversation.removeMessage(deleteMsg.getMsgId());
                    // After deleting, the list redraws at the row before the removed one; for
                    // example, position 5 refreshes to 4.
                    messageAdapter.refreshTo(data.getIntExtra("position", messageAdapter.getCount()) - 1);
                    break;

                // Opens the forward screen with the message id and the optional `extUrl`;
                // `sendForwardMessage` reads both extras when a chat screen is started with them.
                case RESULT_CODE_FORWARD: // 把消息转发给好友
                    EMMessage forwardMsg = messageAdapter.getMessage(data.getIntExtra("position", 0));
                    Intent intent = new Intent(this, ChattingForwardAty.class);
                    intent.putExtra("forward_msg_id", forwardMsg.getMsgId());
                    intent.putExtra("extUrl", data.getStringExtra("extUrl"));
                    ActivityLauncher.startActivity(this, intent);
                    break;

                case RESULT_CODE_RESENT: // 重发消息
                    resendMessage();
                    break;

                default:
                    break;
            }

        }
        // A successful result for any of these request codes resends the message at `resendPos`.
        if (resultCode == RESULT_OK) { // 重发消息
            if (requestCode == REQUEST_CODE_TEXT) {
                resendMessage();

            } else if (requestCode == REQUEST_CODE_VOICE) {
                resendMessage();

            } else if (requestCode == REQUEST_CODE_PICTURE) {

                resendMessage();

            } else if (requestCode == REQUEST_CODE_LOCATION) {
                resendMessage();

            } else if (requestCode == REQUEST_CODE_VIDEO || requestCode == REQUEST_CODE_FILE) {

                resendMessage();

            }
        }
    }

    /**
     * Routes the system back key through `exitChat`, so the draft and the sent flag are handled as
     * with the back button.
     */
    @Override
    public void onBackPressed() {
        exitChat();
    }

    /**
     * Undoes each registration made in `setListener` and clears the current chat id set in
     * `processBiz`.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityInstance = null;
        unregisterReceiver(ackReceiver);
        unregisterReceiver(deliveryAckReceiver);
        EMChatManager.getInstance().unregisterEventListener(chatListener);
        ChatSessionManager.getInstance().setCurrentChatId("");
    }

    /**
     * Without the camera permission, this only requests it, and the user must tap again
     * afterwards. Otherwise it names the photo after the current millisecond time plus `.jpg`. It
     * saves that name synchronously so `onActivityResult` can find the file, then asks the camera
     * to write to that path.
     */
    private void openCamera() {
        if (!checkPermission(Manifest.permission.CAMERA)) {
            requestPermissionIfNecessary(Manifest.permission.CAMERA, getString(R.string.camera_premissions),
                    R.string.need_camera_sdk_premissions);
        } else {
            cameraPicName = System.currentTimeMillis() + ".jpg";
            PrefsHelper.putStringSync("PIC_NAME", cameraPicName);
            File outFile = new File(FileUtils.getCameraDir(), cameraPicName);
            Uri uri = Uri.fromFile(outFile);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
        }
    }

    /**
     * Clears both this screen's list and the shared library selection so the picker starts empty.
     * Mode 0 is passed with a cap of `MAX_SELECT_IMAGE_COUNT`.
     */
    private void openMediaSelector() {
        selectedImages.clear();
        MediaLibrary.getInstance().resetSelection();
        Intent intent = new Intent();
        intent.setClass(this, MediaSelectActivity.class);
        intent.putExtra("select_mode", 0);
        intent.putExtra("select_image_max", MAX_SELECT_IMAGE_COUNT);
        startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGES);
    }

    // 下面发送消息的方法

    private void sendTextMessage(String content) {
        sendTextMessageWithCallback(content, null);
    }

    /**
     * Does nothing while `conversation` is null. Otherwise it builds a text message to
     * `toUsername`, typed as a group message for group chats, and adds the sender attributes. It
     * then stores the message in the conversation, scrolls, clears the input and updates the
     * matching contact's last message. The optional callback can add fields to the
     * customer-service JSON before it is attached.
     */
    private void sendTextMessageWithCallback(String content, Callback<JSONObject> callback) {
        if (conversation != null) {
            hasSentMessage = true;
            ChatHelper.ensureConnected(this);
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);

            if (chatType == GROUP_CHAT_TYPE) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            }
            message.setReceipt(toUsername);
            TextMessageBody txtBody = new TextMessageBody(content);
            message.addBody(txtBody);
            // Attributes are applied before `addMessage`, so they are part of the message the
            // conversation stores.
            applyCustomerServiceAttributes(message, callback);
            // 把messgage加到conversation中
            conversation.addMessage(message);
            messageAdapter.refreshToBottom();
            chatInputView.setText("");
            setResult(RESULT_OK);

            AppLogger.logInfo("发送成功！"+contactInfo);
            if (contactInfo != null) {
                ContactInfoManager.getInstance()
                        .updateLastMessage(contactInfo.kid, contactInfo.imid, GsonUtil.toJson(new ImmsgBean().getTxtContent(txtBody.getMessage())));
            }
            // A forwarded-content request is answered once with code 200 and the peer's id, and
            // then the flag is cleared.
            if(isForwardContent){
                isForwardContent = false;
                ForwardContentEvent event = new ForwardContentEvent(0);
                event.code = 200;
                event.targetHxId = (toUsername);
                EventBus.post(event);
            }
        }
    }

    /**
     * 发送图片消息
     *
     * @param path
     */
    private void sendImageMessage(String path) {
        // Same flow as the text send, minus the input clearing and the forward event. The file at
        // `path` becomes the image body, and the contact's last message records its remote URL,
        // name, secret and size.
        if (conversation != null) {
            hasSentMessage = true;
            ChatHelper.ensureConnected(this);
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
            if (chatType == GROUP_CHAT_TYPE) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            }
            message.setReceipt(toUsername);
            applyChatAttributes(message);
            String imagePath = path;

            ImageMessageBody body = new ImageMessageBody(new File(imagePath));
            AppLogger.logVerbose("picPath",imagePath);
            message.addBody(body);
            conversation.addMessage(message);
            messageAdapter.refreshToBottom();
            setResult(RESULT_OK);

            AppLogger.logInfo("发送成功！"+contactInfo);
            if (contactInfo != null) {
                ContactInfoManager.getInstance()
                        .updateLastMessage(contactInfo.kid, contactInfo.imid, GsonUtil.toJson(new ImmsgBean().getImgContent(body.getRemoteUrl(), body.getFileName(), body.getSecret()
                                , new ImmsgBean.ImgSize(String.valueOf(body.getWidth()), String.valueOf(body.getHeight())))));
            }
        }

    }

    /**
     * The image and voice sends use this variant, which passes no callback.
     */
    private void applyChatAttributes(EMMessage message) {
        applyCustomerServiceAttributes(message, null);
    }

    /**
     * Every message carries the sender's nick and avatar from preferences, plus `hx_openid` when
     * known. Customer-service messages also get a `weichat` object. Its `visitor` holds the
     * nickname and phone for logged-in users, plus a description of whether an agent is assigned
     * (有 or 无), the app version, OS release and device model. `agentUsername` is included once
     * fetched. The callback sees the object before it is attached. A `JSONException` leaves
     * `weichat` unset.
     */
    private void applyCustomerServiceAttributes(EMMessage message, Callback<JSONObject> callback) {
        if (!TextUtils.isEmpty(myOpenId)) {
            message.setAttribute("hx_openid", myOpenId);
        }
        message.setAttribute("hx_nick", PrefsHelper.getString("userName", ""));
        message.setAttribute("hx_avtar", PrefsHelper.getString("photo", ""));
        if (isKefu) {
            JSONObject msg = new JSONObject();
            JSONObject vistor = new JSONObject();
            try {
                // upload visitor info
                if (LoginStateHelper.isLoggedIn()) {
                    vistor.put("userNickname", PrefsHelper.getString("userName", ""));
                    vistor.put("phone", PrefsHelper.getString("mobile", ""));
                }
                vistor.put("description", String.format("Android 老师版 %s专属客服 示例应用%s 系统%s %s", TextUtils.isEmpty(kefuCustomer) ? "无" : "有", ConfigUtil.getVersionName(this), Build.VERSION.RELEASE, Build.MODEL));
                msg.put("visitor", vistor);
                if (!TextUtils.isEmpty(kefuCustomer)) {
                    msg.put("agentUsername", kefuCustomer);
                }
                if (callback != null) {
                    callback.onResult(msg);
                }
                message.setAttribute("weichat", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送语音
     */
    private void sendVoiceMessage(String filePath, String fileName, String length, boolean isResend) {
        if (conversation != null && new File(filePath).exists()) {
            try {
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
                if (chatType == GROUP_CHAT_TYPE) {
                    message.setChatType(EMMessage.ChatType.GroupChat);
                }
                message.setReceipt(toUsername);
                applyChatAttributes(message);
                int len = StringUtils.parseInt(length);
                VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
                message.addBody(body);

                conversation.addMessage(message);
                messageAdapter.refreshToBottom();
                setResult(RESULT_OK);
                if (contactInfo != null) {
                    ContactInfoManager.getInstance()
                            .updateLastMessage(contactInfo.kid, contactInfo.imid, GsonUtil.toJson(new ImmsgBean().getVoiceContent(body.getRemoteUrl(), body.getFileName(), body.getSecret(), String.valueOf(body.getLength()))));
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Only text and image messages are forwarded; other types are ignored. Text is replaced by the
     * `extUrl` extra when that is present. An image uses its local file, or the thumbnail path
     * when the full file is gone, and nothing is sent when there is no local path.
     */
    protected void sendForwardMessage(String forwardMsgId) {
        EMMessage forward_msg = EMChatManager.getInstance().getMessage(forwardMsgId);
        if (forward_msg != null) {
            EMMessage.Type type = forward_msg.getType();
            switch (type) {
                case TXT:
                    String content = ((TextMessageBody) forward_msg.getBody()).getMessage();
                    String extUrl = getIntent().getStringExtra("extUrl");
                    sendTextMessage(TextUtils.isEmpty(extUrl) ? content : extUrl);// 发送消息
                    break;
                case IMAGE:
                    String filePath = ((ImageMessageBody) forward_msg.getBody()).getLocalUrl();
                    if (filePath != null) {
                        if (!new File(filePath).exists()) {
                            // 不存在大图发送缩略图
                            filePath = ThumbPathUtil.toThumbPath(filePath);
                        }
                        sendImageMessage(filePath);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 重发消息
     */
    private void resendMessage() {
        if (conversation != null) {
            if (resendPos >= 0 && resendPos < messageAdapter.getCount()) {
                ChatHelper.ensureConnected(this);
                EMMessage resendMsg = conversation.getMessage(resendPos);
                resendMsg.status = EMMessage.Status.CREATE;
                messageAdapter.refreshTo(resendPos);
            } else {
                AppLogger.logError("resendPos=" + resendPos);
            }
        }
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void refresh(Object... _args) {

    }

    /**
     * Number of older messages each pull-to-refresh asks for; a shorter page turns pulling off.
     */
    private static final int pageSize = 20;

    private long lastRefreshTime = 0L;

    /**
     * Sends the enquiry detail as text. The callback adds `ctrlType` "enquiry" and `ctrlArgs`
     * (invite id, session id, detail and summary as a string) to the `weichat` object. It runs
     * only in customer-service chats, because only that branch calls it.
     */
    @Override
    public void doEnquiry(final String inviteId, final String serviceSessionId, final String detail, final int summary) {
        sendTextMessageWithCallback(detail, new Callback<JSONObject>() {
            @Override
            public void onResult(JSONObject jo) {
                try {
                    JSONObject args = new JSONObject();
                    args.put("inviteId", inviteId);
                    args.put("serviceSessionId", serviceSessionId);
                    args.put("detail", detail);
                    args.put("summary", String.valueOf(summary));
                    jo.putOpt("ctrlType", "enquiry");
                    jo.put("ctrlArgs", args);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private Context context;

    /**
     * Acts only on `errcode` 0. It fills `targetId` only if still empty, saves the returned
     * profile to the user store and titles the screen with the stored user's remark. Errors are
     * logged and otherwise ignored.
     */
    private void handleMemberImid(MemberImidParseBean bean) {
        if (bean != null && bean.errcode == 0) {
            try {
                if (TextUtils.isEmpty(targetId)) {
                    targetId = bean.memberid;
                }
                ChatUserTable store = ChatHelper.getUserDb(this);
                if (store != null) {
                    store.updateUserProfile(bean.getUserBean());
                    ChatUser user = store.findUserByUserId(bean.memberid);
                    if (user != null) {
                        setTitleName(user.getRemarkIfExits());
                    }
                }
            } catch (Exception e) {
                AppLogger.logDebug("处理公众号菜单出错", e);
            }
        }
    }

    /**
     * Connects the input bar to this screen: send text, keep the last row visible on mode changes,
     * and supply the album and camera panel entries. The remaining callbacks do nothing.
     */
    private class InputCallback implements ChattingInputView.InputListener {

        @Override
        public void onSend(String text) {
            sendTextMessage(text);

        }

        @Override
        public void onExtraClicked() {

        }

        @Override
        public void onSendWithExtras(String data, HashMap<Object, Object> extras) {

        }

        @Override
        public void onSemanticAnswer(SemanticAnswer answer) {

        }

        @Override
        public void onModeChanged() {
            // Jumps to the last row so the newest message stays visible when the input mode
            // changes.
            listView.setSelection(listView.getCount() - 1);
        }

        @Override
        public void onPanelHidden() {

        }

        /**
         * Builds the two extra-panel entries: "相册" opens the media picker and "拍照片" opens the
         * camera, both with type 1 and visible.
         */
        @Override
        public List<TreeItem> getExpressionTabs() {
            List<TreeItem> tabs = new ArrayList<TreeItem>();
            ChatMenuItem mi = null;
            mi = new ChatMenuItem("相册");
            tabs.add(mi.setVisible(true).setIcon(com.ralvodor.wallet.R.drawable.im_chat_take_album).setType(1).setClickListener(new TreeItem.ItemClickListener() {
                @Override
                public void onClick() {
                    openMediaSelector();
                }
            }));
            mi = new ChatMenuItem("拍照片");
            tabs.add(mi.setVisible(true).setIcon(com.ralvodor.wallet.R.drawable.im_chat_take_photo).setType(1).setClickListener(new TreeItem.ItemClickListener() {
                @Override
                public void onClick() {
                    openCamera();
                }
            }));
            return tabs;
        }
    }
}
