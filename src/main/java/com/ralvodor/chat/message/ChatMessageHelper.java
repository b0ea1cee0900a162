/*
 * Classifies command messages by comparing their CmdMessageBody action with a fixed set of action
 * strings. Also builds the display text for recalled or revoked messages and runs the read-receipt
 * exchange. sendReadReceipt marks a message read locally and sends a chat_has_read command
 * carrying its fakeID. On the receiving side, handleReadAck marks messages with that fakeID as
 * read, and ChatIdUtils.isAcked reports that flag for type 302 messages.
 * ChatIdUtils.handleP2pMuteCmd matches the mute constants declared here.
 */
package com.ralvodor.chat.message;

import android.text.TextUtils;

import com.ralvodor.util.ClickUtil;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

public class ChatMessageHelper {

    /**
     * Action strings carried in command bodies. Matching uses TextUtils.equals, so both sides must
     * use these exact, case-sensitive values.
     */
    public static final String groupMuteAllAction = "group_mute_all_action";
    public static final String groupUnbanAllAction = "group_unban_all_action";
    public static final String groupCreateAction = "group_create_action";
    public static final String groupKickoutAction = "group_kickout_action";
    public static final String groupExitAction = "group_exit_action";
    public static final String groupDismissAction = "group_dismiss_action";
    public static final String groupInviteAction = "group_invite_action";
    public static final String groupAssignAction = "group_assign_action";
    public static final String groupUpdateAction = "group_update_action";
    public static final String groupMemberUpdateAction = "group_member_update_action";
    public static final String userVersionUpgradeAction = "user_version_upgrade_action";
    public static final String notifyAckAction = "notify_ack_action";
    public static final String recallMessageAction = "recall_message_action";
    public static final String sensitiveChatMessageAction = "sensitive_chat_message_action";
    public static final String p2pChatMuteAction = "p2p_chat_mute_action";
    public static final String p2pChatUnmuteAction = "p2p_chat_unmute_action";
    public static final String chatHasReadAction = "chat_has_read_action";


    /**
     * The single-action checks cast the body to CmdMessageBody without checking, so they suit
     * command messages only. isRecall and the multi-action checks below test the body type first.
     */
    public static boolean isMuteAll(EMMessage msg) {
        return TextUtils.equals(((CmdMessageBody) msg.getBody()).action, groupMuteAllAction);
    }

    public static boolean isUnbanAll(EMMessage message) {
        return TextUtils.equals(((CmdMessageBody) message.getBody()).action, groupUnbanAllAction);
    }

    public static boolean isKickout(EMMessage message) {
        return TextUtils.equals(((CmdMessageBody) message.getBody()).action, groupKickoutAction);
    }

    public static boolean isAssign(EMMessage message) {
        return TextUtils.equals(((CmdMessageBody) message.getBody()).action, groupAssignAction);
    }

    public static boolean isGroupUpdate(EMMessage message) {
        return TextUtils.equals(((CmdMessageBody) message.getBody()).action, groupUpdateAction);
    }

    public static boolean isNotifyAck(EMMessage message) {
        return TextUtils.equals(((CmdMessageBody) message.getBody()).action, notifyAckAction);
    }

    public static boolean isSensitiveMessage(EMMessage message) {
        return TextUtils.equals(((CmdMessageBody) message.getBody()).action, sensitiveChatMessageAction);
    }

    /**
     * Reads the "message" attribute, with the recall substitution of getDisplayAttribute.
     */
    public static String getDisplayText(EMMessage message) {
        return getDisplayAttribute(message, "message");
    }

