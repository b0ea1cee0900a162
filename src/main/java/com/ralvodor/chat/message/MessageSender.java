/*
 * Builds outgoing one-to-one messages and hands them to the chat SDK: plain text, link cards, and
 * a hidden placeholder that is only saved locally. attachSenderInfo gives text and link messages
 * the sender's openid, nick and avatar from PrefsHelper, plus a no-notification flag when the
 * recipient is muted. After a successful send, each message is stored again through
 * ChatIdUtils.updateMessage.
 */
package com.ralvodor.chat.message;

import com.ralvodor.sharelibrary.bean.message.MpLnBean;
import com.ralvodor.util.GsonUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import app.prefs.PrefsHelper;

public class MessageSender {

    /**
     * Maps the message chat type to the SDK conversation type of the same name; any other value,
     * including null, returns null.
     */
    public static EMConversation getConversation(String conversationId, EMMessage.ChatType chatType) {
        EMConversation conversation = null;
        if(chatType == EMMessage.ChatType.Chat) {
            conversation = EMChatManager.getInstance().getConversationByType(conversationId, EMConversation.EMConversationType.Chat);
        } else if(chatType == EMMessage.ChatType.GroupChat) {
            conversation = EMChatManager.getInstance().getConversationByType(conversationId, EMConversation.EMConversationType.GroupChat);
        } else if(chatType == EMMessage.ChatType.ChatRoom) {
            conversation = EMChatManager.getInstance().getConversationByType(conversationId, EMConversation.EMConversationType.ChatRoom);
        }
        return conversation;
    }

    /**
     * Does nothing when the one-to-one conversation already has a last message, so repeated calls
     * add at most one placeholder. The placeholder is an empty text message with "type" 8000 and
     * time 0. It is saved through saveSentMessage, never sent, and carries no sender info.
     */
    public static void sendHiddenPlaceholder(String toOpenId) {
        EMConversation conversation = getConversation(toOpenId, EMMessage.ChatType.Chat);
        if(conversation == null || conversation.getLastMessage()==null){
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.setReceipt(toOpenId);
            message.setChatType(EMMessage.ChatType.Chat);
            TextMessageBody body = new TextMessageBody("");
            message.addBody(body);
            message.setMsgTime(0l);
            message.setAttribute("type", 8000);
            ChatIdUtils.saveSentMessage(message);
        }
    }
    public static void sendLinkMessage(String toOpenId, final String mpId, final String title,
                                       final String imageUrl, final String url) {
        // Body text is "[链接]", then the title, a newline and the url; for example, title "News"
        // and url u give "[链接]News\nu". The card itself travels in the "ln" attribute.
        final String text = "[链接]" + title + "\n" + url;
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setReceipt(toOpenId);
        message.setChatType(EMMessage.ChatType.Chat);
        message.setAttribute("type", 14); // 链接
        attachSenderInfo(message);
        // Callers pass (title, content, image, url) into (mpId, title, imageUrl, url); the card is (url, title, content, img).
        String bean = GsonUtil.toJson(new MpLnBean(url, mpId, title, imageUrl));
        message.setAttribute("ln",bean);
        message.addBody(new TextMessageBody(text));
        // On success the message is saved again so its sent state and attributes are stored;
        // onError and onProgress do nothing.
        ChatIdUtils.sendMessage2(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                try {
                    ChatIdUtils.updateMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }

        });
    }

    /**
     * Same flow as sendLinkMessage, but without a "type" attribute or a card.
     */
    public static void sendTextMessage(String toOpenId, String text) {
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setReceipt(toOpenId);
        message.setChatType(EMMessage.ChatType.Chat);
        attachSenderInfo(message);
        message.addBody(new TextMessageBody(text));
        ChatIdUtils.sendMessage2(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                try {
                    ChatIdUtils.updateMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }

        });
    }


    /**
     * Must run after setReceipt and setChatType, since isNotificationMuted reads the recipient and
     * the chat type to decide whether to add the flag.
     */
    private static void attachSenderInfo(EMMessage message) {
        // 附上发送方的信息
        message.setAttribute("hx_openid", PrefsHelper.getString("openid", ""));
        message.setAttribute("hx_nick", getCurrentUserName());
        message.setAttribute("hx_avtar", PrefsHelper.getString("photo", ""));
        // 如果设置了免打扰则附加消息不提醒
        if (ChatIdUtils.isNotificationMuted(message)) {
            message.setAttribute("em_ignore_notification", 1);
        }
    }

    /**
     * Returns an empty string when no user name was stored.
     */
    private static String getCurrentUserName() {
        String userName = PrefsHelper.getString("userName", "");
        return userName;
    }

}
