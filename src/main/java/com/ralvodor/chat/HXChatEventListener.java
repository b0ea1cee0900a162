/*
 * Reacts to chat SDK events for new ordinary and command messages, moving the work onto the
 * Android main thread. Ordinary messages raise a notification through ChatSessionManager when
 * notifications are enabled and the conversation is not ignored. Command messages go through a
 * series of independent checks: mute, group member sync, read ack, notify ack, sensitive-word flag
 * and recall. Each handled event ends by posting a ChatNewMessageEvent, even when handling fails.
 */
package com.ralvodor.chat;

import android.content.Context;

import app.prefs.PrefsHelper;
import com.ralvodor.chat.message.ChatIdUtils;
import com.ralvodor.chat.message.ChatMessageHelper;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean;
import com.ralvodor.sharelibrary.model.ChatSettingsChangedEvent;
import com.ralvodor.sharelibrary.model.GroupMembersChangedEvent;
import com.ralvodor.sharelibrary.group.GroupInfoRepository;
import com.ralvodor.util.AppLogger;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMMessage;
import easemob.ext.cache.NotifySettings;

import java.util.List;

import rx.functions.Action1;

public class HXChatEventListener implements EMEventListener {
    private Context context;
    private GroupInfoRepository groupManager;

    public HXChatEventListener(Context context) {
        this.context = context;
        this.groupManager = GroupInfoRepository.create(context);
    }

    @Override // com.easemob.EMEventListener
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage:
            case EventNewCMDMessage:
                // subscribeOn the main-thread scheduler makes handleEvent run on the main thread,
                // whatever thread delivered onEvent.
                rx.Observable.just(event).subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<EMNotifierEvent>() {
                    @Override
                    public void call(EMNotifierEvent emNotifierEvent) {
                        handleEvent(emNotifierEvent);
                    }

                    public void handleEvent(EMNotifierEvent event) {
                        try {
                            EMMessage message = (EMMessage) event.getData();
                            String chatId = ChatIdUtils.getConversationId(message);
                            if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
                                // A notification appears only when the global notify setting is on
                                // and the conversation is not in the ignored set.
                                boolean needSendNotification = !ConversationCache.isIgnored(chatId);
                                if (NotifySettings.getInstance(HXChatEventListener.this.context).isNotification() && needSendNotification) {
                                    ChatSessionManager.getInstance().showNotification(message);
                                }
                            } else if (event.getEvent() == EMNotifierEvent.Event.EventNewCMDMessage) {
                                // A command message runs through every check below in turn, so one
                                // message may trigger several actions.
                                ChatIdUtils.handleP2pMuteCmd(message);
                                if (ChatMessageHelper.isGroupMembershipChange(message)) {
                                    AppLogger.logWarn("接收到群成员同步命令，更新群成员信息");
                                    // The fetched member list is not used here; on success only a
                                    // GroupMembersChangedEvent carrying the command message is
                                    // posted.
                                    HXChatEventListener.this.groupManager.fetchMembers(ChatIdUtils.getConversationId(message), new SimpleRequestCallback<List<GroupChatMemberBean.MembersBean>>() {
                                        @Override // com.ralvodor.sharelibrary.base.SimpleRequestCallback
                                        public void onSuccess(List<GroupChatMemberBean.MembersBean> membersBeanList) {
                                            EventBus.post(new GroupMembersChangedEvent(message));
                                        }
                                    });
                                }
                                ChatMessageHelper.handleReadAck(message);
                                if (ChatMessageHelper.isNotifyAck(message)) {
                                    // Acknowledges the notice identified by notify_id for the
                                    // stored openid, then tells listeners that chat settings
                                    // changed.
                                    String openId = PrefsHelper.getString("openid", "");
                                    int notifyId = ChatMessageHelper.getIntAttributeSafe(message, "notify_id");
                                    PushMessageCache.getInstance().acknowledgeNotify(openId, notifyId);
                                    EventBus.post(new ChatSettingsChangedEvent());
                                }
                                if (ChatMessageHelper.isSensitiveMessage(message)) {
                                    // The flag is written synchronously under the prefix plus the
                                    // message's groupId, e.g. groupId g1 gives key
                                    // SENSITIVE_WORD_GROUPIDg1.
                                    PrefsHelper.putBooleanSync("SENSITIVE_WORD_GROUPID" + ChatIdUtils.getStringAttributeSafe(message, "groupId"), true);
                                }
                                if (ChatMessageHelper.isRecall(message)) {
                                    ChatIdUtils.revokeMessage(message);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure is logged and swallowed, and the finally block still
                            // runs.
                            AppLogger.logError(e);
                        } finally {
                            // Posted for every handled event, whether handling succeeded or threw.
                            EventBus.post(new ChatNewMessageEvent(event));
                        }
                    }
                });
                break;
        }
        // This log sits outside the switch, so every event type, handled or not, is logged with
        // its data.
        AppLogger.logWarn("聊天消息event=" + event.getEvent() + ",data=" + event.getData());
    }
}
