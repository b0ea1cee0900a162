package com.ralvodor.fragment.tab1.life_headview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.util.EventTracker;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ProtocolRouter;
import com.lantemex.ImageLoadHelper;
import com.lantemex.assist.FailReason;
import com.lantemex.listener.ImageLoadOptions;

import java.util.HashMap;

/**
 * Holder for remote plate tiles: shows the name and icon, and on click opens the plate URL through
 * the router and logs the plate event.
 */
class LifeHeadItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private LifeHeadItem item;

    public LifeHeadItemHolder(ViewGroup vg) {
        super(LayoutInflater.from(vg.getContext()).inflate(R.layout.layout_life_headview_item, vg, false));
    }

    public void bind(LifeHeadItem item){
        final ImageView icon = (ImageView) ViewHelper.from(itemView)
                .setText(com.ralvodor.wallet.R.id.tv_item_name, item.plateName)
                .setOnClickListener(com.ralvodor.wallet.R.id.container, this)
                .findView(com.ralvodor.wallet.R.id.tv_item_icon);

        ImageLoadHelper.loadImageWithListener(item.plateIcon, icon, new ImageLoadOptions() {
            @Override
            public void onLoadingFailed(String url, View v, FailReason failReason) {
                // If the remote icon fails to load, the default head drawable is used.
                icon.setImageResource(com.ralvodor.wallet.R.drawable.head_default);
            }

            @Override
            public void onLoadingComplete(String url, View v, Bitmap bitmap) {
                icon.setImageBitmap(bitmap);
            }
        });

        // item is set after the click listener is attached, so a click before binding hits the
        // null check in onClick.
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != com.ralvodor.wallet.R.id.container || item == null) {
            return;
        }

        Context context = v.getContext();
        ProtocolRouter.createIntent(context, item.plateUrl);

        KindergartenStyleBean style = SkinStyleManager.getCurrentKindergartenStyle(context);
        // The event is tracked only when a kindergarten style exists and the plate has an event
        // id.
        if (style != null && !TextUtils.isEmpty(item.eventId)) {
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("leagueid", style.leagueId);
            eventMap.put("kid ", String.valueOf(style.kid));
            EventTracker.onEvent(context, item.eventId, eventMap);
        }
    }
}
