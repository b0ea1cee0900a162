/*
 * Shows a satisfaction survey from the support side, driven by the weichat JSON attribute. An
 * inviteEnquiry control shows an intro followed by four clickable rating options. An enquiry
 * control shows a fixed thank-you text. A tap records the rating once for each service session in
 * preferences and passes it to an EnquiryListener.
 */
package com.ralvodor.module.chatting.liaoliao.message;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.tree.adpater.TreeAdapter;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.TextViewConsume;
import com.easemob.chat.EMMessage;
import com.lantemex.ImageLoadHelper;

import org.json.JSONObject;

import app.prefs.PrefsHelper;

public class EnquiryMessageItem extends ChatMessageItem {

    /**
     * Taken from the same args[0] that the parent casts to ChatActionListener, so the attached
     * object must implement both interfaces.
     */
    private EnquiryListener listener2;
    private String[] enquiryOptions;
    private int[] enquiryScores;
    private Resources resources;

    public EnquiryMessageItem(EMMessage message) {
        super(message);
    }

    @Override
    public int getLayoutId() {
        // Always uses the received layout, whatever the direction.
        return R.layout.im_received_message;
    }

    @Override
    public void attach(TreeAdapter adapter, Object... args) {
        super.attach(adapter, args);
        listener2 = (EnquiryListener) args[0];
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        // Does not call the parent's bind, so no nickname, ack label, read receipt or click
        // listeners are set here.
        this.holder = holder;
        int position = holder.getAdapterPosition();
        viewHolder = ViewHelper.from(holder.itemView)
            .setVisible(R.id.timestamp, shouldShowTimestamp(position))
            .setText(R.id.timestamp, timestamp);
        ImageView avatarView = viewHolder.findView(R.id.iv_userhead);
        // avatarUrl is only set through setAvatarUrl here, since the parent's bind and its
        // resolver fallback do not run; the online_kefu drawable stands in while loading or when
        // it is missing.
        ImageLoadHelper.displayImageWithPlaceholder(viewHolder.getContext(), R.drawable.online_kefu,
            R.drawable.online_kefu, avatarUrl, avatarView);
        // The labels and scores are built once, on the first bind. The two arrays run in parallel
        // by index, so label i is worth enquiryScores[i]: 5, 4, 3, then 1.
        if (resources == null) {
            resources = holder.getResources();
            enquiryOptions = new String[]{
                resources.getString(R.string.chat_enquiry_5),
                resources.getString(R.string.chat_enquiry_4),
                resources.getString(R.string.chat_enquiry_3),
                resources.getString(R.string.chat_enquiry_1)};
            enquiryScores = new int[]{5, 4, 3, 1};
        }

        try {
            final TextView contentView = viewHolder.findView(R.id.tv_chatcontent);
            // The link movement method is what lets the ClickableSpans receive taps.
            contentView.setMovementMethod(TextViewConsume.ClickLinkMovementMethod.getInstance());
            EMMessage message = data;
            JSONObject weichat = message.getJSONObjectAttribute("weichat");
            // getString throws when ctrlType is missing. The catch at the end then leaves the
            // content view as it was.
            String ctrlType = weichat.getString("ctrlType");
            if ("inviteEnquiry".equals(ctrlType)) {
                SpannableStringBuilder sb = new SpannableStringBuilder(resources.getString(R.string.chat_enquiry_invite));
                JSONObject args = weichat.optJSONObject("ctrlArgs");
                final String inviteId = args.optString("inviteId", "");
                // Both ids default to an empty string when ctrlArgs lacks them.
                final String sessionId = args.optString("serviceSessionId", "");
                for (int i = 0; i < enquiryOptions.length; i++) {
                    // Four spaces separate the options, giving: intro, option 5, option 4, option
                    // 3, option 1.
                    if (i > 0) sb.append("    ");
                    final String option = enquiryOptions[i];
                    final int score = enquiryScores[i];
                    sb.append(buildOptionSpan(inviteId, sessionId, option, score));
                }
                contentView.setText(sb);
            } else if ("enquiry".equals(ctrlType)) {
                // Any other ctrlType leaves the text as it is.
                contentView.setText(R.string.chat_enquiry_commit);
            }
        } catch (Exception t) {
        }
    }

    /**
     * Makes the whole option label one clickable span carrying that option's ids and score.
     */
    private CharSequence buildOptionSpan(final String inviteId, final String sessionId, final String option, final int score) {
        SpannableStringBuilder sb = new SpannableStringBuilder(option);
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(final View v) {
                // The preference key is the service session id, and the default true means not yet
                // rated. The key is set to false before the listener runs, so any later tap on any
                // option for that session only shows the tip.
                if (PrefsHelper.getBoolean(sessionId, true)) {
                    PrefsHelper.putBooleanSync(sessionId, false);
                    if (listener2 != null) {
                        listener2.onEnquirySelected(inviteId, sessionId, option, score);
                    }
                } else {
                    ToastUtils.showToastLong(v.getContext(), v.getContext().getString(R.string.chat_enquiry_tip));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // A fixed link colour with an underline replaces the theme's link style.
                ds.setColor(0xFF5B729A);
                ds.setUnderlineText(true);
            }
        }, 0, option.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    public interface EnquiryListener {
        void onEnquirySelected(String inviteId, String sessionId, String option, int score);
    }
}
