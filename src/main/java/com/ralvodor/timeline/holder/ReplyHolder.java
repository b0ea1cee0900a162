/*
 * Renders one reply under a timeline entry as a single spannable line: a bold clickable replier
 * name, optionally " 回复 " and a bold quoted name, then the reply body, plus an optional thumbnail.
 * All spans share one click path; the part that was hit is written to a view tag (1 replier, 2
 * quoted user, -1 body) just before handleTextClick reads it. A body click routes by content: a
 * reply holding a URL opens a link menu, the user's own reply opens a reply/delete menu, and any
 * other reply goes straight to the reply action. Both menus are built lazily once per holder and
 * reused across binds.
 */
package com.ralvodor.timeline.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.prefs.PrefsHelper;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.ClassChatItemDataBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.StringUtils;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.view.dialog.BottomMenuDialog;

import java.util.ArrayList;

public class ReplyHolder extends TimelineViewHolder implements View.OnClickListener, TextViewConsume.OnSpanClickListener {

    private ImageView avatar;
    private TextViewConsume contentText;
    /**
     * 40% of the screen width in pixels, computed once in the constructor; for a 1080 px wide
     * screen it is 432.
     */
    private int maxWidth;
    private TimelineBean item;
    private int position;
    /**
     * Link menu built on first showLinkMenu; its item list, menuItems, is edited in place to add
     * or drop the delete entry.
     */
    private BottomMenuDialog contextMenu;
    private ArrayList<String> menuItems;
    private String deleteLabel;
    /**
     * URL extracted from the most recent body click; the link menu's open item reads it at click
     * time.
     */
    private String replyText;
    private BottomMenuDialog replyMenu;
    /**
     * The content text view, handed to the long-press callback.
     */
    private View replyView;

    public ReplyHolder(View view) {
        super(view);
        contentText = view.findViewById(R.id.text_chatlist2_content);
        contentText.setMovementMethod(TextViewConsume.ClickLinkMovementMethod.getInstance());
        avatar = view.findViewById(R.id.iv_icon);

        maxWidth = (int) (DensityUtil.getScreenWidth(getContext()) * 0.4f);
    }

    @Override
    public void bind(int position, TimelineBean item) {
        this.position = position;
        this.item = item;

        // The span click path reads the row from this tag on the clicked view, not from the item
        // field.
        contentText.setTag(R.id.tv_item, item);
        contentText.setText(buildReplyText(contentText, item));


        // Replaces the click-only movement method set in the constructor with a new long-press
        // method on each bind, so long presses reach onLongPress.
        contentText.setMovementMethod(TextViewConsume.LongPressLinkMovementMethod.newInstance().setListener(this));

        // A missing reply or a value StringUtils.isUrl rejects hides the thumbnail, which
        // otherwise opens onReplyClick.
        String url = item.reply != null ? item.reply.vpic : null;

        replyView = ViewHelper.from(itemView)
                .setImageUrl(R.id.iv_icon, url)
                .setVisible(R.id.iv_icon, StringUtils.isUrl(url))
                .setOnClickListener(R.id.iv_icon, this)
                .findView(R.id.text_chatlist2_content);
    }

