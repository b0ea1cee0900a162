/*
 * Drives a chat screen for one conversation, single or group, on top of the EaseMob chat client.
 * start() reads the launching Intent, builds the adapter over a shared list of TreeItem rows, and
 * then loads messages from the EMConversation on an io thread. toChatRow maps each message to a
 * row, and the finished rows are applied on the main thread. Text, image, voice, link, forward and
 * revoke actions each build an EMMessage, stamp sender and group attributes through
 * attachMessageInfo, append it locally and hand it to ChatIdUtils.sendMessage2. SendCallback then
 * refreshes the list and posts a ConversationDataEvent. Incoming events route through onNewMessage
 * to a reload or a command handler. start() must run first, because initFromIntent creates the
 * adapter, recorder, player and wake lock the other methods use.
 */
package com.ralvodor.module.chatting.liaoliao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.message.ChatIdUtils;
import com.ralvodor.chat.message.ChatMessageHelper;
import com.ralvodor.chat.message.GroupLoader;
import com.ralvodor.chat.message.MessageSender;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.chatting.R;
import com.ralvodor.module.chatting.groupchatsetting.GroupChatSettingActivity;
import com.ralvodor.module.chatting.helper.ChatDisplayHelper;
import com.ralvodor.module.chatting.helper.ChatEnquiryHelper;
import com.ralvodor.module.chatting.helper.ChatNameResolver;
import com.ralvodor.module.chatting.helper.VoicePlayer;
import com.ralvodor.module.chatting.helper.VoiceRecorder;
import com.ralvodor.module.chatting.liaoliao.message.ChatMessageItem;
import com.ralvodor.module.chatting.liaoliao.message.ChatMessageItem2;
import com.ralvodor.module.chatting.liaoliao.message.CommandMessageItem;
import com.ralvodor.module.chatting.liaoliao.message.EmptyMessageItem;
import com.ralvodor.module.chatting.liaoliao.message.EnquiryMessageItem;
import com.ralvodor.module.chatting.liaoliao.message.EnrollItem;
import com.ralvodor.module.chatting.liaoliao.message.ImageMessageItem;
import com.ralvodor.module.chatting.liaoliao.message.LeaveMessageItem;
import com.ralvodor.module.chatting.liaoliao.message.LinkMessageItem;
import com.ralvodor.module.chatting.liaoliao.message.MpMbChatItem;
import com.ralvodor.module.chatting.liaoliao.message.NewFeatureMessageItem;
import com.ralvodor.module.chatting.liaoliao.message.PublicAccountItem;
import com.ralvodor.module.chatting.liaoliao.message.ReceivedNoticeItem;
import com.ralvodor.module.chatting.liaoliao.message.SemanticTipItem;
import com.ralvodor.module.chatting.liaoliao.message.VoiceMessageItem;
import com.ralvodor.module.chatting.liaoliao.monitor.KeywordMonitor;
import com.ralvodor.module.chatting.menu.item.ChatMenuItem;
import com.ralvodor.module.chatting.semantic.SemanticAnalysis;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.bean.config.BeiliaoPluginsBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsMemberKindergartenBean;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatSettingsBean;
import com.ralvodor.sharelibrary.bean.message.MpLnBean;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;
import com.ralvodor.sharelibrary.constants.IntentKeys;
import com.ralvodor.sharelibrary.group.GroupInfoRepository;
import com.ralvodor.sharelibrary.model.ConversationDataEvent;
import com.ralvodor.sharelibrary.model.ShareOptions;
import com.ralvodor.util.EventTracker;
import com.ralvodor.sharelibrary.tree.adpater.TreeAdapter;
import com.ralvodor.sharelibrary.tree.adpater.TreeRecyclerViewType;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ActivityNavigator;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.Callback;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.easemob.EMCallBack;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import easemob.ext.bean.ImageShowBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LiaoliaoChatPresenter implements ChatContract.ChatPresenter {
    /**
     * Taken from the view in initFromIntent; runOnUi does nothing while it is null.
     */
    Activity activity;
    /**
     * Conversation id from the "userId" extra. It is the receipt of every message sent here and
     * the key for drafts, prefs flags and group lookups.
     */
    String userId;
    /**
     * Row whose voice animation follows the player's progress. It is reset and replaced when
     * another voice is tapped, and cleared when progress reaches 100.
     */
    VoiceMessageItem currentVoice;
    /**
     * Created only for group chats. Its keywords load once group settings arrive; it checks
     * successfully sent text and uploads revocations.
     */
    KeywordMonitor monitor;
    /**
     * Null until loadGroupSettings succeeds, so every reader checks both it and its info field for
     * null.
     */
    GroupChatSettingsBean groupSettings;
    /**
     * The same list instance is handed to the adapter in initFromIntent, so every change to it is
     * followed by an adapter notify call.
     */
    private List<TreeItem> messages;
    /**
     * True while a setLoading pipeline runs. It is cleared on both success and error, and any
     * setLoading call made meanwhile is dropped.
     */
    private boolean loadingMore;
    private TreeAdapter<TreeItem> adapter;
    private EMConversation conversation;
    private String photo;
    /**
     * Share parameters from the Intent. sendSharedContent clears this field after the first
     * successful load, so the shared content is sent once.
     */
    private HashMap<String, String> shareMap;
    private VoiceRecorder voiceRecorder;
    private VoicePlayer voicePlayer;
    /**
     * Result of dataSource.isMember(userId). It also decides isInputEnabled, how the chat user is
     * loaded, and whether the weichat attribute is added.
     */
    private boolean isVisitor;
    private Intent intent;
    /**
     * One instance reused by resend, so its lastProgress value carries over between resends.
     */
    private EMCallBack sendCallback;
    /**
     * Chat until initFromIntent decides otherwise from the Intent.
     */
    private EMMessage.ChatType chatType = EMMessage.ChatType.Chat;
    /**
     * Exists only in group chats, created in start; toChatRow and refreshTitle skip it when null.
     */
    private ChatNameResolver groupMembers;
    private String targetId;
    private PowerManager.WakeLock wakeLock;
    private String kindergartenId;
    /**
     * Set by transmit; forwardMessage acts only when the requested id matches this message.
     */
    private EMMessage forwardMessage;
    private boolean semanticEnabled;
    private SemanticAnalysis semanticAnalysis;
    private List<BeiliaoPluginsBean> plugins;
    private ChatUser chatUser;
    /**
     * Starts as the "intent_mtype" extra and is overwritten with the new name by
     * onGroupNameChanged; it is passed on for answer and link cards.
     */
    private String messageType;

    private final ChatContract.ChatView view;
    private final ChatContract.ChatModel dataSource;
    private final ChatContract.ChatBehavior listener;

    /**
     * Only stores its arguments; nothing is read from the Intent until start().
     */
    public LiaoliaoChatPresenter(final ChatContract.ChatView view, Intent intent, ChatContract.ChatModel dataSource, final ChatContract.ChatBehavior listener, boolean semanticEnabled) {
        this.view = view;
        this.dataSource = dataSource;
        this.listener = listener;
        this.intent = intent;
        this.semanticEnabled = semanticEnabled;
    }

    //界面初始化
    private void initFromIntent() {
        // Reads every Intent value and builds the adapter, recorder, wake lock and player. start()
        // calls it before anything else.
        activity = view.getActivity();
        //用户id
        this.userId = intent.getStringExtra("userId");
        this.messageType = intent.getStringExtra("intent_mtype");
        this.targetId = intent.getStringExtra("targetid");
        this.photo = PrefsHelper.getString("photo", "");
        this.isVisitor = this.dataSource.isMember(userId);
        //幼儿园id
        this.kindergartenId = intent.getStringExtra("kindergartenid");
        String intentName = intent.getAction();

        // An explicit chat type int takes priority. -1 means the extra is absent, and then the
        // action decides: GroupChat only when the action equals the group action string or its
        // resolved package name, otherwise Chat. An int matching no ordinal leaves the default
        // Chat.
        int chatIntType = intent.getIntExtra(IntentKeys.CHAT_TYPE_INT_KEY, -1);
        if (chatIntType == -1) {
            chatType = !"com.ralvodor.app.chatting.group".equals(intentName) && !TextUtils.equals(ActivityNavigator.resolvePackage("com.ralvodor.app.chatting.group"), intentName) ? EMMessage.ChatType.Chat : EMMessage.ChatType.GroupChat;
        } else if (chatIntType == EMMessage.ChatType.Chat.ordinal()) {
            chatType = EMMessage.ChatType.Chat;
        } else if (chatIntType == EMMessage.ChatType.GroupChat.ordinal()) {
            chatType = EMMessage.ChatType.GroupChat;
        } else if (chatIntType == EMMessage.ChatType.ChatRoom.ordinal()) {
            chatType = EMMessage.ChatType.ChatRoom;
        }

        //分享信息
        shareMap = (HashMap<String, String>) intent.getSerializableExtra(AppConstants.SHARE_PARAMS);
        messages = new ArrayList<>();
        // The adapter and the presenter share the messages list from here on.
        adapter = new TreeAdapter<TreeItem>(activity, TreeRecyclerViewType.SHOW_ALL);
        adapter.setData(messages);
        view.setAdapter(adapter);
        sendCallback = new SendCallback();
        voiceRecorder = new VoiceRecorder(activity, null, userId);
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // Acquired in hideAllPanels when recording starts and released in clearUnread.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Liaoliao");
        // The player reports percent progress. At 100 the current row is reset and cleared before
        // the next check, so the finished row gets no extra frame. For example, 40 advances one
        // frame, while 100 resets the row and advances nothing.
        voicePlayer = new VoicePlayer(activity, new VoicePlayer.PlayListener() {
            @Override
            public void onProgress(int percent) {
                AppLogger.logWarn("Audio percent is " + percent);
                if (percent == 100 && currentVoice != null) {
                    currentVoice.resetVoiceFrame();
                    currentVoice = null;
                }
                if (currentVoice != null) {
                    currentVoice.nextVoiceFrame();
                }
            }

            @Override
            public void onComplete(int position) {

            }
        });
        // hasMoreHistory is true only for group chats, so the keyword monitor exists only there.
        if (hasMoreHistory())
            monitor = new KeywordMonitor();
    }

    @Override
    public String getChatId() {
        return userId;
    }

    @Override
    public String getChatTitle() {
        return targetId;
    }

    /**
     * Returns the semanticEnabled constructor flag, not a value derived from chatType.
     */
    @Override
    public boolean isSingleChat() {
        return semanticEnabled;
    }

    /**
     * semanticAnalysis is set only by applyKindergartens after loadHistory succeeds, so this stays
     * false until then.
     */
    @Override
    public boolean isRequestAnswerEnabled() {
        return semanticAnalysis != null;
    }

    @Override
    public void onSemanticSelected(int position) {
        this.view.setBackground(position);
    }


    @Override
    public EMMessage.ChatType getChatType() {
        return chatType;
    }

    @Override
    public boolean isVoiceMode() {
        // stopVoice branches on this: true sends a link card, false opens group settings.
        return chatType == EMMessage.ChatType.Chat;
    }

    @Override
    public boolean hasMoreHistory() {
        // True only for GroupChat; the rest of the class uses it as its group-chat test.
        return chatType == EMMessage.ChatType.GroupChat;
    }

    @Override
    public void onGroupNameChanged(String newName) {
        this.messageType = newName;
    }

    @Override
    public void start() {
        initFromIntent();
        if (TextUtils.isEmpty(userId)) {
            this.view.setEmptyTip(R.string.im_chat_error_start);
            this.view.dismissDialog();
        } else {
            try {
                conversation = MessageSender.getConversation(userId, chatType);
                if (hasMoreHistory()) {
                    groupMembers = new ChatNameResolver(view.getActivity(), userId);
                    //刷新标题
                    refreshTitle();
                }
                // Opening the chat clears its unread count; the value returned by getLastMessage
                // is not used.
                conversation.resetUnreadMsgCount();
                conversation.getLastMessage();
            } catch (Exception ex) {
                AppLogger.logError("获取聊天会话对象出错：" + ex);
                this.view.dismissDialog();
            }
            AppLogger.logWarn(String.format("imid=%s, %s, mConversation=%s", userId, chatType, conversation));
            // groupMembers is null in single chats at this point.
            adapter.setArguments(this, groupMembers, this.isInputEnabled());
            if (!TextUtils.isEmpty(this.kindergartenId)) {
                // An unparseable id gives -1, and both -1 and 0 skip styling. For example, "12"
                // applies the style for kindergarten 12, while "abc" does nothing.
                int kindergartenId = StringUtils.parseInt(this.kindergartenId, -1);
                if (kindergartenId != -1 && kindergartenId != 0) {
                    KindergartenStyleBean bean = SkinStyleManager.getKindergartenStyleByKid(activity, kindergartenId);
                    view.applyStyle(bean);
                }
            }
            // Restores the draft that handleBack saved for this userId.
            String hint = ChatDisplayHelper.getDraft(userId);
            if (!TextUtils.isEmpty(hint)) {
                this.view.setHint(hint);
            }
            // Single chats load the partner. Other chats first show the locally known group name,
            // or "" if the group is unknown, and then fetch the settings, which overwrite the
            // title.
            if (chatType == EMMessage.ChatType.Chat) {
                this.loadChatUser();
            } else {
                EMGroup group = EMGroupManager.getInstance().getGroup(userId);
                this.view.setTitle(group == null ? "" : group.getGroupName());
                this.loadGroupSettings();
            }
            // true selects the full reload path of setLoading.
            this.setLoading(true);
        }
    }


    private void loadChatUser() {
        // Visitors take the sender from the data source and are not fetched remotely. Members show
        // the cached user at once and then refresh the title when fetchUserInfo returns.
        if (isVisitor) {
            dataSource.getConversationId();
            chatUser = dataSource.getSender(null);
        } else {
            chatUser = this.dataSource.findUser(userId, false);
        }
        if (chatUser != null)
            view.setTitle(chatUser.getRemarkIfExits());
        if (!isVisitor)
            this.dataSource.fetchUserInfo(userId, new SimpleRequestCallback<ChatUser>() {
                @Override
                public void onSuccess(ChatUser data) {
                    chatUser = data;
                    if (chatUser != null)
                        view.setTitle(chatUser.getRemarkIfExits());
                }

            });
    }

    @Override
    public boolean isInputEnabled() {
        return isVisitor;
    }


    @Override
    public String getSemanticText(EMMessage message) {
        // Returns "" when semantic analysis is off. Otherwise, when processing finishes, the list
        // redraws and a tip message may be appended through loadMoreMessages.
        return this.semanticAnalysis == null ? "" : this.semanticAnalysis.processIncoming(message, new SimpleRequestCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                adapter.notifyDataSetChanged();
                if (semanticAnalysis.canShowTip(userId)) {
                    loadMoreMessages();
                }
            }
        });
    }

    //显示发消息的提示
    @Override
    public void onSemanticClick(EMMessage message, String receiver) {
        view.showMessageTip(message, receiver);
    }

    /**
     * @param loading 是否重新加载
     */
    @Override
    public void setLoading(final boolean loading) {
        // loading true replaces the list with all messages of the conversation. false loads up to
        // 20 older messages before the first row's msgId. Row 0's data is cast to EMMessage, and
        // an empty list passes null as the start id.
        if (isConversationNull() || this.loadingMore) {
            AppLogger.logWarn("Skip load messages");
        } else {
            this.loadingMore = true;
            Observable.just(messages.isEmpty() ? null : ((EMMessage) messages.get(0).getData()).getMsgId())
                    .map(new Func1() {
                        @Override
                        public Object call(Object firstId) {
                            // Runs on the io scheduler, as do the database reads and row building
                            // below.
                            return loadFrom((String) firstId);
                        }

                        private List<EMMessage> loadFrom(String firstId) {
                            // Group conversations use the group-specific paging call; the page
                            // size is 20 in both cases.
                            return loading ? conversation.getAllMessages() : conversation.isGroup() ? conversation.loadMoreGroupMsgFromDB(firstId, 20) : conversation.loadMoreMsgFromDB(firstId, 20);
                        }
                    })
                    .map(new Func1() {
                        @Override
                        public Object call(Object loaded) {
                            return toRows((List<EMMessage>) loaded);
                        }

                        // Messages for which toChatRow returns null are dropped, so the row count
                        // can be smaller than the message count.
                        private List<TreeItem> toRows(List<EMMessage> messages) {
                            final List<TreeItem> result = new ArrayList<>();
                            if (!ClickUtil.isEmpty(messages)) {
                                for (EMMessage message : messages) {
                                    TreeItem row = toChatRow(message);
                                    if (row != null) {
                                        result.add(row);
                                    }
                                }
                            }
                            return result;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object result) {
                            applyMessages((List<TreeItem>) result);
                        }

                        private void applyMessages(List<TreeItem> result) {
                            // A full load replaces the list, may append the semantic guide message
                            // through refreshAll, and scrolls to the last row.
                            if (loading) {
                                messages.clear();
                                messages.addAll(result);
                                if (semanticAnalysis != null && semanticAnalysis.canShowGuide(getChatId())) {
                                    refreshAll();
                                }
                                scrollToLatest();
                            } else {
                                // Older rows go in front. Passing result.size() targets the row
                                // that was first before. For example, after 20 rows are prepended,
                                // position 20 is the previous top row.
                                messages.addAll(0, result);
                                scrollToPositionOnUi(result.size());
                            }
                            // Runs after every successful load, but shareMap is cleared on first
                            // use, so shared content is sent once.
                            handleShareIntent();
                            loadingMore = false;
                            view.setMenuVisible(false);
                            markRead();
                        }

                    }, new Action1() {
                        @Override
                        public void call(Object e) {
                            onLoadError((Throwable) e);
                        }

                        // Clearing the flag here lets a later setLoading call run again after a
                        // failure.
                        private void onLoadError(Throwable e) {
                            AppLogger.logError("加载出错：" + e);
                            view.setMenuVisible(false);
                            loadingMore = false;
                        }
                    });
        }
    }

    private TreeItem toChatRow(EMMessage message) {
        // Builds the row for one message and, for ChatMessageItem rows, fills avatar and nickname.
        // It may return null, and callers drop null rows.
        EMMessage.Type messageType = message.getType();
        TreeItem row;
        // The revoke flag is checked before the type, so a revoked image or voice message is shown
        // as a command row.
        if (message.getBooleanAttribute("hx_revoke_type", false)) {
            row = new CommandMessageItem(message);
        } else if (messageType == EMMessage.Type.IMAGE) {
            row = new ImageMessageItem(message);
        } else if (messageType == EMMessage.Type.VOICE) {
            row = new VoiceMessageItem(message);
        } else if (messageType == EMMessage.Type.CMD) {
            row = new CommandMessageItem(message);
        } else {
            // Text-like messages are dispatched on their int "type" attribute; -1 when absent.
            int bmMsgType = message.getIntAttribute("type", -1);
            if (bmMsgType == 9) {
                // These branches return at once and skip the avatar and nickname filling below.
                return new PublicAccountItem(message);
            } else if (bmMsgType == 10) {
                return new MpMbChatItem(message);
            } else if (bmMsgType == 11) {
                // The data source may return null here, and the row is then dropped.
                return dataSource.getLegacyMessageNode(message);
            } else if (bmMsgType == 12) {
                return new EnrollItem(message);
            } else if (bmMsgType == 14) {
                //超级链接消息
                row = new LinkMessageItem(message);
            } else if (bmMsgType == 15) {
                row = dataSource.getMessageNode(message);
            } else if (bmMsgType == 300) {
                row = new ReceivedNoticeItem(message);
            } else if (bmMsgType == 302) {
                row = new LeaveMessageItem(message);
            } else if (bmMsgType == 8080) {
                row = new SemanticTipItem(message);
            } else if (bmMsgType == 8081) {
                row = new NewFeatureMessageItem(message);
            } else if (bmMsgType == 8000) {
                row = new EmptyMessageItem(message);
            } else {
                // Enquiry rows return early and take the chat partner's photo, or null when no
                // partner is loaded.
                if (ChatEnquiryHelper.isEnquiryMessage(message)) {
                    EnquiryMessageItem item = new EnquiryMessageItem(message);
                    item.setAvatarUrl(chatUser != null ? chatUser.getPhoto() : null);
                    return item;
                }
                //聊聊消息
                row = new ChatMessageItem2(message);
            }
        }
        // Only ChatMessageItem rows get an avatar and nickname; other row types are returned as
        // built.
        if (row instanceof ChatMessageItem) {
            ChatMessageItem item = (ChatMessageItem) row;
            //如果是自己发的消息
            if (ChatIdUtils.isSentByMe(message)) {
                item.setAvatarUrl(photo);
                //其他人发的
            } else {

                // LeaveMessageItem carries its own sent-by-me flag, so it gets the local photo
                // even when ChatIdUtils does not report it as sent by this user.
                if (row instanceof LeaveMessageItem && ((LeaveMessageItem) row).isSentByMe()) {
                    item.setAvatarUrl(photo);
                    return row;
                }

                String userId = message.getFrom();
                // Admin senders keep whatever avatar and nickname the row already has.
                if (ChatIdUtils.isAdminId(userId))
                    return row;

                ChatUser user;
                // In single chats every incoming message comes from the loaded partner; in other
                // chats each sender is looked up.
                if (message.getChatType() == EMMessage.ChatType.Chat) {
                    user = chatUser;
                } else {
                    user = dataSource.findUser(userId, false);
                }
                // The avatar comes from the user record, then from the message's hx_avtar
                // attribute, and then, if still empty, from the group member list.
                String photo;
                if (user != null) {
                    photo = user.getPhoto();
                } else {
                    photo = message.getStringAttribute("hx_avtar", "");
                }

                String nickname = null;
                if (groupMembers != null) {
                    nickname = groupMembers.resolveNickName(userId);
                    if (TextUtils.isEmpty(photo)) {
                        photo = groupMembers.resolveAvatarUrl(userId);
                    }
                }

                // The group nickname wins; the user's remark is used only when no group nickname
                // was found.
                if (user != null && TextUtils.isEmpty(nickname)) {
                    nickname = user.getRemarkIfExits();
                }
                item.setAvatarUrl(photo);
                item.setNickName(nickname);
            }
        }
        return row;
    }

    private void appendMessage(EMMessage message) {
        // The message goes into the conversation first and then into the shown list, and the view
        // scrolls to the new last row.
        conversation.addMessage(message);
        TreeItem row = toChatRow(message);
        if (row != null) {
            messages.add(row);
        }
        scrollToLatest();
    }

    @Override
    public void sendText(final String text) {
        sendTextWithCallback(text, null);
    }

    private void sendTextWithCallback(final String text, Callback<JSONObject> callback) {
        // Matches a string made only of whitespace or only of newlines, "" included. For example,
        // "  " shows the empty-send tip, while " a" is sent.
        if (Pattern.matches("(\\s*)|(\\n*)", text)) {
            view.setEmptyTip(R.string.bm_chatting_unalbe_send_empty);
        } else if (!isConversationNull()) {
            final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.setReceipt(userId);
            message.setChatType(this.chatType);
            final TextMessageBody body = new TextMessageBody(text);
            message.addBody(body);
            // Attributes, including a visitor's weichat object changed by the callback, are
            // attached before the listener sees the message.
            attachMessageInfoWithCallback(message, callback);
            //监听方已处理的消息只在本地保存，不再发送
            boolean blocked = this.listener != null && this.listener.canHandleMessage(message, text);
            appendMessage(message);
            // A message the listener handled is stored as a success locally and not sent over the
            // network.
            if (blocked) {
                message.status = EMMessage.Status.SUCCESS;
                ChatIdUtils.saveSentMessage(message);
            } else {
                ChatIdUtils.sendMessage2(message, new SendCallback() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        // The keyword check runs only after a successful send and once group
                        // settings with an info block have loaded.
                        if (monitor != null && groupSettings != null && groupSettings.info != null) {
                            monitor.checkMessage(groupSettings.info.kindergartenid, userId, message);
                        }

                    }
                });
                // Called right after the send is queued, not when it completes.
                if (listener != null) {
                    listener.handleTextClick(body, userId);
                }
            }
        }
    }

    /**
     * Sends an image from a local file path. After success the stored copy is updated, which is
     * where the server-side body details are persisted.
     */
    @Override
    public void sendPhoto(String photoPath) {
        if (!isConversationNull()) {
            final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
            message.setReceipt(userId);
            message.setChatType(this.chatType);
            ImageMessageBody body = new ImageMessageBody(new File(photoPath));
            message.addBody(body);
            attachMessageInfo(message);
            appendMessage(message);
            ChatIdUtils.sendMessage2(message, new SendCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    try {
                        ChatIdUtils.updateMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The listener is told at once, before the upload finishes.
            if (listener != null) {
                listener.handleImageClick(body);
            }
        }
    }

    @Override
    public void sendMediaMessage(String audioPath, int duration) {
        if (!isConversationNull()) {
            final EMMessage audioMessage = EMMessage.createSendMessage(EMMessage.Type.VOICE);
            audioMessage.setReceipt(userId);
            audioMessage.setChatType(this.chatType);
            final VoiceMessageBody body = new VoiceMessageBody(new File(audioPath), duration);
            audioMessage.addBody(body);
            attachMessageInfo(audioMessage);
            appendMessage(audioMessage);
            ChatIdUtils.sendMessage2(audioMessage, new SendCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    try {
                        ChatIdUtils.updateMessage(audioMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            if (listener != null) {
                listener.playVoice(body);
            }
        }
    }

    @Override
    public void sendLinkMessage(String url, String title, String imageUrl, String summary) {
        if (isConversationNull()) return;
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setReceipt(userId);
        message.setChatType(chatType);
        message.setAttribute("type", 14);
        attachMessageInfo(message);
        String ln = GsonUtil.toJson(new MpLnBean(url, title, summary, imageUrl));
        String prefix = view.getActivity().getString(R.string.bm_chat_item_link_prefix);
        String text = prefix + title + "\n" + summary;
        message.setAttribute("ln", ln);
        message.addBody(new TextMessageBody(text));
        appendMessage(message);
        ChatIdUtils.sendMessage2(message, new SendCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                try {
                    ChatIdUtils.updateMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void refreshAll() {
        if (isConversationNull() || this.semanticAnalysis == null) return;
        final EMMessage message = this.semanticAnalysis.createSearchMessage();
        message.setReceipt(userId);
        message.setChatType(this.chatType);
        attachMessageInfo(message);
        appendMessage(message);
        ChatIdUtils.saveSentMessage(message);
    }

    @Override
    public void loadMoreMessages() {
        if (isConversationNull() || this.semanticAnalysis == null) return;
        final EMMessage message = this.semanticAnalysis.createTipMessage();
        message.setReceipt(userId);
        message.setChatType(this.chatType);
        attachMessageInfo(message);
        appendMessage(message);
        ChatIdUtils.saveSentMessage(message);
    }

    @Override
    public void clearMessages() {
        if (isConversationNull()) return;
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setAttribute("type", 15);
        message.setReceipt(userId);
        message.setChatType(chatType);
        attachMessageInfo(message);
        message.addBody(new TextMessageBody(""));
        appendMessage(message);
    }

    @Override
    public void copy(EMMessage message) {
        final String text = ((TextMessageBody) message.getBody()).getMessage();
        PublicUtils.copyText2(text, view.getActivity());
        ToastUtils.showToast(view.getActivity(), text);
    }

    @Override
    public void resend(EMMessage message) {
        if (isConversationNull()) return;
        message.status = EMMessage.Status.CREATE;
        attachMessageInfo(message);
        boolean blocked = this.listener != null && this.listener.canRecall(message);
        // A message the listener accepts through canRecall is marked successful locally instead of
        // being sent.
        if (blocked) {
            message.status = EMMessage.Status.SUCCESS;
            adapter.notifyDataSetChanged();
        } else {
            ChatIdUtils.sendMessage2(message, sendCallback);
            scrollToTop();
        }
    }

    @Override
    public void deleteMessage(int index, EMMessage message) {
        if (isConversationNull()) return;
        conversation.removeMessage(message.getMsgId());
        if (index >= 0 && index < messages.size()) {
            messages.remove(index);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void transmit(EMMessage message) {
        // Remembered so forwardMessage can forward it once a target is chosen.
        forwardMessage = message;
        if (listener != null)
            listener.forward(message);
    }

    @Override
    public void requestAnswer(EMMessage message) {
        this.view.setEmptyTip(R.string.bm_chatting_intelligent_markQuestion_tip);
        if (message != null && ChatIdUtils.isTextMessage(message) && PrefsHelper.getBoolean("MARK_REQUEST_ANSWER_" + message.getMsgId(), true)) {
            PrefsHelper.putBooleanSync("MARK_REQUEST_ANSWER_" + message.getMsgId(), false);
            String question = ((TextMessageBody) message.getBody()).getMessage();
            // 将问题前1000个字符作为问题,忽略之后所有内容
            question = question != null && question.length() > 1000 ? question.substring(0, 1000) : question;
            RequestParams reqParams = new RequestParams();
            reqParams.addParam("content", question);
            HttpClient.getInstance().request(R.string.intelligent_chat_markQuestion, reqParams, new HttpCallback2());
        }
    }

    @Override
    public void loadHistory() {
        this.dataSource.fetchUser(this.targetId, new HttpCallback2() {
            @Override
            public void onSuccess(int status, String result) {
                ContactsMemberKindergartenBean bean = (ContactsMemberKindergartenBean) GsonUtil.fromJson2(result, ContactsMemberKindergartenBean.class);
                if (bean != null && bean.isSuccess()) applyKindergartens(bean);
            }
        });
    }

    @Override
    public String getReportSource() {
        if (this.semanticAnalysis != null && this.semanticAnalysis.getKindergartens() != null) {
            List<ContactsMemberKindergartenBean.KindergartenListBean> kindergartens = this.semanticAnalysis.getKindergartens();
            StringBuilder kindergartenName = new StringBuilder();
            int length = kindergartens.size();
            for (int i = 0; i < length; i++) {
                int id = kindergartens.get(i).id;
                kindergartenName.append(id);
                if ((i + 1) < length) {
                    kindergartenName.append(",");
                }
            }
            return kindergartenName.toString();
        } else {
            return "";
        }
    }


    private void applyKindergartens(ContactsMemberKindergartenBean bean) {
        // Analysis exists only when semanticEnabled was passed and the user is not a teacher. A
        // null result disables refreshAll, loadMoreMessages and request answers.
        this.semanticAnalysis = this.semanticEnabled && !bean.isTeacher() ? new SemanticAnalysis() : null;
        if (this.semanticAnalysis != null) {
            if (bean.kindergartens != null) {
                List<ContactsMemberKindergartenBean.KindergartenListBean> kindergartens = new ArrayList<>();
                // Keeps only kindergartens whose id appears in the listener's selected positions.
                // For example, ids 3, 5 and 7 with selections [5] keep only 5. When
                // bean.kindergartens is null, the analysis keeps its defaults.
                for (ContactsMemberKindergartenBean.KindergartenListBean kindergarten : bean.kindergartens) {
                    List<Integer> selectPositions = listener.getSelectedPositions();
                    if (selectPositions != null) {
                        for (int i : selectPositions) {
                            if (i == kindergarten.id) {
                                kindergartens.add(kindergarten);
                                break;
                            }
                        }
                    }
                }
                this.semanticAnalysis.setKindergartens(kindergartens);
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void forwardMessage(String id, final String userId, final EMMessage.ChatType chatType) {
        if (forwardMessage != null && TextUtils.equals(forwardMessage.getMsgId(), id)) {
            EMMessage message = EMMessage.createSendMessage(forwardMessage.getType());
            message.addBody(forwardMessage.getBody());
            message.setReceipt(userId);
            message.setChatType(chatType);
            attachMessageInfo(message);
            int type = forwardMessage.getIntAttribute("type", -1);
            if (type != -1) {
                message.setAttribute("type", type);
                if (type == 14) {
                    message.setAttribute("ln", forwardMessage.getStringAttribute("ln", ""));
                }
            }
            // The copy is shown here only when the target is this same conversation.
            if (TextUtils.equals(this.userId, userId)) {
                appendMessage(message);
            }
            ChatIdUtils.sendMessage2(message, new SendCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    // Success callbacks are switched to the main thread before the toast is shown.
                    Observable.just(Integer.valueOf(R.string.bm_chatting_success_forward))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1() {

                                private void showToast(Integer resId) {
                                    ToastUtils.showToastRes(activity, resId.intValue());
                                }

                                @Override
                                public void call(Object resId) {
                                    showToast((Integer) resId);
                                }
                            });
                }
            });
        }
    }

    @Override
    public void revoke(final EMMessage message) {
        if (isConversationNull()) return;
        EventTracker.onEvent(view.getActivity(), R.string.bm_monitor_event_chat_revoke);
        message.setAttribute("hx_revoke_type", true);
        EMChatManager.getInstance().updateMessageBody(message);
        updateMessageRow(message);
        if (monitor != null && groupSettings != null && groupSettings.info != null) {
            monitor.uploadRemoval(groupSettings.info.kindergartenid, userId, message.getMsgId());
        }
        EMMessage revokeMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        revokeMessage.setReceipt(userId);
        revokeMessage.setChatType(chatType);
        CmdMessageBody cmdMsgBody = new CmdMessageBody("recall_message_action");
        revokeMessage.addBody(cmdMsgBody);
        revokeMessage.setAttribute("msgId", message.getMsgId());
        attachMessageInfo(revokeMessage);
        ChatIdUtils.sendMessage2(revokeMessage, null);
    }

    @Override
    public List<ChatMenuItem> getDisplayItems() {
        return dataSource.getMessageItems();
    }

    @Override
    public void scrollToBottom() {
        Bundle bundle = new Bundle();
        bundle.putString("sendText", view.getActivity().getString(R.string.send));
        ActivityNavigator.startActivityForResult(view.getActivity(), "com.ralvodor.app.photo.select", bundle, 1002);
    }

    @Override
    public void hideInput() {
        ActivityNavigator.startActivityForResult(view.getActivity(), "com.ralvodor.app.photo.take", 1001);
    }

    @Override
    public void sendCardMessage(EMMessage message, String mpId, String type, String quesiton) {
        // Card answers go through the listener only when input is not enabled, that is, for
        // non-visitors.
        if (!isInputEnabled() && listener != null) {
            listener.sendAnswerCard(mpId, userId, type, quesiton, messageType);
        }
    }

    @Override
    public void onContentClick(ChatMessageItem item, EMMessage message) {
        // Acts only on voice messages. Any previous voice row is reset first.
        if (!ChatIdUtils.isTextMessage(message) && !ChatIdUtils.isImageMessage(message) && ChatIdUtils.isVoiceMessage(message)) {
            if (currentVoice != null) {
                currentVoice.resetVoiceFrame();
            }
            String voiceUrl = ChatIdUtils.getVoiceLocalUrl(message);
            // When the local file is missing, only a download is started and nothing plays; the
            // user must tap again after it arrives.
            boolean voiceFileExists = new File(voiceUrl).exists();
            if (voiceFileExists) {
                currentVoice = (VoiceMessageItem) item;
                voicePlayer.play(ChatIdUtils.getMessageId(message), voiceUrl, ChatIdUtils.getVoiceLength(message));
                // Marking as listened is wrapped because a failure there should not stop playback
                // that has already started.
                try {
                    if (!message.isListened()) {
                        EMChatManager.getInstance().setMessageListened(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                EMChatManager.getInstance().asyncFetchMessage(message);
            }
            scrollToTop();
        }
    }

    @Override
    public void stopVoice() {
        // A link card is sent only in single chats; in a group the button opens the group's
        // settings. Missing user details are sent as "".
        if (this.isVoiceMode()) {
            if (listener != null) {
                final String name = (chatUser == null ? "" : chatUser.getRemarkIfExits());
                final String icon = (chatUser == null ? "" : chatUser.getHeadIcon());
                this.listener.sendLinkCard(targetId, userId, messageType, name, icon);
            }
        } else {
            reloadConversation();
        }
    }

    @Override
    public void reloadConversation() {
        Context context = view.getActivity();
        Intent intent = new Intent(context, GroupChatSettingActivity.class).putExtra("userId", userId);
        if (this.groupSettings != null && this.groupSettings.info != null) {
            intent.putExtra("INTENT_CHATTING_GROUP_NAME", this.groupSettings.info.name)
                    .putExtra("INTENT_CHATTING_GROUP_NICK_NAME", this.groupSettings.info.myNick)
                    .putExtra("INTENT_CHATTING_GROUP_AVATAR", this.groupSettings.info.photo);
        }
        context.startActivity(intent);
    }

    @Override
    public void markConversationRead() {
        if (isConversationNull()) return;
        conversation.markAllMessagesAsRead();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearUnread() {
        // Releases only a held lock, so calls without an earlier acquire do nothing.
        if (wakeLock.isHeld()) wakeLock.release();
    }

    @Override
    public void hideAllPanels() {
        wakeLock.acquire();
        stopVoicePlayback();
        voiceRecorder.start();
    }

    @Override
    public void showMenu() {
        // Stops the recorder without sending; any failure is only printed.
        try {
            if (voiceRecorder != null) {
                voiceRecorder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshList() {
        try {
            int length = voiceRecorder.stopAndGetStatus();
            if (length > 0) {
                sendMediaMessage(voiceRecorder.getOutputPath(), length);
            } else if (length == -1011) {
                this.view.setEmptyTip(R.string.bm_chatting_record_no_permission);
            } else {

                this.view.setEmptyTip(R.string.bm_chatting_record_should_more);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            this.view.setEmptyTip(R.string.bm_chatting_record_check_permission);
            AppLogger.logDebug("SendVoice", "" + e, new Object[0]);
        } catch (Exception e) {
            this.view.setEmptyTip(R.string.bm_chatting_record_check_permission_after_send);
        }
    }

    @Override
    public boolean isLoading() {
        return voiceRecorder != null && voiceRecorder.isRecording();
    }

    @Override
    public void setHandler(Handler handler) {
        voiceRecorder.setHandler(handler);
    }


    @Override
    public void onImageClick(EMMessage message) {
        Object[] values = collectImages(message.getMsgId());
        ArrayList<ImageShowBean> display = (ArrayList<ImageShowBean>) values[0];
        int index = (Integer) values[1];
        if (this.listener != null) {
            this.listener.showImages(display, index);
        }
    }

    @Override
    public void onAvatarClick(EMMessage message, String rowOpenId, String rowNickName, String rowAvatarUrl) {
        Bundle bundle = new Bundle();
        String userName = ChatIdUtils.getNick(message);
        String openId = ChatIdUtils.getOpenId(message);
        bundle.putString("INTENT_USER_NAME", userName);
        bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(openId, 0L));
        ActivityNavigator.startActivity(view.getActivity(), "com.ralvodor.app.userinfoshow", bundle);
    }

    @Override
    public void onNewMessage(ChatNewMessageEvent event) {
        if (event.getEMNotifierEvent() != null) {
            Object chatEvent = event.getEMNotifierEvent().getData();
            if (chatEvent != null && chatEvent instanceof EMMessage) {
                EMMessage currentMessage = (EMMessage) chatEvent;
                if (currentMessage != null) {
                    //外部会话
                    if (!this.isMessageForThisChat(currentMessage)) {
                        if (ChatIdUtils.isNewMessageEvent(event)) {
                            this.onEmptyEvent();
                            //如果是回执消息
                        } else if (ChatIdUtils.isReadAckEvent(event) && this.isSingleChatMessage(currentMessage)) {
                            this.refreshAdapter(currentMessage);
                        }
                        //内部会话
                    } else if (ChatIdUtils.isNewCmdEvent(event)) {
                        this.handleCmdMessage(currentMessage);
                    } else {
                        // Visitors take the title from the sender of each new message, falling
                        // back to the online service string when the name is empty.
                        if (this.isVisitor && event.getEMNotifierEvent().getEvent() == EMNotifierEvent.Event.EventNewMessage) {
                            chatUser = this.dataSource.getSender(currentMessage);
                            if (chatUser != null) {
                                String displayName = chatUser.getRemarkIfExits();
                                if (TextUtils.isEmpty(displayName)) {
                                    displayName = view.getActivity().getString(R.string.online_kefu);
                                }
                                this.view.setTitle(displayName);
                            }
                        }
                        this.reloadMessages();
                    }
                }
            }
        }
    }


    @Override
    public void handleBack() {
        final String title = this.view.getTitleText();
        ChatDisplayHelper.saveDraft(userId, title);
        this.view.dismissDialog();
    }


    @Override
    public void refreshTitle() {
        if (groupMembers != null)
            groupMembers.loadMembers(new SimpleRequestCallback<Map<String, GroupChatMemberBean.MembersBean>>() {
                @Override
                public void onSuccess(Map<String, GroupChatMemberBean.MembersBean> data) {
                    adapter.notifyDataSetChanged();
                }
            });
    }

    @Override
    public boolean hasPermission() {
        // True only when loaded settings name the current user as owner.
        return groupSettings != null && groupSettings.info != null && GroupLoader.isCurrentUser(groupSettings.info.owner);
    }

    @Override
    public EMConversation getConversation() {
        return conversation;
    }

    @Override
    public void onEnquirySelected(final String inviteId, final String serviceSessionId, final String detail, final int summary) {
        sendTextWithCallback(detail, new Callback<JSONObject>() {
            @Override
            public void onResult(JSONObject data) {
                try {
                    JSONObject tag = new JSONObject();
                    tag.put("inviteId", inviteId);
                    tag.put("serviceSessionId", serviceSessionId);
                    tag.put("detail", detail);
                    tag.put("summary", String.valueOf(summary));

                    data.putOpt("ctrlType", "enquiry");
                    data.put("ctrlArgs", tag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onUserUpdate() {
        this.loadGroupSettings();
    }

    @Override
    public List<BeiliaoPluginsBean> getPlugins() {
        return plugins;
    }

    @Override
    public void openLink(String text) {
        sendWithParams(text, null);
    }

    @Override
    public void sendWithParams(String url, HashMap<Object, Object> bundle) {
        if (!TextUtils.isEmpty(url)) {
            try {
                final Activity context = activity;
                Intent intent = ProtocolRouter.createIntent(context, url, false, "");
                String msg = buildDialogInfo();
                intent.putExtra("WEB_DIALOG_INFO", msg);
                if (bundle != null) {
                    intent.putExtra("INTENT_WEB_PARAMS_TRANSFER", bundle);
                }
                ActivityLauncher.startActivityForResult(context, intent, 1117);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void scrollToTop() {
        // Position -1 fails the bounds check, so only the adapter redraw happens.
        scrollToPositionOnUi(-1);
    }

    private void scrollToLatest() {
        // An empty adapter gives -1, which again only redraws.
        this.scrollToPositionOnUi(this.adapter.getItemCount() - 1);
    }

    private void scrollToPositionOnUi(final int position) {
        // Does nothing when activity is null, because runOnUi skips the Runnable.
        this.runOnUi(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                if (position >= 0 && position < adapter.getItemCount()) {
                    view.setTitleResId(position);
                }
            }
        });
    }

    private void loadGroupSettings() {
        // On success, stores settings and plugins, sets the title and subtitle, and loads monitor
        // keywords. Errors are ignored and the settings stay as they were.
        GroupInfoRepository.create(view.getActivity())
                .loadSettings(userId, new RequestCallback<GroupChatSettingsBean>() {
                    @Override
                    public void onSuccess(GroupChatSettingsBean data) {
                        groupSettings = data;
                        if (groupSettings != null && groupSettings.info != null) {
                            plugins = groupSettings.info.plugins;
                            view.setTitle(groupSettings.info.name);
                            view.setSubtitle(groupSettings.info.kindergartenname);
                            if (monitor != null) monitor.loadKeywords(groupSettings.info.kindergartenid);
                            // Non-owners get setSendEnabled with the mute flag; the owner always
                            // gets false.
                            if (GroupLoader.isCurrentUser(data.info.owner) == false) {
                                view.setSendEnabled(groupSettings.info.isMute());
                            } else {
                                view.setSendEnabled(false);
                            }
                        }
                        // Runs on every success, even when data or its info is null.
                        view.showEmptyView();
                    }

                    @Override
                    public void onProgress(float progress) {

                    }

                    @Override
                    public void onError(int code, String errorMessage) {

                    }
                });
    }

    private Object[] collectImages(String targetId) {
        // Lists images that are not revoked. position counts images only. For example, [text,
        // image A, image B(tapped)] gives [A, B] and position 1. An id that is not found gives 0.
        ArrayList<ImageShowBean> paths = new ArrayList<>();
        int position = 0;
        if (conversation == null) {
            return new Object[]{paths, position};
        } else {
            List<EMMessage> all = conversation.getAllMessages();
            if (all == null) {
                return new Object[]{paths, position};
            } else {
                int index = 0;
                for (int i = 0; i < all.size(); i++) {
                    EMMessage message = all.get(i);
                    //判断是不是图片消息，并且该图片没有被撤回
                    if (message.getType() == EMMessage.Type.IMAGE && !ChatIdUtils.isRevoked(message)) {
                        ImageMessageBody body = (ImageMessageBody) message.getBody();
                        ImageShowBean bean = new ImageShowBean();
                        bean.remoteUrl = body.getRemoteUrl();
                        bean.thumbnailUrl = body.getThumbnailUrl();
                        bean.localUrl = body.getLocalUrl();
                        bean.secret = body.getSecret();
                        paths.add(bean);
                        if (TextUtils.equals(message.getMsgId(), targetId)) {
                            position = index;
                        }
                        index++;
                    }
                }
                return new Object[]{paths, position};
            }
        }
    }

    private void handleCmdMessage(EMMessage cmd) {
        // The id compared with the current user is the settings owner, or, when settings are
        // missing, the local group's id, or "" if neither exists.
        String groupId = this.groupSettings == null || this.groupSettings.info == null ? "" : this.groupSettings.info.owner;
        if (TextUtils.isEmpty(groupId)) {
            EMGroup group = EMGroupManager.getInstance().getGroup(userId);
            groupId = (group == null ? "" : group.getGroupId());
        }
        // Mute-all for a non-owner hides loading, stops any recording and calls
        // setSendEnabled(true); unban-all calls setSendEnabled(false).
        if (ChatMessageHelper.isMuteAll(cmd) && !GroupLoader.isCurrentUser(groupId)) {
            this.view.hideLoadingView();
            this.showMenu();
            this.view.setSendEnabled(true);
        } else if (ChatMessageHelper.isUnbanAll(cmd) && !GroupLoader.isCurrentUser(groupId)) {
            this.view.setSendEnabled(false);
        } else if (ChatMessageHelper.isGroupUpdate(cmd)) {
            this.view.setTitle(ChatMessageHelper.getDisplayAttribute(cmd, "group_name"));
        } else if (ChatMessageHelper.isAssign(cmd)) {
            // Reloads settings, posts a ShareOptions event, and reloads all messages.
            this.onUserUpdate();
            EventBus.post(new ShareOptions());
            this.reloadMessages();
        } else if (ChatMessageHelper.isRecall(cmd)) {
            // A recall rebuilds the revoked message's row. A missing id or message makes
            // updateMessageRow do nothing.
            String msgId = cmd.getStringAttribute("msgId", null);
            updateMessageRow(conversation.getMessage(msgId));
        } else if (ChatMessageHelper.isSensitiveMessage(cmd)) {
            refreshSensitiveWordState();
        } else {
            this.reloadMessages();
        }
    }

    private void refreshAdapter(EMMessage message) {
        this.adapter.notifyDataSetChanged();
    }

    private void onEmptyEvent() {
    }

    private String buildDialogInfo() {
        // For example, group "g1" gives {"dialogId":"g1","dialogType":3}, and a single chat gives
        // type 2. Locale.US keeps the digits ASCII.
        int type = chatType == EMMessage.ChatType.GroupChat ? 3 : 2;
        return String.format(Locale.US, "{\"dialogId\":\"%s\",\"dialogType\":%d}", userId, type);
    }

    private void refreshSensitiveWordState() {
        // The flag is stored per userId. Loaded settings with type 2 force false; otherwise the
        // stored flag is used.
        boolean sensitive = PrefsHelper.getBoolean("SENSITIVE_WORD_GROUPID" + userId, false);
        boolean allowed = groupSettings == null || groupSettings.info == null || groupSettings.info.type != 2 ? sensitive : false;
        this.view.setRefreshing(allowed);
    }

    @Override
    public boolean isCurrentChat(String targetId) {
        return TextUtils.equals(targetId, userId);
    }

    public boolean isMessageForThisChat(EMMessage message) {
        // Matches by conversation id, or, in group chats, by the message's "groupId" attribute.
        return TextUtils.equals(ChatIdUtils.getConversationId(message), userId) || chatType == EMMessage.ChatType.GroupChat && TextUtils.equals(userId, ChatIdUtils.getStringAttributeSafe(message, "groupId"));
    }

    public boolean isSingleChatMessage(EMMessage message) {
        // True only in single chats for messages addressed to this userId.
        return chatType == EMMessage.ChatType.Chat && isCurrentChat(message.getTo());
    }

    @Override
    public void onReturnFromSettings() {
        this.reloadMessages();
    }

    @Override
    public void pause() {
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
    }


    @Override
    public void resume() {
        this.refreshSensitiveWordState();
    }

    @Override
    public void destroy() {
        if (voicePlayer != null)
            voicePlayer.release();
        if (conversation != null) {
            conversation.resetUnreadMsgCount();
            String conversationId = conversation.getUserName();
            ConversationCache.clearUnread(conversationId);
        }
        postConversationEvent();
    }

    private void reloadMessages() {
        // Skipped by setLoading while another load is running.
        this.setLoading(true);
    }

    private void updateMessageRow(EMMessage message) {
        // Finds the row whose message has the same msgId. -1 means not found, and then
        // nothing changes.
        int found = -1;
        for (int i = 0; message != null && i < messages.size(); i++) {
            Object data = messages.get(i).getData();
            if (data instanceof EMMessage && TextUtils.equals(((EMMessage) data).getMsgId(), message.getMsgId())) {
                found = i;
                break;
            }
        }
        if (found != -1) {
            // Rebuilding through toChatRow lets a now-revoked message switch to a command row.
            messages.set(found, toChatRow(message));
            adapter.notifyItemChanged(found);
        }
    }

    private void sendSharedContent() {
        if (shareMap != null) {
            // The field is cleared before sending, so later loads do not send the same content
            // again.
            HashMap<String, String> cloned = (HashMap<String, String>) shareMap.clone();
            shareMap = null;
            AppLogger.logInfo("自定义的分享,shareMap=" + cloned);
            String path = cloned.get(AppConstants.KEY_LINK);
            String title = cloned.get(AppConstants.KEY_TITLE);
            // Each value has a fallback key. A title is required: with content a link is sent,
            // without it the title is sent as text. For example, title "A" with no content sends
            // "A".
            if (TextUtils.isEmpty(title)) {
                title = cloned.get("contentString");
            }
            String photo = cloned.get("imgurl");
            if (TextUtils.isEmpty(photo)) {
                photo = cloned.get(AppConstants.KEY_IMAGE);
            }
            String content = cloned.get("contentUrl");
            if (TextUtils.isEmpty(content)) {
                content = cloned.get(AppConstants.KEY_CONTENT);
            }
            if (!TextUtils.isEmpty(title)) {
                if (!TextUtils.isEmpty(content)) {
                    sendLinkMessage(path, title, photo, content);
                } else {
                    sendText(title);
                }
            }
        }
    }

    private boolean isConversationNull() {
        return conversation == null;
    }

    private void stopVoicePlayback() {
        if (currentVoice != null) {
            currentVoice.resetVoiceFrame();
        }
        voicePlayer.stop();
    }

    private void postConversationEvent() {
        // Publishes the chat's latest summary. chatId is userId, or the conversation user name
        // when userId is empty.
        if (this.conversation != null) {
            EMMessage last = this.conversation.getLastMessage();
            ConversationDataEvent data = new ConversationDataEvent();
            if (TextUtils.isEmpty(userId)) {
                data.chatId = conversation.getUserName();
            } else {
                data.chatId = userId;
            }
            if (!TextUtils.isEmpty(data.chatId)) {
                // The draft lookup result is not used.
                ChatDisplayHelper.getDraft(data.chatId);
                // A last message that is a command, other than a recall, stops the event from
                // being posted.
                if (last != null && last.getType() == EMMessage.Type.CMD && !ChatMessageHelper.isRecall(last))
                    return;
                data.type = 2;
                // Group chats post as groups with details from the settings. Single chats post
                // the partner's name and icon.
                if (hasMoreHistory()) {
                    data.isGroup = true;
                    if (this.groupSettings != null && this.groupSettings.info != null) {
                        data.showIdentify = groupSettings.info.isVerified();
                        data.converUrl = groupSettings.info.photo;
                        data.title = groupSettings.info.name;
                    }
                } else {
                    if (chatUser != null) {
                        data.title = chatUser.getRemarkIfExits();
                        data.converUrl = chatUser.getHeadIcon();
                    }
                    if (isVisitor) {
                        // A visitor chat without a head icon stores the drawable resource id in
                        // count.
                        if (chatUser == null || TextUtils.isEmpty(chatUser.getHeadIcon())) {
                            data.count = R.drawable.online_kefu;
                        }
                    }
                    data.isGroup = false;
                }
                EventBus.post(data);
            }
        }
    }

    private void attachMessageInfo(EMMessage message) {
        attachMessageInfoWithCallback(message, null);
    }

    private void attachMessageInfoWithCallback(EMMessage message, Callback<JSONObject> callback) {
        // Every outgoing message carries the sender's open id, nickname and avatar, plus the group
        // name, avatar and verification once settings have loaded.
        message.setAttribute("hx_openid", PrefsHelper.getString("openid", ""));
        message.setAttribute("hx_nick", this.getNickname());
        message.setAttribute("hx_avtar", PrefsHelper.getString("photo", ""));
        if (this.groupSettings != null && this.groupSettings.info != null) {
            message.setAttribute("hx_group_name", groupSettings.info.name);
            message.setAttribute("hx_group_avtar", groupSettings.info.photo);
            message.setAttribute("hx_group_verify", groupSettings.info.verified);
        }
        if (ChatIdUtils.isNotificationMuted(message)) {
            message.setAttribute("em_ignore_notification", 1);
        }
        // For visitors, builds the weichat object with visitor details and the agent id when
        // known. The callback may change it before it is set on the message.
        if (this.isVisitor) {
            JSONObject weichat = new JSONObject();
            JSONObject visitor = new JSONObject();
            try {
                visitor.put("userNickname", PrefsHelper.getString("userName", ""));
                visitor.put("phone", PrefsHelper.getString("mobile", ""));
                visitor.put("description", this.dataSource.getUserId());
                weichat.put("visitor", visitor);
                String conversationId = this.dataSource.getConversationId();
                if (!TextUtils.isEmpty(conversationId)) {
                    weichat.put("agentUsername", conversationId);
                }
                if (callback != null) {
                    callback.onResult(weichat);
                }

                message.setAttribute("weichat", weichat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String getNickname() {
        // Group chats use the group nickname from settings when present; otherwise the stored user
        // name.
        String result = (hasMoreHistory() && this.groupSettings != null && this.groupSettings.info != null ? this.groupSettings.info.myNick : null);
        return TextUtils.isEmpty(result) ? PrefsHelper.getString("userName", "") : result;
    }

    private void markRead() {
        // Run after each successful load so messages seen on screen do not count as unread.
        if (this.conversation != null) this.conversation.resetUnreadMsgCount();
    }

    private void handleShareIntent() {
        sendSharedContent();
    }

    private void runOnUi(Runnable r) {
        if (this.activity != null) {
            this.activity.runOnUiThread(r);
        }
    }

    /**
     * Used for every send. Success and error both scroll and post the conversation event, so the
     * list shows the final status either way.
     */
    class SendCallback implements EMCallBack {
        int lastProgress = -1;

        @Override
        public void onSuccess() {
            scrollToLatest();
            postConversationEvent();
        }

        @Override
        public void onError(int i, String s) {
            scrollToLatest();
            postConversationEvent();
        }


        @Override
        public void onProgress(int percent, String s) {// 0~100
            AppLogger.logWarn("message progress is " + percent);
            // Redraws only on a new percent below 100; a repeated value is skipped.
            if (lastProgress != percent && percent < 100) {
                scrollToTop();
            }
            lastProgress = percent;
        }

    }
}
