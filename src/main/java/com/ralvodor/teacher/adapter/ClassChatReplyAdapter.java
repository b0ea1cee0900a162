/*
 * Renders the replies of one class chat item as rich text rows. Each row joins a clickable sender
 * name, an optional clickable quoted name, the reply content formatted by ExpressionUtil, and an
 * inline image when the content held the image marker. setItem or setReplies has to be called
 * before the list asks for rows, because getCount and getView read the replies list directly.
 * Every link span passes its click on to the Context, which must implement OnClickListener. Before
 * doing so it stores a type code on the text view: 1 for the sender, 2 for the quoted name, -1 for
 * the content.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatItemDataBean.ReplyData;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.view.TextViewConsume;

import java.util.ArrayList;

public class ClassChatReplyAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<ReplyData> replies;
    private ClassChatItemDataBean item;

    private ExpressionUtil expressionUtil;

    public ClassChatReplyAdapter(Context context) {
        this.context = context;
        this.expressionUtil = ExpressionUtil.getInstance(context.getApplicationContext());
    }

    /**
     * Keeps the parent item for the view tags and uses its reply_data as the rows; item must not
     * be null.
     */
    public void setItem(ClassChatItemDataBean item) {
        this.item = item;
        setReplies(item.reply_data);
    }

    /**
     * Replaces the row list without notifying the list; a caller that swaps data on a shown list
     * must call notifyDataSetChanged itself.
     */
    public void setReplies(ArrayList<ReplyData> replies) {
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassChatReplyHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.class_chat_list_reply_item, null);
            holder = new ClassChatReplyHolder();
            holder.content = (TextViewConsume) convertView.findViewById(R.id.text_chatlist2_content);
            convertView.setTag(holder);
        }

        // Read back from the tag on both paths, so new and recycled rows are handled the same way.
        holder = (ClassChatReplyHolder) convertView.getTag();

        ReplyData rData = replies.get(position);

        String content = rData.content;
        boolean hasImage = false;
        // The marker is stripped from the shown text; an image span appended after the content
        // takes its place.
        if (rData.content != null && rData.content.contains("[图片]")) {
            hasImage = true;
            content = rData.content.replace("[图片]", "");
        }

        // A null status counts as normal; only a non-null status other than "1" gets the
        // deleted-reply color.
        if (rData.status != null && !"1".equals(rData.status)) {
            holder.content.setTextColor(context.getResources().getColor(R.color.text_reply_delete));
        } else {
            holder.content.setTextColor(context.getResources().getColor(R.color.text_reply));
        }

        SpannableStringBuilder spb;
        // With a quoted name the prefix reads nick, " 回复 ", quotename, ": "; otherwise it reads
        // nick and ": ". An empty nick gives an empty span, which leaves only the separator.
        if (!TextUtils.isEmpty(rData.quotename)) {
            SpannableStringBuilder spb1 = buildNameSpan(rData, 1, holder.content);
            SpannableStringBuilder spb2 = buildNameSpan(rData, 2, holder.content);
            spb = spb1.append(" 回复 ").append(spb2).append(": ");
        } else {
            spb = buildNameSpan(rData, 1, holder.content).append(": ");
        }

        SpannableStringBuilder contentSpan = this.expressionUtil.formatText(holder.content, content);
        // The whole content gets a type -1 link, so a tap on the body is also reported to the
        // Context.
        contentSpan.setSpan(createReplySpan(holder.content, -1), 0, contentSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spb = spb.append(contentSpan);

        if (hasImage) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.item_reply_img);
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            int baseImageH = (int) context.getResources().getDimension(R.dimen.class_reply_iamge_size);
            // Scales the width to keep the drawable's aspect ratio at the fixed height; for
            // example a 40x20 intrinsic image with a 30 px height becomes 60x30.
            int baseImageW = w * baseImageH / h;
            drawable.setBounds(0, 0, baseImageW, baseImageH);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            // A single space carries the ImageSpan, because a span has to cover at least one
            // character for the image to replace.
            SpannableString spannableString = new SpannableString(" ");
            spannableString.setSpan(imageSpan, 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spb.append(spannableString);
        }

        // Without this movement method the link spans would not receive taps.
        holder.content.setMovementMethod(TextViewConsume.ClickLinkMovementMethod.getInstance());

        holder.content.setText(spb);
        // The item and the reply go under separate tag keys, so the Context's click handler can
        // tell which reply was tapped and which item it belongs to.
        holder.content.setTag(R.layout.class_chat_list_reply_item, item);
        holder.content.setTag(R.id.text_chatlist2_content, rData);

        return convertView;
    }

    /**
     * Type 1 takes the nick and any other type takes the quotename. The link span covers the whole
     * name and carries the same type.
     */
    private SpannableStringBuilder buildNameSpan(ReplyData rData, int type, TextView view) {
        String name = "", spanName = "";

        if (type == 1) {
            spanName = name = rData.nick;
        } else {
            spanName = name = rData.quotename;
        }
        SpannableStringBuilder spb;
        if (null == name || name.length() == 0) {
            spb = new SpannableStringBuilder();
        } else {
            spb = new SpannableStringBuilder(name);
            spb.setSpan(createReplySpan(view, type), 0, spanName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spb;
    }

    private LinkSpan createReplySpan(final TextView view, final int type) {
        LinkSpan span = new LinkSpan(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is written before the click is passed on, so the handler reads this
                // span's value and not one left by an earlier tap.
                view.setTag(R.id.text_chatlist_reply, type);
                ((OnClickListener) context).onClick(v);
            }
        }, type);
        return span;
    }

    private class ClassChatReplyHolder {
        TextViewConsume content;
    }
}
