package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.ChatItemBean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.MpDpBean;
import com.ralvodor.bean.MpMbBean;
import com.ralvodor.bean.MpQrBean;
import com.ralvodor.chat.message.ChatIdUtils;
import com.ralvodor.chat.message.ChatMessageHelper;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.CustomerServiceManager;
import com.ralvodor.module.chatting.helper.ChatDisplayHelper;
import com.ralvodor.module.chatting.helper.ChatEnquiryHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.TimeUtils;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantemex.ImageLoadHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for the chat home list. A row is either a fixed ChatItemBean entry or a conversation
 * whose preview comes from its last message.
 */
public class ChatHomeAdapter extends BaseAdapter {

    private Context context;

    private List<ChatUser> chatItems;

    private final ItemListener itemListener;
    private final LayoutInflater inflater;
    private Gson gson = new Gson();

    public ChatHomeAdapter(Context context, List<ChatUser> chatItems, ItemListener listener) {
        this.context = context;
        this.chatItems = chatItems;
        this.itemListener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return chatItems.size();
    }

    @Override
    public Object getItem(int position) {
        return chatItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item reports type -1. getView leaves that row blank but still returns a recycled
        // view.
        return getItem(position) == null ? -1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChatHomeViewHolder holder;
        if (convertView == null) {
            holder = new ChatHomeViewHolder(inflater);
            convertView = holder.getItemView();
            convertView.setTag(holder);
        } else {
            holder = (ChatHomeViewHolder) convertView.getTag();
        }
        holder.setPosition(position);
        // Rows are recycled, so visibility has to be reset on every bind. Without this a reused
        // row could keep a hidden content line.
        holder.contentView.setVisibility(View.VISIBLE);
        ChatUser item = chatItems.get(position);
        if (item != null) {
            if (item instanceof ChatItemBean) {
                ChatItemBean itemSet = (ChatItemBean) item;
                holder.iconTextView.setVisibility(View.GONE);
                holder.avatarView.setVisibility(View.VISIBLE);
                // Public items show their photo, except cid 6500000, which uses the local icon
                // resource.
                if (itemSet.isPublic() && itemSet.cid != 6500000) {
                    ImageLoadHelper.displayImage(context, itemSet.photo, holder.avatarView);
                } else {
                    ImageLoadHelper.displayImage(context, itemSet.itemIconRes, holder.avatarView);
                }
                holder.nameView.setText(itemSet.itemName);
                String itemMsg = itemSet.itemMsg;
                if (TextUtils.isEmpty(itemMsg)) {
                    holder.contentView.setVisibility(View.GONE);
                } else {
                    holder.contentView.setText(itemMsg);
                }
                holder.unreadView.setVisibility(View.GONE);
                if (itemSet.itemUnread != 0) {
                    holder.unreadView.setVisibility(View.VISIBLE);
                    holder.unreadView.setText(String.valueOf(itemSet.itemUnread));
                }
                if (itemSet.itemTime != 0) {
                    holder.timeView.setVisibility(View.VISIBLE);
                    holder.timeView.setText(TimeUtils.formatRelativeTime(itemSet.itemTime));
                } else {
                    holder.timeView.setVisibility(View.GONE);
                }
            } else {
                holder.avatarView.setVisibility(View.VISIBLE);
                holder.iconTextView.setVisibility(View.INVISIBLE);
                holder.timeView.setVisibility(View.VISIBLE);
                // The customer service contact with no photo gets the built-in avatar.
                if (CustomerServiceManager.getInstance().getCustomerImid().equals(item.getImid())
                        && TextUtils.isEmpty(item.getPhoto())) {
                    ImageLoadHelper.displayImage(context, R.drawable.online_kefu, holder.avatarView);
                } else {
                    String headIcon = item.getHeadIcon();
                    ImageLoadHelper.displayImage(context, headIcon, holder.avatarView);
                }
                holder.nameView.setText(CustomerServiceManager.getInstance().getDisplayName(context, item));
                holder.unreadView.setVisibility(View.GONE);
                String unreadMsgText = ChatHelper.formatUnreadCount(item.getUnReadMsgCount());
                if (unreadMsgText != null) {
                    holder.unreadView.setVisibility(View.VISIBLE);
                    holder.unreadView.setText(unreadMsgText);
                }
                EMMessage lastMsg = item.getLastMessage();
                // With no last message, the time and content fields keep whatever a recycled row
                // last showed.
                if (lastMsg != null) {
                    holder.timeView.setText(TimeUtils.formatRelativeTime(lastMsg.getMsgTime()));
                    bindLastMessage(lastMsg, holder);
                }
            }
        }
        return convertView;
    }

