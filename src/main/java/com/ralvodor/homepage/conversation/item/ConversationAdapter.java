/*
 * Binds conversation items to rows of a RecyclerView, using one row layout for every position. The
 * constructor prepares a shared badge drawable and reads the screen width. onBindViewHolder then
 * copies the title, preview text, avatar, time, send status, pin, mute and unread count from each
 * item into a ConversationViewHolder. It sets both outcomes of every flag because holders are
 * recycled.
 */
package com.ralvodor.homepage.conversation.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.homepage.conversation.ConversationContract;
import com.ralvodor.sharelibrary.R;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter{

    ConversationContract.Presenter presenter;
    private Context context;
    private LayoutInflater inflater;
    private List<ConversationItem> items = new ArrayList<>();
    public int screenWidth;
    Drawable identifyDrawable;

    public ConversationAdapter(Context context,ConversationContract.Presenter presenter,List<ConversationItem> items){
        this.presenter = presenter;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        identifyDrawable = this.context.getResources().getDrawable(R.drawable.msg_item_identify);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set once to
        // its intrinsic size here; with empty bounds the badge would not appear.
        identifyDrawable.setBounds(0, 0, identifyDrawable.getIntrinsicWidth(), identifyDrawable.getIntrinsicHeight());
        // The context must be an Activity, because it is cast to one to reach the window manager;
        // any other Context throws ClassCastException.
        DisplayMetrics dMetrics = new DisplayMetrics();
        ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        screenWidth = dMetrics.widthPixels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversationViewHolder(inflater.inflate(R.layout.home_recent_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ConversationViewHolder vh = (ConversationViewHolder)holder;
        final ConversationItem item = items.get(position);

        vh.titleText.setText(item.title);
        // Both branches set the drawables, so a recycled holder never keeps the badge from a
        // previous item.
        if(item.showidentify){
            vh.titleText.setCompoundDrawables(null, null, identifyDrawable, null);
        }else{
            vh.titleText.setCompoundDrawables(null, null, null, null);
        }
        vh.contentText.setText(item.content);
        // A positive resIcon is treated as a drawable resource and passed boxed as an Integer;
        // zero or a negative value falls back to the converurl image.
        if(item.resIcon > 0){
            ImageLoadHelper.displayImage(this.context,Integer.valueOf(item.resIcon),vh.avatar);
        }else{
            ImageLoadHelper.displayImage(this.context,item.converurl,vh.avatar);
        }
        vh.timeText.setText(item.msgtime);
        //发送状态
        vh.statusIcon.setVisibility(item.status != 0 ? View.VISIBLE : View.GONE);
        // Status 0 hides the icon. Status 2 shows the sending icon, and any other nonzero value
        // shows the failure icon.
        vh.statusIcon.setImageResource(item.status == 2 ? R.drawable.home_recent_sending : R.drawable.home_recent_send_fail);
        //置顶图标
        vh.topIcon.setVisibility(item.issettop ? View.VISIBLE : View.GONE);
        // This call runs after the issettop one, so the pin icon's final visibility follows top ==
        // 1.
        vh.topIcon.setVisibility(item.top == 1 ?View.VISIBLE:View.GONE);
        //消息免打扰
        vh.interruptionFreeIcon.setVisibility(item.isinterruptionfree?View.VISIBLE:View.GONE);
        // Muted conversations show only a plain dot when there are unread messages; others show
        // the count as text, for example unreadCount 5 shows "5".
        if(item.isinterruptionfree){
            vh.unreadDotLite.setVisibility(item.unreadCount>0?View.VISIBLE:View.GONE);
            vh.unreadDotText.setVisibility(View.GONE);
        }else{
            vh.unreadDotLite.setVisibility(View.GONE);
            vh.unreadDotText.setVisibility(item.unreadCount>0?View.VISIBLE:View.GONE);
            vh.unreadDotText.setText(item.unreadCount>0?String.valueOf(item.unreadCount):"");
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 按给定单位转换成Px
     */
    public static int dimensionToPixels(int dpUnit, float sizeDp) {
        // Converts with the system display metrics and truncates the result. For example, 10.5 dp
        // at density 1.5 gives 15.75, which is returned as 15.
        return (int) TypedValue.applyDimension(dpUnit, sizeDp, Resources.getSystem().getDisplayMetrics());
    }
}