    /**
     * Builds nick + ": " + body, or nick + " 回复 " + quotename + ": " + body when quotename is set.
     * Example: nick "A", quotename "B", content "hi[图片]" give "A 回复 B: hi". The body is formatted
     * for expressions and wrapped in a type -1 span, so a tap anywhere in it takes the body
     * branch.
     */
    private CharSequence buildReplyText(TextViewConsume txtview, TimelineBean chatItem) {
        if (chatItem.reply == null) {
            return "";
        }
        ClassChatItemDataBean.ReplyData dataBean = chatItem.reply;
        String replycontent = dataBean.content;
        // The suffix "[图片]" is four characters long, so exactly it is cut; content equal to "[图片]"
        // becomes an empty body.
        if (replycontent.endsWith("[图片]")) {
            replycontent = replycontent.substring(0, replycontent.length() - 4);
        }
        SpannableStringBuilder spannableStringBuilder;
        if (!TextUtils.isEmpty(dataBean.quotename)) {
            spannableStringBuilder = buildNameSpan(dataBean, 1, this)
                    .append(" 回复 ")
                    .append(buildNameSpan(dataBean, 2, this))
                    .append(": ");
        } else {
            spannableStringBuilder = buildNameSpan(dataBean, 1, this).append(": ");
        }
        SpannableStringBuilder cpbuilder = ExpressionUtil.getInstance(txtview.getContext()).formatText(txtview, replycontent);

        cpbuilder.setSpan(newNameClickSpan(this, -1), 0, cpbuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A reply with status "3" gets an extra hidden-marker string, but only when the listener
        // allows hiding.
        if (listener != null && listener.canHide() && chatItem.reply != null && "3".equals(chatItem.reply.status)) {
            spannableStringBuilder.append(cpbuilder)
                    .append(getContext().getString(R.string.timeline_split_reply_hidden));
        } else {
            spannableStringBuilder.append(cpbuilder);
        }
        return spannableStringBuilder;
    }

    /**
     * 生成可点击的昵称文本
     *
     * @param dataBean 回复数据
     * @param type     1 为回复者昵称，2 为被回复者昵称
     * @param view     当前 holder
     */
    private SpannableStringBuilder buildNameSpan(final ClassChatItemDataBean.ReplyData dataBean, final int type, ReplyHolder view) {
        // A missing name yields an empty builder, so the caller's append adds nothing. Writing the
        // type into the tag means it holds 2 after a bind with a quoted name, but every span click
        // overwrites it before it is read.
        String name = (type == 1) ? dataBean.nick : dataBean.quotename;
        if (name == null || name.length() == 0) {
            return new SpannableStringBuilder();
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder(name);
        spannableString.setSpan(newNameClickSpan(view, type), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.contentText.setTag(R.id.text_chatlist2_content, type);
        return spannableString;
    }


    /**
     * 创建回复内容的文本点击事件span
     */
    private LinkSpan newNameClickSpan(final ReplyHolder view, final int type) {

        // The click listener writes its own type into the tag first, then calls handleTextClick
        // with the clicked view; that ordering is how handleTextClick learns which part was
        // tapped.
        return new LinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.contentText.setTag(R.id.text_chatlist2_content, type);
                ReplyHolder.this.handleTextClick(v);

            }
        }, type) {

            @Override
            public void updateDrawState(TextPaint ds) {
                // Every span draws in #333333 with no underline; only names are bold, while the
                // body keeps the default typeface.
                if (type == -1) {
                    ds.setColor(Color.parseColor("#333333"));
                    ds.setUnderlineText(false);
                    ds.setTypeface(Typeface.DEFAULT);
                } else {
                    ds.setColor(Color.parseColor("#333333"));
                    ds.setUnderlineText(false);
                    ds.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        };
    }

    /**
     * Reads the tagged item and the part type from the clicked view; for type 1 or 2 it reports
     * the replier's or quoted user's id and name, with the checkinid taken from the holder's item
     * field rather than the tagged item. Any exception inside, such as a missing tag or null
     * field, is caught and ignored, so the tap then does nothing.
     */
    private void handleTextClick(View v) {
        Context context = v.getContext();
        try {
            TimelineBean chatItem = (TimelineBean) v.getTag(R.id.tv_item);

            ClassChatItemDataBean data = chatItem.chatListBean.data;
            ClassChatItemDataBean.ReplyData reply = chatItem.reply;
            int expandtextid = (Integer) v.getTag(R.id.text_chatlist2_content);
            String userId = item.user.checkinid;
            AppLogger.logError("expanditem", "===>" + expandtextid + "====");
            switch (expandtextid) {
                case -1:
                    // A body containing a URL opens the link menu; otherwise the stored openid
                    // decides whether the reply is the user's own.
                    replyText = StringUtils.extractHttpUrl(reply.content);
                    if (TextUtils.isEmpty(replyText)) {
                        String openId = PrefsHelper.getString("openid", "");
                        if (openId.equals(reply.memberid)) {
                            showReplyMenu(context, reply, data);
                        } else {
                            openReply(context, reply);
                        }
                    } else {
                        showLinkMenu(data, reply);
                    }
                    break;
                case 1:
                    this.listener.onReplyUserClick(context, userId, reply.memberid, reply.nick);
                    break;
                case 2:
                    this.listener.onReplyUserClick(context, userId, reply.quotememberid, reply.quotename);
                    break;
            }
        } catch (Exception e) {
        }
    }

    private void showReplyMenu(Context context, ClassChatItemDataBean.ReplyData dataBean, ClassChatItemDataBean data) {
        // Built only on first use. The click listener keeps the context from that first call,
        // while item, its reply and position are read at click time.
        if (replyMenu == null) {
            replyMenu = new BottomMenuDialog(context);
            ArrayList<String> labels = new ArrayList<>();
            labels.add(context.getString(R.string.reply));
            labels.add(context.getString(R.string.delete));
            replyMenu.setItems(labels);
            replyMenu.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (listener != null && position >= 0) {
                        // Labels are matched by text rather than by index, and a negative position
                        // is ignored.
                        String label = labels.get(position);
                        if (context.getString(R.string.reply).equals(label)) {
                            listener.onReplyAction(context, item.reply, item, ReplyHolder.this.position);
                        } else if (context.getString(R.string.delete).equals(label)) {
                            listener.onDeleteClick(getContext(), item, ReplyHolder.this.position);
                        }
                    }

                }
            });
        }
        replyMenu.show();
    }

    /**
     * 打开回复
     *
     * @param context 上下文
     * @param reply   回复内容
     */
    public void openReply(Context context, ClassChatItemDataBean.ReplyData reply) {
        this.listener.onReplyAction(context, reply, this.item, this.position);
    }

    /**
     * 显示连接菜单
     *
     * @param data  内容
     * @param reply 回复
     */
    private void showLinkMenu(ClassChatItemDataBean data, final ClassChatItemDataBean.ReplyData reply) {
        Context context = itemView.getContext();
        // Built only on first use. The listener keeps the reply from that first call for the
        // delete check, while item and replyText are read at click time.
        if (contextMenu == null) {
            contextMenu = new BottomMenuDialog(context);
            menuItems = new ArrayList<>(2);
            menuItems.add(context.getString(R.string.reply));
            menuItems.add(context.getString(R.string.webview_openurl));

            deleteLabel = context.getString(R.string.delete);

            contextMenu.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    final Context context = view.getContext();
                    switch (position) {
                        case 0:
                            if (item.reply != null) {
                                openReply(context, item.reply);
                            }
                            break;
                        case 1:
                            // Opens the URL saved in replyText by the most recent body click, not
                            // necessarily the reply the menu was first built for.
                            ProtocolRouter.createIntent(view.getContext(), replyText);
                            break;
                        case 2:
                            if (reply != null && listener != null) {
                                listener.onDeleteClick(getContext(), item, ReplyHolder.this.position);

                            }
                            break;

                    }
                }
            });
            contextMenu.setItems(menuItems);
        }
        // The delete entry is added or removed on each show depending on whether the stored openid
        // matches this reply's member id; since the list starts with two entries, delete is always
        // third, which is the index case 2 handles.
        String openId = PrefsHelper.getString("openid", "");
        if (openId.equals(reply.memberid)) {
            if (!menuItems.contains(deleteLabel)) {
                menuItems.add(deleteLabel);
            }
        } else if (menuItems.contains(deleteLabel)) {
            menuItems.remove(deleteLabel);
        }

        contextMenu.show();
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick() || this.listener.interceptClick(this, this.position)) {
            return;
        }
        int i = v.getId();
        // Only the thumbnail is registered with this listener, so a single id check routes its
        // taps to onReplyClick.
        if (i == R.id.iv_icon) {
            this.listener.onReplyClick(getContext(), item.reply);

        }
    }

    @Override
    public void onLongPress(View view, int x, int y) {
        if (this.listener != null) {
            // Reports the whole content view and the bound item with the press coordinates.
            this.listener.onReplyLongPress(replyView, item, x, y);
        }
    }

    @Override
    public void onClick(View view, int left, int top) {

    }

    /**
     * Declares callbacks with the same names as the calls made through listener for thumbnail
     * taps, reply actions, name taps and deletion.
     */
    public interface ShareListener {
        void onReplyClick(Context context, ClassChatItemDataBean.ReplyData reply);

        void onReplyAction(Context context, ClassChatItemDataBean.ReplyData reply, TimelineBean item, int position);

        void onReplyUserClick(Context context, String odId, String openid, String name);

        void onDeleteClick(Context context, TimelineBean item, int position);
    }
}
