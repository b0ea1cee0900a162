/*
 * Adapts notification list entries to rows. Each row shows a title, time, optional tag and icon,
 * and a vertical list of key/value lines. A status badge reports acknowledgement progress, a
 * server-given status or expiry. When showSectionTip is on, a "past" divider appears on the first
 * expired row that follows an unexpired one, with tagged rows skipped in the comparison. Taps on
 * rows with a URL go to ProtocolRouter and then to onItemClicked, which subclasses may override.
 */
package com.ralvodor.notification;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.adapter.BaseListAdapter;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.notification.view.CircleProgressBar;
import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.StringUtils;
import com.lantemex.ImageLoadHelper;
import com.windin.notification.R;

public class NotificationListAdapter extends BaseListAdapter {

    /**
     * When false, the past divider is never shown.
     */
    boolean showSectionTip = false;

    /**
     * Bridges the untyped base adapter to the typed helpers below. Items must be
     * NotificationListBean and holders must come from newHolder, or the casts fail.
     */
    @Override
    public BaseViewHolder createViewHolder(View view) {
        return newHolder(view);
    }

    @Override
    public void bindView(int position, View convertView, BaseViewHolder viewHolder, Object itemData) {
        bindItem(position, convertView, (ViewHolder) viewHolder, (NotificationListBean) itemData);
    }

    public NotificationListAdapter(Context context, boolean showSectionTip) {
        super(context);
        this.showSectionTip = showSectionTip;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bm_notification_layout_list_item;
    }

    /**
     * Subclasses may return a ViewHolder subclass here to bind extra views.
     */
    public ViewHolder newHolder(View view) {
        return new ViewHolder(view);
    }

    protected class ViewHolder extends BaseViewHolder {
        public TextView titleView;
        public TextView timeView;
        public LinearLayout contentLayout;
        public CircleProgressBar progressBar;
        public ImageView iconView;
        public ImageView statusIconView;
        public TextView statusView;
        public TextView tagView;

        public View pastTipView;

        public ViewHolder(View convertView) {
            super(convertView);
            titleView = (TextView) convertView.findViewById(R.id.tv_title);
            timeView = (TextView) convertView.findViewById(R.id.tv_time);
            statusView = (TextView) convertView.findViewById(R.id.tv_status);
            tagView = (TextView) convertView.findViewById(R.id.tv_tag);
            iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            statusIconView = (ImageView) convertView.findViewById(R.id.iv_status);
            contentLayout = (LinearLayout) convertView.findViewById(R.id.layout_content);
            progressBar = (CircleProgressBar) convertView.findViewById(R.id.progressBar);
            pastTipView = convertView.findViewById(R.id.layout_past_tip);
        }
    }

