/*
 * Static helpers that read and change chat SDK EMMessage objects: type checks, body field access,
 * attribute reads that swallow SDK exceptions, and conversation-id derivation. They also persist
 * messages through EMChatManager, handle revoke and mute commands, and classify
 * ChatNewMessageEvent. No state is kept here; mute flags live in PrefsHelper under
 * "em_ignore_notification" plus a user id, written by handleP2pMuteCmd and read by
 * isNotificationMuted. The other message classes reuse getConversationId, updateMessage and the
 * attribute readers.
 */
package com.ralvodor.chat.message;

import android.text.TextUtils;

import com.ralvodor.bean.HuanxinKefuMsgTypeBean;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.easemob.EMCallBack;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.util.List;

import app.prefs.PrefsHelper;

public class ChatIdUtils {

    public static boolean isTextMessage(EMMessage message) {
        if (message == null) {
            return false;
        }
        return message.getType() == EMMessage.Type.TXT;
    }

    public static boolean isImageMessage(EMMessage message) {
        if (message == null) {
            return false;
        }
        return message.getType() == EMMessage.Type.IMAGE;
    }

    public static boolean isVoiceMessage(EMMessage message) {
        if (message == null) {
            return false;
        }
        return message.getType() == EMMessage.Type.VOICE;
    }

    /**
     * Reads the integer "type" attribute with -1 as the default, so a message without it matches
     * none of the checks for 9 to 13. Unlike the body-type checks above, these need a non-null
     * message.
     */
    public static boolean isTypeNine(EMMessage message) {
        return 9 == message.getIntAttribute("type", -1);
    }

    public static boolean isTypeTen(EMMessage message) {
        return 10 == message.getIntAttribute("type", -1);
    }

    public static boolean isTypeEleven(EMMessage message) {
        return 11 == message.getIntAttribute("type", -1);
    }

    public static boolean isTypeTwelve(EMMessage message) {
        return 12 == message.getIntAttribute("type", -1);
    }

    public static boolean isTypeThirteen(EMMessage message) {
        int type = message.getIntAttribute("type", -1);
        return 13 == type;
    }

    /**
     * Sends through the SDK singleton; the callback receives the SDK's success, error and progress
     * notifications.
     */
    public static void sendMessage2(EMMessage message, EMCallBack callBack) {
        EMChatManager.getInstance().sendMessage(message, callBack);
    }

    /**
     * A null message yields an empty string rather than null.
     */
    public static String getMessageId(EMMessage message) {
        if (message == null) {
            return "";
        }
        return message.getMsgId();
    }

