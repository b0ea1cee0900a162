/*
 * Builds the short preview text shown for a conversation as a styled CharSequence. buildPreview
 * shows the chat's draft if one exists, with a red prefix. Otherwise it shows text derived from
 * the message type, with a sender prefix in group chats and card titles parsed from JSON
 * attributes. Emoji markup is then converted at 14sp. buildDraftPreview produces the same draft
 * styling on its own, or an empty builder when there is no draft, and fillItem uses that to decide
 * whether a draft overrides the content.
 */
package com.ralvodor.homepage.conversation.task;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ralvodor.bean.MpDpBean;
import com.ralvodor.bean.MpMbBean;
import com.ralvodor.bean.MpQrBean;
import com.ralvodor.module.chatting.helper.ChatDisplayHelper;
import com.ralvodor.module.chatting.helper.ChatEnquiryHelper;
import com.ralvodor.module.chatting.helper.ChatNameResolver;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.wallet.R;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class ConversationPreviewHelper {

    /**
     * aliasName is only passed on to the name resolver for the group sender prefix. The draft is
     * looked up for the other party: the recipient of sent messages and the sender of received
     * ones.
     */
    public static CharSequence buildPreview(Context context, EMMessage message, String aliasName) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String owner = message.direct == EMMessage.Direct.SEND ? message.getTo() : message.getFrom();
        String draftHeader = ChatDisplayHelper.getDraft(owner);
        // 14sp converted to pixels with the device's display metrics, used as the emoji size.
        int emoSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
        ExpressionUtil eu = null;
        if (!TextUtils.isEmpty(draftHeader)) {
            draftHeader = "[草稿] " + draftHeader;
            SpannableStringBuilder draftSpan = new SpannableStringBuilder(draftHeader);
            // The red span covers only the prefix characters; the draft text keeps the default
            // color.
            draftSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#fe4444")), 0, "[草稿] ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(draftSpan);
            eu = ExpressionUtil.getInstance(context.getApplicationContext());
            sb = eu.createEmojiText(sb, emoSize);
        } else {
            String previewText = buildPreviewText(message, context, aliasName);
            eu = ExpressionUtil.getInstance(context);
            sb.append(eu.createEmojiText(previewText, emoSize));
        }
        return sb;
    }

    /**
     * Returns plain text, not yet emoji-converted: an optional sender prefix plus a per-type label
     * or body, truncated to about 30 characters.
     */
    private static String buildPreviewText(EMMessage emMessage, Context context, String aliasName) {
        String preview = "";
        if (emMessage.getChatType() == EMMessage.ChatType.GroupChat) {
            preview = getSenderPrefix(emMessage, context, aliasName);
        } else {
            preview = "";
        }
        switch (emMessage.getType()) {
            case LOCATION:
                // Received locations return early with the formatted string, so they skip the
                // truncation below.
                if (emMessage.direct == EMMessage.Direct.RECEIVE) {
                    return preview + String.format(getResourceString(context, R.string.location_recv), emMessage.getFrom());
                }
                preview = preview + getResourceString(context, R.string.location_prefix);
                break;
            case IMAGE:
                preview = preview + getResourceString(context, R.string.picture);
                break;
            case VOICE:
                preview = preview + getResourceString(context, R.string.voice);
                break;
            case VIDEO:
                preview = preview + getResourceString(context, R.string.video);
                break;
            case TXT:
                String mpCardText = getMpCardText(context, emMessage);
                String enquire = ChatEnquiryHelper.getEnquiryType(emMessage);
                // Enquiry messages replace the whole preview, dropping the sender prefix.
                if ("inviteEnquiry".equals(enquire)) {
                    preview = context.getString(com.ralvodor.teacher.R.string.chat_enquiry_invite);
                } else if ("enquiry".equals(enquire)) {
                    preview = context.getString(com.ralvodor.teacher.R.string.chat_enquiry_commit);
                } else if (TextUtils.isEmpty(mpCardText)) {
                    // The raw text body is used only when no card text was parsed.
                    TextMessageBody textMessageBody = ((TextMessageBody) emMessage.getBody());
                    preview = preview + textMessageBody.getMessage();
                } else {
                    preview = preview + mpCardText;
                }
                break;
            case FILE:
                preview = preview + getResourceString(context, R.string.file);
                break;
            // Unhandled message types give an empty preview.
            default:
                System.err.println("error, unknow type");
                return "";
        }
        // Truncates to the first 30 characters at most, then adds an ellipsis. The cut falls just
        // after the last ']' within those 30 characters, so a bracketed token that closes there
        // stays whole, but never before index 27. Example: a ']' at index 28 gives pos 29; with no
        // ']' lastIndexOf gives -1, so pos is 0 and is raised to 27.
        if (preview.length() > 30) {
            int pos = preview.substring(0, 30).lastIndexOf("]") + 1;
            if (pos <= 27) {
                pos = 27;
            }
            return preview.substring(0, pos) + "...";
        }
        return preview;
    }

    @NonNull
    private static String getSenderPrefix(EMMessage emMessage, Context context, String aliasName_g) {
        ChatNameResolver cnr = new ChatNameResolver(context, aliasName_g);
        String someone = emMessage.getFrom();
        String nickName = cnr.resolveNickName(someone);
        //显示接收的个人的名字
        if (TextUtils.isEmpty(nickName)) {
            nickName = emMessage.getStringAttribute("hx_nick", "");
        }
        return !TextUtils.isEmpty(nickName) && emMessage.direct == EMMessage.Direct.RECEIVE ? nickName + ":" : "";
    }

    /**
     * The int attribute type picks the card kind. 9 takes the first cell of the dp JSON data; 10
     * and 11 take head_text from the mb or qr JSON, with a fallback string. Parse failures are
     * swallowed and leave null, so the caller falls back to the plain text body.
     */
    private static String getMpCardText(Context context, EMMessage emMessage) {
        String str = null;
        /** 转换器 用于解析json*/
        Gson gson = GsonUtil.getGson();
        if (null == emMessage) return null;
        int msgType = emMessage.getIntAttribute("type", -1);
        switch (msgType) {
            case 9:
                try {
                    String dp_json = emMessage.getStringAttribute("dp", "");
                    MessageBody body = emMessage.getBody();
                    if (body instanceof TextMessageBody) {
                        AppLogger.logInfo("文本消息=[" + ((TextMessageBody) body).getMessage() + "]" + ",HX_OPENID=" + emMessage.getStringAttribute("hx_openid", "null") + ",HX_NICK=" + emMessage.getStringAttribute("hx_nick", "null"));
                    }
                    AppLogger.logWarn("dp_json=" + dp_json);
                    MpDpBean mpDpBean = null;
                    mpDpBean = gson.fromJson(dp_json, new TypeToken<MpDpBean>() {
                    }.getType());
                    // Null or empty data throws here, and the exception is swallowed, leaving str
                    // null.
                    String[] firstObject = mpDpBean.getData().get(0);
                    str = firstObject[0];
                } catch (Exception e) {
                }
                break;
            case 10:
                try {
                    String mb_json = emMessage.getStringAttribute("mb", "");
                    AppLogger.logWarn("mb_json=" + mb_json);
                    MpMbBean mpMbBean = gson.fromJson(mb_json, new TypeToken<MpMbBean>() {
                    }.getType());
                    if (null != mpMbBean && !TextUtils.isEmpty(mpMbBean.head_text)) {
                        str = mpMbBean.head_text;
                    } else {
                        str = context.getString(com.ralvodor.teacher.R.string.chathome_tuwen);
                    }
                } catch (Exception e) {
                }
                break;
            case 11:
                try {
                    String qr_json = emMessage.getStringAttribute("qr", "");
                    AppLogger.logWarn("qr_json=" + qr_json);
                    MpQrBean mpQrBean = null;
                    mpQrBean = gson.fromJson(qr_json, new TypeToken<MpQrBean>() {
                    }.getType());
                    if (null != mpQrBean && !TextUtils.isEmpty(mpQrBean.head_text)) {
                        str = mpQrBean.head_text;
                    } else {
                        str = context.getString(com.ralvodor.teacher.R.string.chathome_tuwen);
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        return str;
    }

    private static String getResourceString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * listenTo is the chat id whose draft is read. Returns an empty builder when there is no
     * draft, which fillItem treats as no override.
     */
    public static CharSequence buildDraftPreview(String listenTo, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        SpannableStringBuilder sb = new SpannableStringBuilder();
        int emoSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);
        ExpressionUtil eu = null;

        String displayHeader = ChatDisplayHelper.getDraft(listenTo);
        if (!TextUtils.isEmpty(displayHeader)) {
            displayHeader = "[草稿] " + displayHeader;
            SpannableStringBuilder draftSpan = new SpannableStringBuilder(displayHeader);
            draftSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#fe4444")), 0, "[草稿] ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(draftSpan);
            eu = ExpressionUtil.getInstance(context.getApplicationContext());
            sb = eu.createEmojiText(sb, emoSize);
        }
        return sb;
    }

}
