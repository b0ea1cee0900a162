/*
 * Binds each reply row of a detail screen: an ArrayAdapter over ClassDetailMessageBean items that
 * inflates class_detail_message_item, caches its child views in MessageViewHolder, and fills them
 * from item.reply and the optional item.quote. Click handling is not done here; the hosting
 * Context acts as the OnClickListener for the content area, avatar and reply button, and reads the
 * bound item back from view tags refreshed on every bind. Text goes through ExpressionUtil, images
 * through ImageLoadHelper, and tapping a reply picture opens BigImageActivity.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.ClassDetailMessageBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.TimeUtils;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.view.TextViewConsume;
import com.lantemex.ImageLoadHelper;

import java.sql.Date;
import java.util.ArrayList;

public class ClassDetailMessageAdapter extends ArrayAdapter<ClassDetailMessageBean> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ClassDetailMessageBean> mItems;
    /**
     * Bottom padding in pixels given only to the last row, read from the dp13 dimension in the
     * constructor.
     */
    private int mReplyPaddingBottom;
    private ExpressionUtil mExpressionUtil;
    /**
     * Compared with each reply's checkinid in getView; it must be non-null because equals is
     * called on it.
     */
    private String mCheckinId;

    public ClassDetailMessageAdapter(Context context, ArrayList<ClassDetailMessageBean> objects, String checkinId) {
        super(context, R.layout.class_detail_message_item, objects);
        mContext = context;
        mItems = objects;
        mInflater = LayoutInflater.from(context);
        mCheckinId = checkinId;
        mExpressionUtil = ExpressionUtil.getInstance(context.getApplicationContext());

        Resources resources = context.getResources();
        // getDimension already returns pixels as a float, and the cast truncates, so 19.5 at a
        // 1.5x density becomes 19.
        mReplyPaddingBottom = (int) resources.getDimension(R.dimen.dp13);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        MessageViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.class_detail_message_item, parent, false);
            holder = new MessageViewHolder();
            // 回复内容图片
            holder.replyImg = (ImageView) view.findViewById(R.id.reply_img);
            // 回复内容容器
            holder.contentLayout = (RelativeLayout) view.findViewById(R.id.rel_chatdetail_item);
            // 用户名
            holder.userNameText = (TextView) view.findViewById(R.id.textUserNameFrom);
            // 内容
            holder.contentFromText = (TextViewConsume) view.findViewById(R.id.textContentFrom);
            // 回复内容所引用的原内容
            holder.contentToText = (TextViewConsume) view.findViewById(R.id.textContentTo);
            // 时间
            holder.dateText = (TextView) view.findViewById(R.id.textDate);
            // 头像
            holder.avatarImg = (ImageView) view.findViewById(R.id.imgIcon);
            // 回复按钮
            holder.replyButton = view.findViewById(R.id.reply_btn);
            // 状态
            holder.hideStateView = view.findViewById(R.id.tv_hide_state);

            // The listeners are attached once, at inflation, and need the Context to implement
            // View.OnClickListener, otherwise the cast throws ClassCastException; which item was
            // clicked comes from the tags set below.
            holder.contentLayout.setOnClickListener((View.OnClickListener) mContext);
            holder.avatarImg.setOnClickListener((View.OnClickListener) mContext);
            holder.replyButton.setOnClickListener((View.OnClickListener) mContext);

            view.setTag(holder);
        } else {
            holder = (MessageViewHolder) view.getTag();
        }

        final ClassDetailMessageBean item = mItems.get(position);

        // Tags are rewritten on every bind, not only at inflation, because a recycled row would
        // otherwise report the item it showed before. The avatar uses the R.id.image key so it
        // does not clash with a plain tag.
        view.setTag(R.layout.class_detail_message_item, item);
        holder.contentLayout.setTag(item);
        holder.avatarImg.setTag(R.id.image, item);
        holder.replyButton.setTag(item);

        if (mCheckinId.equals(item.reply.checkinid)) {
            holder.userNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.userNameText.setCompoundDrawablePadding(10);
        } else {
            holder.userNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The last row gets the bottom background and extra bottom padding; every other row has
        // its padding reset to zero, which matters when a recycled former last row is reused
        // higher up.
        if (position == getCount() - 1) {
            holder.contentLayout.setBackgroundResource(R.drawable.bg_classdetail_reply_bottom);
            view.setPadding(0, 0, 0, mReplyPaddingBottom);
        } else {
            holder.contentLayout.setBackgroundResource(R.drawable.bg_classdetail_reply_center);
            view.setPadding(0, 0, 0, 0);
        }

        // The quote line is shown only when quote exists and both its nick and content are
        // non-empty.
        if (item.quote == null || TextUtils.isEmpty(item.quote.nick) || TextUtils.isEmpty(item.quote.content)) {
            holder.contentToText.setVisibility(View.GONE);
        } else {
            holder.contentToText.setVisibility(View.VISIBLE);
            String quoteWords = String.format("%s: %s", item.quote.nick, item.quote.content);
            // For nick "A" and content "ok" the text is " w A: ok"; the span covers index 1 to 2,
            // so only the character w is drawn with the font from TextFont.TypefaceUtils.
            SpannableStringBuilder str = new SpannableStringBuilder(" w " + quoteWords);
            str.setSpan(TextFont.TypefaceUtils.createFontSpan(mContext), 1, 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mExpressionUtil.formatTextSimple(holder.contentToText, str);
        }
        // createdatetime holds seconds as a string; Long.valueOf throws NumberFormatException on
        // non-numeric text, and multiplying by 1000 gives milliseconds, so "60" becomes 60000.
        if (!TextUtils.isEmpty(item.reply.createdatetime)) {
            String dateStr = TimeUtils.formatRelativeTime(new Date(
                    Long.valueOf(item.reply.createdatetime) * 1000l).getTime());
            holder.dateText.setText(dateStr);
        }

        ImageLoadHelper.displayImage(mContext, item.reply.photo, holder.avatarImg);
        holder.userNameText.setText(item.reply.nick);

        // Without fcontent the plain content is formatted; otherwise fcontent is formatted
        // together with a LinkBean built from the reply's links, ilinks, ititle, ficon and ftitle.
        if (TextUtils.isEmpty(item.reply.fcontent)) {
            mExpressionUtil.formatText(holder.contentFromText, item.reply.content);
        } else {
            ExpressionUtil.LinkBean linkBean = new ExpressionUtil.LinkBean(item.reply.links);
            linkBean.ilinks = item.reply.ilinks;
            ArrayList<String> ititle = item.reply.ititle;
            linkBean.ititle = ititle;
            linkBean.ficon = item.reply.ficon;
            linkBean.ftitle = item.reply.ftitle;
            mExpressionUtil.formatTextWithLinkBean(holder.contentFromText, item.reply.fcontent, linkBean);
        }

        // The hidden label and the deleted color are both set on each bind, so a recycled row does
        // not keep the previous item's state.
        holder.hideStateView.setVisibility(item.reply.isHidden() ? View.VISIBLE : View.GONE);

        if (item.reply.isDeleted()) {
            holder.contentFromText.setTextColor(mContext.getResources().getColor(R.color.text_reply_delete));
        } else {
            holder.contentFromText.setTextColor(mContext.getResources().getColor(R.color.text_reply));
        }

        // The placeholder size is applied before the cross-fade load starts, and the URL gets the
        // timeline suffix from ImageUrlUtil before loading.
        if (!TextUtils.isEmpty(item.reply.vpic)) {
            holder.replyImg.setVisibility(View.VISIBLE);
            setReplyImage(holder.replyImg, item);
            ImageLoadHelper.displayImageCrossFade(mContext, ImageUrlUtil.appendTimelineSuffix(item.reply.vpic),
                    holder.replyImg);
        } else {
            holder.replyImg.setVisibility(View.GONE);
        }

        // A new listener is created on each bind so it captures the current item; the viewer
        // receives a one-element pics list, start position 0, and the reply's replyid and content.
        holder.replyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, BigImageActivity.class);
                Bundle bundle = new Bundle();
                ArrayList<String> pics = new ArrayList<String>();
                pics.add(item.reply.vpic);
                bundle.putSerializable("pics", pics);
                bundle.putInt("position", 0);
                bundle.putString("replyid", item.reply.replyid);
                bundle.putString("content", item.reply.content);
                intent.putExtras(bundle);
                ActivityLauncher.startActivity(mContext, intent);
            }
        });

        return view;
    }

    private class MessageViewHolder {
        // 评论用户名
        TextView userNameText;
        // 头像
        ImageView avatarImg;
        // 评论内容
        TextViewConsume contentFromText;
        // 回复评论的内容
        TextViewConsume contentToText;
        // 回复的图片
        ImageView replyImg;
        // 回复内容容器
        RelativeLayout contentLayout;
        // 时间
        TextView dateText;
        // 回复按钮
        View replyButton;
        /** 隐藏状态 */
        View hideStateView;
    }

    /**
     * Passes the reply's size string to PublicUtils.setPlaceholderImage, or null when there is no
     * reply or the size is empty, together with a 77 dp height converted to pixels.
     */
    private void setReplyImage(ImageView view, ClassDetailMessageBean bean) {
        String size = null;
        if (!(bean.reply == null || TextUtils.isEmpty(bean.reply.size)
                || bean.reply.size.length() == 0)) {
            size = bean.reply.size;
        }
        float heightDp = DensityUtil.dip2px(mContext, 77.0F);
        PublicUtils.setPlaceholderImage(mContext, view, false, size, heightDp);
    }
}