    /**
     * A recall command, or a message flagged "hx_revoke_type", shows a recall notice whatever
     * attrKey is. The actor is "我" for sent messages, "对方" for received one-to-one messages, and
     * otherwise the sender's "hx_nick". Example: a received group message flagged revoked with
     * nick N gives "N撤回了一条消息". Otherwise the attribute's value is returned, or "" if reading it
     * throws.
     */
    public static String getDisplayAttribute(EMMessage message, String attrKey) {
        String displayText = "";
        try {
            if (isRecall(message) || message.getBooleanAttribute("hx_revoke_type", false)) {
                String nick =
                        message.direct == EMMessage.Direct.SEND ? "我"
                                : message.getChatType() == EMMessage.ChatType.Chat ? "对方"
                                : message.getStringAttribute("hx_nick", "");
                return String.format("%s撤回了一条消息", nick);
            }

            displayText = message.getStringAttribute(attrKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayText;
    }

    /**
     * Returns -1 for non-command messages and when the SDK throws while reading the attribute.
     */
    public static int getIntAttributeSafe(EMMessage message, String attrKey) {
        int value = -1;
        if (message.getBody() instanceof CmdMessageBody) {
            try {
                value = message.getIntAttribute(attrKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * True for command messages whose action is one of the ten group actions; null messages, other
     * bodies and empty actions give false. Recall commands are not counted here;
     * isGroupOrRecallAction adds them.
     */
    public static boolean isGroupNotice(EMMessage message) {
        boolean isFrameActionType = false;
        if (isCmdMessage(message)) {
            CmdMessageBody body = (CmdMessageBody) message.getBody();
            if (!TextUtils.isEmpty(body.action)) {
                isFrameActionType = TextUtils.equals(body.action, groupMuteAllAction)
                        || TextUtils.equals(body.action, groupUnbanAllAction)
                        || TextUtils.equals(body.action, groupCreateAction)
                        || TextUtils.equals(body.action, groupKickoutAction)
                        || TextUtils.equals(body.action, groupExitAction)
                        || TextUtils.equals(body.action, groupDismissAction)
                        || TextUtils.equals(body.action, groupInviteAction)
                        || TextUtils.equals(body.action, groupAssignAction)
                        || TextUtils.equals(body.action, groupUpdateAction)
                        || TextUtils.equals(body.action, groupMemberUpdateAction);
            }
        }
        return isFrameActionType;
    }

    /**
     * Null-safe body-type guard used before each cast in the multi-action checks.
     */
    private static boolean isCmdMessage(EMMessage message) {
        return message != null && message.getBody() instanceof CmdMessageBody;
    }

    /**
     * Counts only the five actions that change membership: create, kickout, exit, invite and
     * member update. Mute, unban, dismiss, assign and group update give false.
     */
    public static boolean isGroupMembershipChange(EMMessage message) {
        boolean isGroupMemberChange = false;
        if (isCmdMessage(message)) {
            CmdMessageBody body = (CmdMessageBody) message.getBody();
            if (!TextUtils.isEmpty(body.action)) {
                isGroupMemberChange = TextUtils.equals(body.action, groupCreateAction)
                        || TextUtils.equals(body.action, groupKickoutAction)
                        || TextUtils.equals(body.action, groupExitAction)
                        || TextUtils.equals(body.action, groupInviteAction)
                        || TextUtils.equals(body.action, groupMemberUpdateAction);
            }
        }
        return isGroupMemberChange;
    }

    /**
     * Unlike the single-action checks, a non-command body returns false instead of throwing; the
     * message itself must be non-null.
     */
    public static boolean isRecall(EMMessage message) {
        if (!(message.getBody() instanceof CmdMessageBody)) {
            return false;
        }
        CmdMessageBody body = (CmdMessageBody) message.getBody();
        return TextUtils.equals(body.action, recallMessageAction);
    }

    public static boolean isVersionUpgrade(EMMessage message) {
        return TextUtils.equals(((CmdMessageBody) message.getBody()).action, userVersionUpgradeAction);
    }

    /**
     * Same ten group actions as isGroupNotice, plus the recall action.
     */
    public static boolean isGroupOrRecallAction(EMMessage message) {
        boolean isFrameActionType = false;
        if (isCmdMessage(message)) {
            CmdMessageBody body = (CmdMessageBody) message.getBody();
            if (!TextUtils.isEmpty(body.action)) {
                isFrameActionType = TextUtils.equals(body.action, ChatMessageHelper.groupMuteAllAction)
                        || TextUtils.equals(body.action, ChatMessageHelper.groupUnbanAllAction)
                        || TextUtils.equals(body.action, ChatMessageHelper.groupCreateAction)
                        || TextUtils.equals(body.action, ChatMessageHelper.groupKickoutAction)
                        || TextUtils.equals(body.action, ChatMessageHelper.groupExitAction)
                        || TextUtils.equals(body.action, ChatMessageHelper.groupDismissAction)
                        || TextUtils.equals(body.action, ChatMessageHelper.groupInviteAction)
                        || TextUtils.equals(body.action, ChatMessageHelper.groupAssignAction)
                        || TextUtils.equals(body.action, ChatMessageHelper.groupUpdateAction)
                        || TextUtils.equals(body.action, ChatMessageHelper.groupMemberUpdateAction)
                        || TextUtils.equals(body.action, ChatMessageHelper.recallMessageAction);
            }
        }
        return isFrameActionType;
    }

    /**
     * Returns true whenever the action is chat_has_read. Every message in the conversation whose
     * "ln" fakeID matches the command's "fakeID" (by ClickUtil.isEqual) first gets "hasRead" = 1
     * and is saved. Other actions give false, as does any exception, such as a missing "fakeID"
     * attribute or a non-command body.
     */
    public static boolean handleReadAck(EMMessage message) {
        try {
            CmdMessageBody body = (CmdMessageBody) message.getBody();
            if (ClickUtil.isEqual(body.action, chatHasReadAction)) {
                String fakeId = message.getStringAttribute("fakeID");

                // getConversationId picks the group id for group commands and the command's sender
                // for one-to-one commands.
                final String needUpdateConversationId = ChatIdUtils.getConversationId(message);
                EMConversation conversation = EMChatManager.getInstance().getConversation(needUpdateConversationId);
                for (EMMessage item : conversation.getAllMessages()) {
                    if (ClickUtil.isEqual(fakeId, getFakeId(item))) {
                        item.setAttribute("hasRead", 1);
                        ChatIdUtils.updateMessage(item);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs only when the message has a non-empty fakeID inside its "ln" JSON and "hasRead" is not
     * already 1, so repeated calls send one command per message. The local flag is saved before
     * the command is built. Returns true only after the command is passed to the SDK.
     */
    public static boolean sendReadReceipt(EMMessage message) {
        try {
            String fakeId = getFakeId(message);
            if (!TextUtils.isEmpty(fakeId) && ChatIdUtils.getIntAttribute(message, "hasRead") != 1) {
                message.setAttribute("hasRead", 1);
                ChatIdUtils.updateMessage(message);

                EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                String toChatUsername = ChatIdUtils.getConversationId(message); // 发送给某个群聊或某个人
                msg.setReceipt(toChatUsername);
                // Copies the source chat type, so a group receipt goes as a group command to the
                // group id.
                msg.setChatType(message.getChatType());
                msg.addBody(new CmdMessageBody(chatHasReadAction));
                msg.setAttribute("fakeID", fakeId);
                msg.setAttribute("hasRead", 1);
                EMChatManager.getInstance().sendMessage(msg, null);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Reads "fakeID" from the JSON object under "ln". Returns null when reading the attribute
     * throws; optString gives an empty string when the key is absent. sendReadReceipt's isEmpty
     * check rejects both cases.
     */
    private static String getFakeId(EMMessage item) {
        String fakeID = null;
        try {
            fakeID = item.getJSONObjectAttribute("ln").optString("fakeID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fakeID;
    }
}
