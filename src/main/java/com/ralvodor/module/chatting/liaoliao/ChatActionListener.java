package com.ralvodor.module.chatting.liaoliao;

import com.easemob.chat.EMMessage;
import com.ralvodor.module.chatting.liaoliao.message.ChatMessageItem;

/**
 * What a message row of the chat asks of the chat screen (its presenter): taps on the avatar, the
 * content, an image or a link; the long-press menu (copy, forward, request answer, revoke, delete); resending
 * a failed message; the smart-reply hint of a received text.
 */
public interface ChatActionListener {
    void onAvatarClick(EMMessage message, String openId, String nickName, String avatarUrl);

    void onContentClick(ChatMessageItem item, EMMessage message);

    void onImageClick(EMMessage message);

    void openLink(String link);

    void resend(EMMessage message);

    void copy(EMMessage message);

    void transmit(EMMessage message);

    void requestAnswer(EMMessage message);

    void revoke(EMMessage message);

    void deleteMessage(int position, EMMessage message);

    boolean isRequestAnswerEnabled();

    String getSemanticText(EMMessage message);

    void onSemanticClick(EMMessage message, String text);

    void onSemanticSelected(int position);

    String getReportSource();
}
