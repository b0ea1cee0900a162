/*
 * Builds the like line of a timeline entry, a like icon followed by the likers' nicknames, and
 * shows a divider below it only when the entry has replies. The icon bitmap is decoded once per
 * holder and reused by every bind.
 */
package com.ralvodor.timeline.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.ClassChatItemDataBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.view.TextViewConsume;

import java.util.ArrayList;

public class LikeListHolder extends TimelineViewHolder {

    final private Bitmap likeIcon;
    private TextViewConsume likeText;
    private View divider;

    public LikeListHolder(View itemView) {
        super(itemView);
        likeText = itemView.findViewById(R.id.text_item_zanlist);
        likeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.timeline_bm_item_like_black);
        divider = itemView.findViewById(R.id.line);
    }

    @Override
    public void bind(int position, TimelineBean item) {
        likeText.setText(buildLikeText(getContext(), item));
        divider.setVisibility(item.chatListBean.hasReply() ? View.VISIBLE : View.GONE);
    }


    /**
     * 显示点赞列表
     */
    private CharSequence buildLikeText(Context context, TimelineBean item) {
        // The text starts with a one-character placeholder and a space, then nicknames separated
        // by "、". Example: likes [A, null, B] give "S A、B"; a null entry is skipped, but a null
        // first entry leaves the next nick with a leading separator. An empty list yields only the
        // icon and a space.
        ArrayList<ClassChatItemDataBean.LikeData> likes = item.chatListBean.data.like;
        int size = likes.size();
        String placeHolder = "S";
        StringBuilder text = new StringBuilder(placeHolder + " ");
        ClassChatItemDataBean.LikeData like;
        for (int i = 0; i < size; i++) {
            like = likes.get(i);
            if (like != null) {
                if (i == 0) {
                    text.append(like.nick);
                } else {
                    text.append("、").append(like.nick);
                }
            }
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int len = placeHolder.length();
        ImageSpan icon = new ImageSpan(context, likeIcon, ImageSpan.ALIGN_BASELINE);
        // The span covers exactly the placeholder characters, from 0 to its length, so the icon
        // replaces the "S" and the nicknames stay plain text.
        builder.setSpan(icon, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