    /**
     * Returns "" when the message or its body is null. The body is cast to ImageMessageBody, so
     * only image messages may be passed. Example: a local path is set but the file was deleted and
     * the thumbnail is empty, so the remote URL is returned.
     */
    public static String getImageUrl(EMMessage message) {
        String imageUrl = "";
        if (message != null && message.getBody() != null) {
            ImageMessageBody imageMessageBody = (ImageMessageBody) message.getBody();
            imageUrl = imageMessageBody.getLocalUrl();
            // 如果本地文件不存在就用缩略图，如果缩略图都没有就用远程地址
            if (TextUtils.isEmpty(imageUrl) || !new File(imageUrl).exists()) {
                imageUrl = imageMessageBody.getThumbnailUrl();
            }
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = imageMessageBody.getRemoteUrl();
            }
        }
        return imageUrl;
    }

    /**
     * The voice helpers cast the body to VoiceMessageBody with no type or null check, so the
     * message must be a voice message.
     */
    public static int getVoiceLength(EMMessage message) {
        VoiceMessageBody body = (VoiceMessageBody) message.getBody();
        return body.getLength();
    }

    public static String getVoiceLocalUrl(EMMessage message) {
        VoiceMessageBody body = (VoiceMessageBody) message.getBody();
        return body.getLocalUrl();
    }

    public static String getVoiceRemoteUrl(EMMessage message) {
        VoiceMessageBody body = (VoiceMessageBody) message.getBody();
        return body.getRemoteUrl();
    }

    /**
     * Group and chat-room messages are keyed by the recipient, which is the group or room id;
     * one-to-one messages are keyed by the sender. Example: a GroupChat message from user U to
     * group G gives G.
     */
    public static String getConversationId(EMMessage msg1) {
        return msg1.getChatType() == EMMessage.ChatType.GroupChat || msg1.getChatType() == EMMessage.ChatType.ChatRoom
                ? msg1.getTo() : msg1.getFrom();
    }

    /**
     * Writes the message's current body and attributes to the SDK's local store; the helpers here
     * call it after each attribute change.
     */
    public static void updateMessage(EMMessage message) {
        EMChatManager.getInstance().updateMessageBody(message);
    }

    /**
     * Reads the nick that MessageSender.attachSenderInfo attaches. When the attribute is missing,
     * the SDK exception is printed and "" is returned.
     */
    public static String getNick(EMMessage message) {
        try {
            return message.getStringAttribute("hx_nick");
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the sender openid attached by attachSenderInfo; returns "" when reading it throws.
     */
    public static String getOpenId(EMMessage message) {
        try {
            return message.getStringAttribute("hx_openid");
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isSentByMe(EMMessage msg) {
        return msg.direct == EMMessage.Direct.SEND;
    }

    /**
     * Marks the message SUCCESS, acked and read before saveMessage, so the stored copy shows no
     * pending or unread state. The message is only saved, never sent;
     * MessageSender.sendHiddenPlaceholder uses this.
     */
    public static void saveSentMessage(EMMessage msg) {
        msg.status = EMMessage.Status.SUCCESS;
        msg.setAcked(true);
        msg.setUnread(false);
        EMChatManager.getInstance().saveMessage(msg);
    }

    /**
     * Exact, case-sensitive match; a null openId gives false.
     */
    public static boolean isAdminId(String openId) {
        return TextUtils.equals("admin", openId);
    }

    /**
     * Any status other than SUCCESS or INPROGRESS counts as unsent, for example FAIL or CREATE.
     */
    public static boolean isUnsent(EMMessage message) {
        return message.status != EMMessage.Status.SUCCESS && message.status != EMMessage.Status.INPROGRESS;
    }

    /**
     * Handles a recall command: "msgId" names the target message. Its conversation is the
     * command's sender for one-to-one chats and the recipient otherwise. The target gets
     * "hx_revoke_type" set to true and is saved; isRevoked and
     * ChatMessageHelper.getDisplayAttribute read that flag. Any failure, such as a missing
     * conversation or target message, is logged and skipped.
     */
    public static void revokeMessage(EMMessage message) {
        try {
            String msgId = message.getStringAttribute("msgId", null);
            String conversationId = message.getChatType()== EMMessage.ChatType.Chat?message.getFrom():message.getTo();
            EMConversation conversation = EMChatManager.getInstance().getConversation(conversationId);
            EMMessage originMsg = conversation.getMessage(msgId);
            originMsg.setAttribute("hx_revoke_type", true);
            ChatIdUtils.updateMessage(originMsg);
        } catch (Exception e) {
            AppLogger.logInfo("", e);
        }
    }

    /**
     * The command's sender is the key suffix, so a mute from user U sets
     * "em_ignore_notification"+U to true. Other actions leave prefs untouched, and a non-command
     * body is caught and printed.
     */
    public static void handleP2pMuteCmd(EMMessage message) {
        try {
            CmdMessageBody body = (CmdMessageBody) message.getBody();

            if (ChatMessageHelper.p2pChatMuteAction.equals(body.action)) {
                PrefsHelper.putBooleanSync("em_ignore_notification"+message.getFrom(), true);
            } else if (ChatMessageHelper.p2pChatUnmuteAction.equals(body.action)) {
                PrefsHelper.putBooleanSync("em_ignore_notification"+message.getFrom(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed by the recipient, which matches the sender key that handleP2pMuteCmd wrote when that
     * user sent the mute command.
     */
    public static boolean isNotificationMuted(EMMessage message) {
        // 只有普通聊天，且Im_id被反扰才会true
        return message != null
                && message.getChatType() == EMMessage.ChatType.Chat
                && PrefsHelper.getBoolean("em_ignore_notification" + message.getTo(), false);
    }

    /**
     * Generic form of getNick and getOpenId for any key: returns "" when the SDK throws for a
     * missing attribute.
     */
    public static String getStringAttributeSafe(EMMessage message, String key) {
        String value = "";

        try {
            value = message.getStringAttribute(key);
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * False unless the flag was set, for example by revokeMessage.
     */
    public static boolean isRevoked(EMMessage message) {
        return message.getBooleanAttribute("hx_revoke_type", false);
    }

    /**
     * Parses the JSON in "msgtype" and joins the choice title and each list item with newlines.
     * Example: title "Pick" with list ["A","B"] gives "Pick\nA\nB". Returns null when the parsed
     * bean is null or any step throws, such as a missing choice.
     */
    public static String getKefuMessageText(EMMessage message) {
        try {
            HuanxinKefuMsgTypeBean bean = GsonUtil.fromJson(message.getStringAttribute("msgtype", null), HuanxinKefuMsgTypeBean.class);
            if (bean == null) {
                return null;
            }

            StringBuilder sb = new StringBuilder();
            sb.append(bean.choice.title);

            if (bean.choice.list != null) {
                for (int i = 0; i < bean.choice.list.size(); i++) {
                    String item = bean.choice.list.get(i);
                    sb.append("\n").append(item);
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Messages with "type" 302 are judged by their own "hasRead" attribute, which
     * ChatMessageHelper's read-receipt code sets, instead of the SDK ack flag. All other messages
     * use isAcked.
     */
    public static boolean isAcked(EMMessage message) {
        return ChatIdUtils.getIntAttribute(message, "type") == 302
                ? ChatIdUtils.getIntAttribute(message, "hasRead") == 1
                : message.isAcked
                ;
    }

    /**
     * Uses -1 as the default, so -1 means missing or unparsable.
     */
    public static int getIntAttribute(EMMessage message, String typeKey) {
        return getIntAttributeWithDefault(message, typeKey, -1);
    }

    /**
     * The int read is tried first; a result equal to def is retried as a string, whose default is
     * def's text. Example: "type" stored as "14" reads as -1 (the int default), then parses to 14.
     * A non-numeric string or any SDK error returns def.
     */
    public static int getIntAttributeWithDefault(EMMessage message, String typeKey, int def) {
        try {
            int attrValue = message.getIntAttribute(typeKey, def);
            if(attrValue == def) {
                // 整型取不到时再按字符串解析
                attrValue = Integer.parseInt(message.getStringAttribute(typeKey, String.valueOf(def)));
            }
            return attrValue;
        } catch (Exception e) {
            // do nothing
        }
        return def;
    }

    /**
     * These event checks compare the SDK notifier event carried by ChatNewMessageEvent; the event
     * and its notifier event must be non-null.
     */
    public static boolean isNewCmdEvent(ChatNewMessageEvent event) {
        return event.getEMNotifierEvent().getEvent() == EMNotifierEvent.Event.EventNewCMDMessage;
    }
    public static boolean isNewMessageEvent(ChatNewMessageEvent event) {
        return event.getEMNotifierEvent().getEvent() == EMNotifierEvent.Event.EventNewMessage;
    }

    public static boolean isReadAckEvent(ChatNewMessageEvent event) {
        return event.getEMNotifierEvent().getEvent() == EMNotifierEvent.Event.EventReadAck;
    }
}