    /**
     * Views are recycled, so every visibility and text is set on each bind. This keeps no state
     * from a previous item.
     */
    public void bindItem(int position, View convertView, ViewHolder holder, final NotificationListBean bean) {
        Context context = getContext();
        holder.titleView.setText(bean.title);
        holder.timeView.setText(bean.createTime);
        // Clears key/value lines left from the item this view showed before.
        holder.contentLayout.removeAllViews();
        boolean expired = isExpired(bean);
        NotificationListBean prevBean = null;
        // Only untagged rows look back. If the row just above is tagged, the comparison skips it.
        // For example, at position 5 with a tagged row at 4, prevBean is row 3. At position 1 with
        // a tagged row 0, there is no prevBean.
        if (position > 0 && TextUtils.isEmpty(bean.tag)) {//非分组项
            if (TextUtils.isEmpty(((NotificationListBean) getData().get(position - 1)).tag)) {
                prevBean = (NotificationListBean) getData().get(position - 1);
            } else if (position > 1) {
                prevBean = (NotificationListBean) getData().get(position - 2);
            }
        }
        // The divider appears only at the boundary. This row must be expired and the previous
        // untagged row not expired. With rows [live, expired, expired], only row 1 shows it.
        boolean showPastTip = showSectionTip &&
                prevBean != null
                && position > 0
                && expired;
        if (showPastTip) {
            showPastTip = !isExpired(prevBean);
        }
        holder.pastTipView.setVisibility(showPastTip ? View.VISIBLE : View.GONE);
        // One key/value line is added for each entry in item, in order. A null item list leaves
        // the area empty.
        if (bean.item != null) {
            for (NotificationListBean.ItemBean itemBean : bean.item) {
                holder.contentLayout.addView(createItemView(itemBean));
            }
        }
        if (TextUtils.isEmpty(bean.tag)) {
            holder.tagView.setVisibility(View.GONE);
        } else {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(bean.tag);
        }
        if (TextUtils.isEmpty(bean.icon)) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            ImageLoadHelper.displayImageWithNothingPlaceholder(context, bean.icon, holder.iconView);
        }
        // Reset to visible because a recycled view may have hidden it.
        holder.statusView.setVisibility(View.VISIBLE);
        // Acknowledgement progress shows only when there were recipients and ackNum is not
        // negative. It is never shown for expired items, which fall through to the status or
        // expired badge.
        boolean hasAckNum = bean.ackNum >= 0
                && bean.sendNum > 0
                ;
        if (expired) {
            hasAckNum = false;
        }
        if (hasAckNum) {
            // When everyone has acknowledged, the text badge is replaced by the status icon. For
            // example, ackNum 5 of sendNum 5 shows the icon, while 3 of 5 shows the count text.
            if (bean.ackNum == bean.sendNum) {
                holder.statusView.setVisibility(View.GONE);
                holder.statusIconView.setVisibility(View.VISIBLE);
            } else {
                holder.statusIconView.setVisibility(View.GONE);
                // Clears any coloured background a recycled view may still carry from the status
                // branch.
                holder.statusView.setBackgroundDrawable(null);
                String status = bean.ackNum == 0 ?
                        context.getString(R.string.bm_notification_list_item_ack_num_zero) :
                        context.getString(R.string.bm_notification_list_item_ack_num, bean.ackNum);
                holder.statusView.setText(status);
            }
        } else {
            // A server status takes priority over the expired badge and is tinted with its
            // backgroundColor. If that colour cannot be parsed, the fallback is light gray.
            boolean hasStatus = bean.notifyResult != null &&
                    !TextUtils.isEmpty(bean.notifyResult.status);
            if (hasStatus) {
                // getDrawable can return a drawable shared with other views, so it is mutated
                // before setColor to keep the tint on this badge only.
                Drawable bg = ContextCompat.getDrawable(context, R.drawable.bm_notification_corner_gray).mutate();
                if (bg instanceof GradientDrawable) {
                    ((GradientDrawable) bg).setColor(StringUtils.parseColor(bean.notifyResult.backgroundColor,
                            ContextCompat.getColor(context, R.color._f2f2f2)));
                }
                holder.statusView.setBackgroundDrawable(bg);
                holder.statusView.setText(bean.notifyResult.status);
            } else if (expired) {
                // Expired items without a server status get a fixed light gray badge with the
                // expired text.
                Drawable bg = ContextCompat.getDrawable(context, R.drawable.bm_notification_corner_gray);
                if (bg instanceof GradientDrawable) {
                    ((GradientDrawable) bg).setColor(ContextCompat.getColor(context, R.color._f2f2f2));
                }
                holder.statusView.setBackgroundDrawable(bg);
                holder.statusView.setText(R.string.bm_notification_list_item_expired);
            } else {
                holder.statusView.setVisibility(View.GONE);
            }
            // This branch never shows the acknowledged icon.
            holder.statusIconView.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows without a URL ignore taps, and onItemClicked is not called for them.
                if (!TextUtils.isEmpty(bean.url)) {
                    ProtocolRouter.createIntent(context, bean.url);
                    onItemClicked(bean);
                }
            }
        });
    }

    /**
     * A null bean counts as not expired, which lets bindItem pass a missing prevBean.
     */
    protected boolean isExpired(final NotificationListBean bean) {
        return bean != null && bean.isExpired();
    }

    /**
     * Inflates one key/value line for a nested item. Its colour is parsed from bean.color and
     * falls back to gray, and it applies to both the key and the value. An empty icon or key hides
     * that view, while the value is always set.
     */
    private View createItemView(final NotificationListBean.ItemBean bean) {
        Context context = getContext();
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.bm_notification_layout_list_item_key_value, null);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        TextView keyView = (TextView) itemView.findViewById(R.id.tv_key);
        TextView valueView = (TextView) itemView.findViewById(R.id.tv_value);
        int defaultColor = Color.GRAY;
        int color = StringUtils.parseColor(bean.color, defaultColor);
        keyView.setTextColor(color);
        valueView.setTextColor(color);
        if (TextUtils.isEmpty(bean.icon)) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            ImageLoadHelper.displayImageWithNothingPlaceholder(context, bean.icon, iconView);
        }
        if (TextUtils.isEmpty(bean.key)) {
            keyView.setVisibility(View.GONE);
        } else {
            keyView.setVisibility(View.VISIBLE);
            keyView.setText(bean.key);
        }
        valueView.setText(bean.value);
        return itemView;
    }

    /**
     * Empty by default. It runs only after a tap on a row with a non-empty URL.
     */
    protected void onItemClicked(NotificationListBean bean) {

    }
}
