/*
 * Binds a payment-notice timeline entry. bind shows the entry's title and total fee, and shows
 * view_top only on the top-corner entry. It also tags the notice data onto the item view and
 * registers this holder as the click handler. onClick reports the stored entry to onPayNoticeClick
 * only when the tap came from view_pay_notice_item.
 */
package com.ralvodor.timeline.holder;

import android.content.Context;
import android.view.View;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.parseBean.PayNoticeParseBean;
import com.ralvodor.timeline.R;
import com.ralvodor.timeline.bean.TimelineBean;

public class PayNoticeHolder extends TimelineViewHolder implements View.OnClickListener {

    private TimelineBean item;

    public PayNoticeHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int position, TimelineBean timelineBean) {
        // Kept so that onClick reports the entry from the most recent bind.
        item = timelineBean;
        PayNoticeParseBean.PayNoticeData data = timelineBean.payNoticeData;
        ViewHelper.from(itemView).setVisible(R.id.view_top, timelineBean.isCornerTop)
                .setText(R.id.tv_pay_notice_text, data.itemTitle)
                .setText(R.id.tv_pay_value, data.totalFee)
                .setTag(R.id.view_pay_notice_item, data)
                .setOnClickListener(R.id.view_pay_notice_item, this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.view_pay_notice_item) {
            listener.onPayNoticeClick(getContext(), item);
        }
    }

    public interface PayNoticeListener {
        void onPayNoticeClick(Context context, TimelineBean timelineBean);
    }
}