    /**
     * Builds the preview line: an optional status icon (failed, or sending for outgoing messages),
     * then either the conversation's draft with a red "[草稿] " tag or the message preview. Emoji
     * are sized to 90% of the content text size.
     */
    private void bindLastMessage(EMMessage lastMsg, ChatHomeViewHolder holder) {
        SpannableStringBuilder sendFailed = new SpannableStringBuilder();
        if (lastMsg.status == EMMessage.Status.FAIL) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String failedMessage = "!";
            // The "!" character only holds a place for the ImageSpan, which is drawn at the text
            // size in place of the character.
            builder.append(failedMessage);
            Drawable failed = context.getResources().getDrawable(R.drawable.chathome_sendfail);
            int textSize = (int) holder.contentView.getTextSize();
            failed.setBounds(0, 0, textSize, textSize);
            ImageSpan span = new ImageSpan(failed, ImageSpan.ALIGN_BASELINE);
            builder.setSpan(span, 0, failedMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" ");
            sendFailed = new SpannableStringBuilder(builder);
        } else if (lastMsg.status == EMMessage.Status.INPROGRESS && lastMsg.direct == EMMessage.Direct.SEND) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            String failedMessage = "!";
            builder.append(failedMessage);
            Drawable failed = context.getResources().getDrawable(R.drawable.chathome_sending);
            int textSize = (int) holder.contentView.getTextSize();
            failed.setBounds(0, 0, textSize, textSize);
            ImageSpan span = new ImageSpan(failed, ImageSpan.ALIGN_BASELINE);
            builder.setSpan(span, 0, failedMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" ");
            sendFailed = new SpannableStringBuilder(builder);
        }
        // The draft is keyed by the other party: the recipient for messages we sent, the sender
        // for messages we received.
        String username = lastMsg.direct == EMMessage.Direct.SEND ? lastMsg.getTo() : lastMsg.getFrom();
        String displayName = ChatDisplayHelper.getDraft(username);
        int textSize = (int) (holder.contentView.getTextSize() * 0.9f);
        if (!TextUtils.isEmpty(displayName)) {
            String tag = "[草稿] ";
            SpannableStringBuilder builder = new SpannableStringBuilder(tag + displayName);
            int start = 0;
            int end = tag.length();
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#fe4444")), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sendFailed.append(builder);
            sendFailed = ExpressionUtil.getInstance(context.getApplicationContext())
                    .createEmojiText(sendFailed, textSize);
        } else {
            String lastMsgText = getMessagePreview(lastMsg, context);
            sendFailed.append(ExpressionUtil.getInstance(context).createEmojiText(lastMsgText, textSize));
        }
        holder.contentView.setText(sendFailed);

    }

    /**
     * Returns a short description of the message, cut to fit. A received location message returns
     * early, before the cut. Unknown message types give "".
     */
    private String getMessagePreview(EMMessage message, Context context) {
        String digest = "";
        switch (message.getType()) {
            case LOCATION: // 位置消息
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    digest = getResourceString(context, R.string.location_recv);
                    digest = String.format(digest, message.getFrom());
                    return digest;
                } else {
                    digest = getResourceString(context, R.string.location_prefix);
                }
                break;
            case IMAGE: // 图片消息
                digest = getResourceString(context, R.string.picture);
                break;
            case VOICE:// 语音消息
                digest = getResourceString(context, R.string.voice);
                break;
            case VIDEO: // 视频消息
                digest = getResourceString(context, R.string.video);
                break;
            case TXT: // 文本消息
                digest = getExtraPreview(message);
                String enquiryType = ChatEnquiryHelper.getEnquiryType(message);
                // An enquiry message replaces any extra preview. Plain text is used only when
                // neither gives anything.
                if ("inviteEnquiry".equals(enquiryType)) {
                    digest = context.getString(R.string.chat_enquiry_invite);
                } else if ("enquiry".equals(enquiryType)) {
                    digest = context.getString(R.string.chat_enquiry_commit);
                } else {
                    if (TextUtils.isEmpty(digest)) {
                        TextMessageBody txtBody = (TextMessageBody) message.getBody();
                        digest = txtBody.getMessage();
                    }
                }

                break;
            case FILE: // 普通文件消息
                digest = getResourceString(context, R.string.file);
                break;
            default:
                System.err.println("error, unknow type");
                return "";
        }
        // Previews longer than 30 characters are cut just after the last "]" found within the
        // first 30, so an emoji code is not split, with at least 27 characters kept, then "..." is
        // added. Example: a "]" at index 20 gives a cut at 27; a "]" at index 28 gives a cut at
        // 29.
        if (digest.length() > 30) {
            String headStr = digest.substring(0, 30);
            int footIndex = headStr.lastIndexOf("]");
            footIndex++;
            if (footIndex <= 27) {
                footIndex = 27;
            }
            digest = headStr.substring(0, footIndex) + "...";
        }
        return digest;
    }

    /**
     * Reads a title from the custom "type" attribute: 9 is dp, 10 is mb, 11 is qr, 302 is ln JSON.
     * Any other type falls back to the SDK digest. Every exception returns whatever was set before
     * it, often null, and the caller then uses the plain text body.
     */
    private String getExtraPreview(EMMessage message) {
        String type = null;
        if (message != null) {
            int chatType = message.getIntAttribute("type", -1);
            try {
                switch (chatType) {
                    case 9:
                        String dpJson = message.getStringAttribute("dp", "");
                        MessageBody body = message.getBody();
                        if (body instanceof TextMessageBody) {
                            TextMessageBody textBody = (TextMessageBody) body;
                            AppLogger.logInfo("文本消息=[" + textBody.getMessage() + "],HX_OPENID=" +
                                    message.getStringAttribute("hx_openid", "null") + ",HX_NICK=" +
                                    message.getStringAttribute("hx_nick", "null"));
                        }
                        AppLogger.logWarn("dpJson=" + dpJson);
                        MpDpBean dpBean = gson.fromJson(dpJson, new TypeToken<MpDpBean>() {
                        }.getType());
                        // Takes the first cell of the first data row. An empty or missing payload
                        // throws here, and that lands in the catch below.
                        type = dpBean.getData().get(0)[0];
                        break;
                    case 10:
                        String mbJson = message.getStringAttribute("mb", "");
                        AppLogger.logWarn("mbJson=" + mbJson);
                        MpMbBean mpMbBean = gson.fromJson(mbJson, new TypeToken<MpMbBean>() {
                        }.getType());
                        if (mpMbBean != null && !TextUtils.isEmpty(mpMbBean.head_text)) {
                            type = mpMbBean.head_text;
                        } else {
                            type = context.getString(R.string.chathome_tuwen);
                        }
                        break;
                    case 11:
                        String qrJson = message.getStringAttribute("qr", "");
                        AppLogger.logWarn("qrJson=" + qrJson);
                        MpQrBean mpQrBean = gson.fromJson(qrJson, new TypeToken<MpQrBean>() {
                        }.getType());
                        if (mpQrBean != null && !TextUtils.isEmpty(mpQrBean.head_text)) {
                            type = mpQrBean.head_text;
                        } else {
                            type = context.getString(R.string.chathome_tuwen);
                        }
                        break;
                    case 302: {
                        String lnJson = message.getStringAttribute("ln", "");
                        JSONObject mJSon = new JSONObject(lnJson);
                        type = mJSon.optString("title");
                    }
                    break;
                    default:
                        type = ChatMessageHelper.getDisplayText(message);
                        break;
                }
            } catch (Exception e) {

            }
        }
        return type;
    }

    private String getResourceString(Context context, int rlongResId) {
        return context.getResources().getString(rlongResId);
    }

    /**
     * One holder per row view. The position is updated on every bind, so clicks report the row
     * currently shown rather than the one that was inflated.
     */
    private class ChatHomeViewHolder implements View.OnClickListener, View.OnLongClickListener {

        View itemView;
        ImageView avatarView;
        TextView unreadView;
        TextView nameView;
        TextView contentView;
        TextView timeView;
        TextView iconTextView;
        private int position;

        public ChatHomeViewHolder(LayoutInflater inflater) {
            this.itemView = inflater.inflate(R.layout.activity_chathome_item, null);
            this.avatarView = (ImageView) itemView.findViewById(R.id.img_avatar);
            this.unreadView = (TextView) itemView.findViewById(R.id.textCornerNum);
            this.nameView = (TextView) itemView.findViewById(R.id.textName);
            this.contentView = (TextView) itemView.findViewById(R.id.textContent);
            this.timeView = (TextView) itemView.findViewById(R.id.textTime);
            this.iconTextView = (TextView) itemView.findViewById(R.id.text_icon);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public View getItemView() {
            return itemView;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only a click on a view with id rel_container reaches the listener. This holder is
            // attached to the inflated root, so the root of activity_chathome_item must have that
            // id or clicks are dropped.
            switch (v.getId()) {
                case R.id.rel_container:
                    itemListener.onClick(position);
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.rel_container:
                    itemListener.onItemLongClick(position);
                    break;
                default:
                    break;
            }
            // Long clicks are always consumed, even when they are not passed on, so no normal
            // click follows.
            return true;
        }
    }

    public interface ItemListener {
        void onItemLongClick(int position);

        void onClick(int position);
    }
}
