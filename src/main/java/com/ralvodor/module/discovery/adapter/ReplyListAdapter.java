/*
 * Binds topic replies into list rows and keeps two reply lists, primary and secondary, each with
 * its own paging counters in a ReplyData. Only the current tab's list is handed to the base
 * adapter. The base adapter's Object-typed hooks cast items to replies and forward them to typed
 * methods, and bindReply fills each row from one reply. Tab switches, paging, pending counts and
 * like marks act on the two ReplyData objects, while adding and removing replies touch both lists.
 * Rows report clicks and likes to the hosting TopicDetailActivity.
 */
package com.ralvodor.module.discovery.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.adapter.BaseListAdapter;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.TopicDetailActivity;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.TimeUtils;
import com.ralvodor.view.MyWebView;
import com.ralvodor.sharelibrary.view.TextFont;
import com.lantemex.ImageLoaderManager;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReplyListAdapter extends BaseListAdapter {

    public static final int TYPE_PRIMARY = 0;
    public static final int TYPE_SECONDARY = 1;
    public static final int PAGE_SIZE = 20;

    /**
     * 0 selects primary; currentData, markLiked and the like click handler read it to tell which
     * list is on screen.
     */
    private int currentTab = 0;
    private ReplyData primaryData;
    private ReplyData secondaryData;
    private String floorFormat;
    private ExpressionUtil expressionUtil;

    /**
     * Each hook casts its Object to the reply or holder type, so every item given to the base
     * adapter must be a TopicReplyListParseBean.Reply.
     */
    @Override
    public BaseViewHolder createViewHolder(View view) {
        return createReplyViewHolder(view);
    }

    @Override
    public void bindView(int position, View view, BaseViewHolder holder, Object item) {
        bindReply(position, view, (ReplyViewHolder) holder, (TopicReplyListParseBean.Reply) item);
    }

    @Override
    public void addItem(Object item) {
        addReply((TopicReplyListParseBean.Reply) item);
    }

    @Override
    public void removeItem(Object item) {
        removeReply((TopicReplyListParseBean.Reply) item);
    }

    /**
     * The primary list goes to setData at once, matching currentTab's starting value of 0; the
     * floor format string is read once here.
     */
    public ReplyListAdapter(Context context, List list) {
        super(context, list);
        this.expressionUtil = ExpressionUtil.getInstance(context);
        this.primaryData = new ReplyData();
        this.secondaryData = new ReplyData();
        this.floorFormat = context.getString(R.string.chatdetail_format_floor);
        this.setData(this.primaryData.replies);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_huati_detail_message;
    }

    public ReplyViewHolder createReplyViewHolder(View view) {
        return new ReplyViewHolder(view);
    }

    /**
     * The reply image is hidden first and shown only when pics is set, so a reused row does not
     * keep the previous reply's picture visible. The name, avatar, item and image views carry the
     * reply as their tag.
     */
    public void bindReply(int position, View view, ReplyViewHolder holder, TopicReplyListParseBean.Reply reply) {
        holder.replyImageView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(reply.pics)) {
            bindReplyImage(holder.replyImageView, reply);
            ImageLoaderManager.getInstance()
                    .displayImageWithOptions(ImageUrlUtil.appendOriginalSuffix(reply.pics), holder.replyImageView, ImageOptions.bigImageOptions());
            holder.replyImageView.setVisibility(View.VISIBLE);
            holder.replyImageView.setTag(reply);
        }
        ImageLoaderManager.getInstance().displayImageWithOptions(reply.photo, holder.avatarView, ImageOptions.avatarOptions());
        holder.nickView.setText(reply.nick);
        // createdatetime is in seconds; multiplying by the long 1000L gives milliseconds in long
        // arithmetic.
        holder.dateView.setText(TimeUtils.formatRelativeTime(new Date(reply.createdatetime * 1000L).getTime()));
        bindLikeState(holder.likeLayout, holder.likeIconView, holder.likeCountView, reply);
        setFloorText(holder.floorView, reply.floor);
        bindQuote(reply, holder);
        bindContent(reply, holder);
        bindBottomMargin(holder,position);
        // A content click reaches onListClick only when the context is a TopicDetailActivity;
        // otherwise it does nothing.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getContext() instanceof TopicDetailActivity) {
                    ((TopicDetailActivity) getContext()).onListClick(reply);
                }
            }
        });
        holder.nickView.setTag(reply);
        holder.avatarView.setTag(reply);
        holder.itemLayout.setTag(reply);
    }

    /**
     * A liked reply disables the icon and layout and gets no click listener. An unliked one gets
     * the listener that onLikeClick returns for the current tab, or none outside
     * TopicDetailActivity. The count is hidden at zero or below, but its text is still set.
     */
    private void bindLikeState(View likeLayout, ImageView likeIcon, TextView likeCount, TopicReplyListParseBean.Reply reply) {
        likeIcon.setEnabled(!reply.isLike());
        likeLayout.setEnabled(!reply.isLike());
        likeCount.setVisibility(reply.likeCount <= 0 ? View.GONE : View.VISIBLE);
        likeCount.setText(String.valueOf(reply.likeCount));
        likeLayout.setOnClickListener(reply.isLike()
                                              ? null
                                              : getContext() instanceof TopicDetailActivity ? ((TopicDetailActivity) getContext()).onLikeClick(currentTab, reply) : null);
    }

    /**
     * Only the first comma-separated part of size is passed on, for example "a,b" gives "a"; a
     * null or empty size passes null. The margin is the content left margin plus a 10 padding
     * dimension.
     */
    private void bindReplyImage(ImageView replyImage, TopicReplyListParseBean.Reply reply) {
        String size = null;
        if (reply.size != null && reply.size.length() != 0) {
            size = reply.size;
            String[] splits = size.split(",");
            if (splits != null) {
                size = splits[0];
            }
        }
        Resources res = getContext().getResources();
        float margin = res.getDimension(com.ralvodor.wallet.R.dimen.chatlist2_content_leftmargin) + res.getDimension(com.ralvodor.wallet.R.dimen.padding_10);
        PublicUtils.fitImageView(getContext(), replyImage, size, margin, false);
    }

    /**
     * The quote shows only when it has both nick and content. The text becomes " w nick: content",
     * and the font span over index 1 to 2 draws just the "w" in the TextFont typeface before
     * expressions are formatted.
     */
    private void bindQuote(TopicReplyListParseBean.Reply reply, ReplyViewHolder holder) {
        if (reply.quote == null || TextUtils.isEmpty(reply.quote.nick) || TextUtils.isEmpty(reply.quote.content)) {
            holder.quoteView.setVisibility(View.GONE);
        } else {
            holder.quoteView.setVisibility(View.VISIBLE);
            String spanStr = String.format("%s: %s", reply.quote.nick, reply.quote.content);
            SpannableStringBuilder editable = new SpannableStringBuilder(" w " + spanStr);
            editable.setSpan(TextFont.TypefaceUtils.createFontSpan(getContext()), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            expressionUtil.formatTextSimple(holder.quoteView, editable);
        }
    }

    /**
     * Only the last row shows the bottom margin view; it is set both ways on every bind, so reused
     * rows stay correct.
     */
    private void bindBottomMargin(ReplyViewHolder holder, int position){
        if (position == getCount()-1){
            holder.bottomMarginView.setVisibility(View.VISIBLE);
        }else{
            holder.bottomMarginView.setVisibility(View.GONE);
        }
    }

    /**
     * A reply with fcontent is rendered with its link fields bundled in a LinkBean; otherwise its
     * plain content is formatted.
     */
    private void bindContent(TopicReplyListParseBean.Reply reply, ReplyViewHolder holder) {
        if (TextUtils.isEmpty(reply.fcontent)) {
            expressionUtil.formatText(holder.contentView, reply.content);
        } else {
            ExpressionUtil.LinkBean linkBean = new ExpressionUtil.LinkBean(reply.links);
            linkBean.ilinks = reply.ilinks;
            linkBean.ititle = reply.ititle;
            linkBean.ficon = reply.ficon;
            linkBean.ftitle = reply.ftitle;
            expressionUtil.formatTextWithLinkBean(holder.contentView, reply.fcontent, linkBean);
        }
    }

    /**
     * maxFloor only grows, and only on the current tab's data; for example, 40 then 35 leaves 40.
     */
    public void updateMaxFloor(long maxFloor) {
        if (this.currentData().maxFloor < maxFloor) {
            this.currentData().maxFloor = maxFloor;
        }
    }

    /**
     * Calls markLiked once per type, so the reply is marked in both stored lists.
     */
    public void markLikedInAll(String replyId) {
        markLiked(TYPE_PRIMARY, replyId);
        markLiked(TYPE_SECONDARY, replyId);
    }

    /**
     * Searches one list, chosen by type, for the first reply with a matching id. If that reply is
     * not yet liked, isLike becomes 1 and likeCount rises by one, and the adapter refreshes only
     * when that list is on screen. An already liked match, or no match, changes nothing.
     */
    public void markLiked(int type, String replyId) {
        ReplyData data = type == TYPE_PRIMARY ? this.secondaryData : this.primaryData;
        ReplyData currentData = this.currentTab == TYPE_PRIMARY ? this.primaryData : this.secondaryData;
        if (data != null && data.replies != null) {
            Iterator iterator = data.replies.iterator();
            while (iterator.hasNext()) {
                TopicReplyListParseBean.Reply reply = (TopicReplyListParseBean.Reply) iterator.next();
                if (TextUtils.equals(reply.replyid, replyId)) {
                    if (reply.isLike != 1) {
                        reply.isLike = 1;
                        ++reply.likeCount;
                        if (data == currentData) {
                            this.notifyDataSetChanged();
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns false and does nothing when the tab is already current; otherwise it points the base
     * adapter at that tab's list. A type other than the two constants changes currentTab without
     * swapping the list.
     */
    public boolean setCurrentTab(int type) {
        if (this.currentTab == type) {
            return false;
        } else {
            if (type == TYPE_PRIMARY) {
                this.setData(this.primaryData.replies);
            } else if (type == TYPE_SECONDARY) {
                this.setData(this.secondaryData.replies);
            }

            this.currentTab = type;
            return true;
        }
    }

    /**
     * A new reply goes first in the secondary list. It is appended to the primary list only when
     * totalPages <= currentPage (for example 3 and 3), so it is left out while primary pages
     * remain to load.
     */
    public void addReply(TopicReplyListParseBean.Reply reply) {
        this.secondaryData.replies.add(0, reply);
        if (this.primaryData.totalPages <= this.primaryData.currentPage) {
            this.primaryData.replies.add(reply);
        }

        this.notifyDataSetChanged();
    }

    /**
     * The current tab's replies go through the base adapter's addData; the other tab's replies are
     * appended to its stored list without a refresh.
     */
    public void addTabData(int tabType, List replyList) {
        if (this.currentTab == tabType) {
            super.addData(replyList);
        } else {
            if (tabType == TYPE_PRIMARY) {
                this.primaryData.replies.addAll(replyList);
            } else {
                this.secondaryData.replies.addAll(replyList);
            }

        }
    }

    public void removeReply(TopicReplyListParseBean.Reply reply) {
        this.primaryData.replies.remove(reply);
        this.secondaryData.replies.remove(reply);
        this.notifyDataSetChanged();
    }

    /**
     * Here and in setPageCount and setPendingCount, any type other than TYPE_PRIMARY updates the
     * secondary data.
     */
    public void incrementPage(int type) {
        if (type == TYPE_PRIMARY) {
            this.primaryData.currentPage++;
        } else {
            this.secondaryData.currentPage++;
        }

    }

    public void setPageCount(int totalPages, int type) {
        if (type == TYPE_PRIMARY) {
            this.primaryData.totalPages = totalPages;
        } else {
            this.secondaryData.totalPages = totalPages;
        }

    }

    public void setPendingCount(int pageSize, int type) {
        if (type == TYPE_PRIMARY) {
            this.primaryData.pendingCount = pageSize;
        } else {
            this.secondaryData.pendingCount = pageSize;
        }

    }

    /**
     * Pending counts move together on both tabs.
     */
    public void incrementPending() {
        this.primaryData.pendingCount++;
        this.secondaryData.pendingCount++;
    }

    /**
     * Each count is clamped at zero, so decrementing from 0 leaves 0 rather than -1.
     */
    public void decrementPending() {
        this.primaryData.pendingCount--;
        this.secondaryData.pendingCount--;
        if (this.primaryData.pendingCount < 0) {
            this.primaryData.pendingCount = 0;
        }

        if (this.secondaryData.pendingCount < 0) {
            this.secondaryData.pendingCount = 0;
        }

    }

    public ReplyData currentData() {
        return this.currentTab == TYPE_PRIMARY ? this.primaryData : this.secondaryData;
    }

    public boolean isPrimaryTab() {
        return this.currentTab == TYPE_PRIMARY;
    }

    /**
     * Resets both lists, sets the tab to primary and points the base adapter at the primary list.
     * maxFloor is not reset.
     */
    public void reset() {
        this.currentTab = TYPE_PRIMARY;
        this.primaryData.reset();
        this.secondaryData.reset();
        this.setData(this.primaryData.replies);
    }

    /**
     * Floors 1 to 3 use dedicated strings; any other value, including 0 or a negative, fills
     * floorFormat, for example 7 gives the format with 7.
     */
    private void setFloorText(TextView floorView, int floor) {
        switch (floor) {
            case 1:
                floorView.setText(R.string.reply_first_floor);
                break;
            case 2:
                floorView.setText(R.string.reply_second_floor);
                break;
            case 3:
                floorView.setText(R.string.reply_third_floor);
                break;
            default:
                floorView.setText(String.format(this.floorFormat, new Object[]{Integer.valueOf(floor)}));
        }

    }

    public class ReplyViewHolder extends BaseViewHolder {

        ImageView avatarView;
        TextView nickView;
        TextView floorView;
        TextView dateView;
        TextView likeCountView;
        ImageView likeIconView;
        View likeLayout;
        TextView contentView;
        View itemLayout;
        TextView quoteView;
        MyWebView webView;
        ImageView replyImageView;
        RelativeLayout contentLayout;
        LinearLayout actionLayout;
        LinearLayout footerLayout;
        TextView titleView;
        View bottomMarginView;

        /**
         * The adapter's context must be a TopicDetailActivity: it is cast to one as the click
         * listener for the name, avatar, image and item, and any other context throws
         * ClassCastException here.
         */
        public ReplyViewHolder(View view) {
            this.contentLayout = (RelativeLayout) view.findViewById(R.id.ll_content);
            this.avatarView = (ImageView) view.findViewById(R.id.imgIcon);
            this.replyImageView = (ImageView) view.findViewById(R.id.reply_img);
            this.nickView = (TextView) view.findViewById(R.id.textUserNameFrom);
            this.floorView = (TextView) view.findViewById(R.id.classdetail_floar);
            this.dateView = (TextView) view.findViewById(R.id.textDate);
            this.likeCountView = (TextView) view.findViewById(R.id.tv_like);
            this.likeIconView = (ImageView) view.findViewById(R.id.iv_like);
            this.contentView = (TextView) view.findViewById(R.id.textContentFrom);
            this.quoteView = (TextView) view.findViewById(R.id.textContentTo);
            this.likeLayout = view.findViewById(R.id.layout_like);
            this.itemLayout = view.findViewById(R.id.rel_chatdetail_item);
            this.bottomMarginView = view.findViewById(R.id.view_bottom_margin);
            this.nickView.setOnClickListener((TopicDetailActivity) ReplyListAdapter.this.getContext());
            this.avatarView.setOnClickListener((TopicDetailActivity) ReplyListAdapter.this.getContext());
            this.replyImageView.setOnClickListener((TopicDetailActivity) ReplyListAdapter.this.getContext());
            this.itemLayout.setOnClickListener((TopicDetailActivity) ReplyListAdapter.this.getContext());
        }
    }

    /**
     * Per-tab state: a reply list with its paging counters. currentPage and totalPages start at 0,
     * so addReply treats a primary list that was never paged as fully loaded.
     */
    public class ReplyData {
        public ArrayList<TopicReplyListParseBean.Reply> replies = new ArrayList();
        public int currentPage = 0;
        public int pendingCount = 0;
        public int totalPages = 0;
        public int loadCount = 0;
        public long maxFloor;

        void reset() {
            this.replies.clear();
            this.currentPage = 0;
            this.pendingCount = 0;
            this.totalPages = 0;
            this.loadCount = 0;
        }
    }
}
