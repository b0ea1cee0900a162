package com.ralvodor.chat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.ralvodor.chat.message.ChatIdUtils;
import com.ralvodor.util.ConfigUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows the notification of new chat messages. The texts and the click intent come from the
 * ChatNotificationProvider set by ChatHelper; the open chat (setCurrentChatId/User) gets none,
 * and a message that comes while the app is in front gets none either. The notification sums up
 * the chats and messages since the last clearSessions.
 */
public class ChatSessionManager {

    public interface ChatNotificationProvider {
        String getSimpleSummary(EMMessage message);

        String getMultiMessageSummary(EMMessage message, int friendCount, int messageCount);

        String getSenderName(EMMessage message);

        String getMessageSummary(EMMessage message);

        String getAppName(EMMessage message);

        int getNotificationId(EMMessage message);

        Intent getClickIntent(EMMessage message);
    }

    private static final ChatSessionManager INSTANCE = new ChatSessionManager();

    private Context context;
    private ChatNotificationProvider provider;
    private String currentChatId = "";
    private final Set<String> sessions = new HashSet<>();
    /** Ids of the messages notified since clearSessions: the home frame's listener and
     * HXChatEventListener both hand each new message over, and it counts once. */
    private final Set<String> messageIds = new HashSet<>();
    private int lastNotificationId = -1;

    public static ChatSessionManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setNotificationHelper(ChatNotificationProvider provider) {
        this.provider = provider;
    }

    public void setCurrentChatId(String chatId) {
        currentChatId = chatId == null ? "" : chatId;
    }

    public void setCurrentChatUser(String chatUser) {
        setCurrentChatId(chatUser);
    }

    /** A new message came: it is notified when the app is in the background and its chat is not open. */
    public void onNewMessage(EMMessage message) {
        showNotification(message);
    }

    public synchronized void showNotification(EMMessage message) {
        if (context == null || provider == null || TextUtils.equals(currentChatId, ChatIdUtils.getConversationId(message))
                || !ConfigUtil.isAppInBackground(context) || !messageIds.add(message.getMsgId())) {
            return;
        }
        sessions.add(ChatIdUtils.getConversationId(message));
        int messageCount = messageIds.size();
        String text = sessions.size() > 1 ? provider.getMultiMessageSummary(message, sessions.size(), messageCount)
                : provider.getMessageSummary(message);
        String ticker = provider.getSimpleSummary(message);
        Intent intent = provider.getClickIntent(message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = provider.getNotificationId(message);
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(provider.getAppName(message))
                .setContentText(text)
                .setTicker(ticker)
                .setNumber(messageCount)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pending);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
        lastNotificationId = id;
    }

    /** Forgets the notified chats and takes the chat notification away. */
    public synchronized void clearSessions() {
        sessions.clear();
        messageIds.clear();
        if (context != null && lastNotificationId >= 0) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(lastNotificationId);
        }
    }

    /** Takes away the notification with the given id and forgets the open chat. */
    public void reset(int notificationId) {
        currentChatId = "";
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        }
    }
}
