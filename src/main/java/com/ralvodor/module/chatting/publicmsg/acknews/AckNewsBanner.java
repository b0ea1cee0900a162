/*
 * Shows a tappable banner with the unacked-news count inside the target view. The superclass
 * constructor calls setupView, which inflates and attaches the banner. Each later updateView hides
 * it at a count of zero or below, or shows it with the count in the tip text.
 */
package com.ralvodor.module.chatting.publicmsg.acknews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.module.chatting.R;
import com.ralvodor.util.DensityUtil;

public class AckNewsBanner extends AckNewsHelper {
    private View bannerView;
    private TextView bannerText;

    AckNewsBanner(int topMargin, View targetView, View.OnClickListener clickListener) {
        super(topMargin, targetView, clickListener);
    }

    /**
     * Runs from the superclass constructor, before this class's own constructor body. The two view
     * fields have no initializers, so what is assigned here survives; adding an initializer would
     * reset them to null afterwards.
     */
    @Override
    protected void setupView(int topMargin, View targetView, View.OnClickListener clickListener) {
        Context context = targetView.getContext();
        if (targetView instanceof ViewGroup) {
            bannerView = LayoutInflater.from(context)
                    .inflate(R.layout.bm_chat_layout_public_news_ack_notification,
                            (ViewGroup) targetView, false);
            bannerText = (TextView) bannerView.findViewById(R.id.tv_content);
            ((ViewGroup) targetView).addView(bannerView);
            ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
            // The top margin, given in dp and converted to pixels, is set only when the parent
            // hands out RelativeLayout params; other parents keep the inflated margins.
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, DensityUtil.dip2px(context, topMargin), 0, 0);
            }
            bannerView.setLayoutParams(layoutParams);
            bannerView.setOnClickListener(clickListener);
            // The count is still zero here, so the banner starts hidden.
            updateView();
        }
    }

    @Override
    protected void updateView() {
        if (unackCount <= 0) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            bannerText.setText(bannerView.getContext().getString(R.string.bm_chat_public_news_notification_unack_tips, unackCount));
        }
    }

    @Override
    public void refreshView() {
        super.refreshView();
    }
}
