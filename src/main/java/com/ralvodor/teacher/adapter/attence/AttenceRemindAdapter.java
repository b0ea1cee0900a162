/*
 * Supplies the rows of a sign-in reminder list, one inflated row per AttenceRemindBean in the list
 * given to the constructor, with each row's child views cached in a ViewHolder kept in the row's
 * tag. A row whose bean is playing gets the selected background, the darker title colour, a hidden
 * time and a visible playing icon. Any other row gets the plain background, the lighter title
 * colour and a short formatted time. The adapter keeps the caller's list reference and reads it on
 * every call, so changes to that list appear on the next redraw.
 */
package com.ralvodor.teacher.adapter.attence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.AttenceRemindBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DateUtils;
import com.lantemex.ImageLoadHelper;

import java.util.Date;
import java.util.List;

/**
 * 签到提醒列表适配器类
 * */
public class AttenceRemindAdapter extends BaseAdapter {
    // 提醒数据列表
	private List<AttenceRemindBean> remindList;
    // 布局生成的上下文
    private Context context;
    // 设置填充布局
    private LayoutInflater inflater;
    
    public AttenceRemindAdapter(Context context, List<AttenceRemindBean> remindList) {
    	this.context = context;
    	this.remindList = remindList;
    	// The inflater is created once from the context and reused for every new row.
    	inflater = LayoutInflater.from(context);
    }

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list view never asks getView for a position.
		if (remindList != null) {
			return remindList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list gives null; otherwise an out-of-range position throws from List.get.
		if (remindList == null) {
			return null;
		}
		return remindList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
        if(convertView == null){
            holder=new ViewHolder();
            // With a null parent, the layout_ parameters on the item layout's root are not applied
            // by the list.
            convertView=inflater.inflate(R.layout.layout_attence_remind_item, null);
            holder.contentLayout=(RelativeLayout)convertView.findViewById(R.id.rl_remind_content);
            holder.titleText=(TextView)convertView.findViewById(R.id.tv_name);
            holder.timeText=(TextView)convertView.findViewById(R.id.tv_time);
            holder.playingIcon=(ImageView)convertView.findViewById(R.id.iv_playing);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // There is no null check here; it relies on getCount returning 0 for a null list.
        AttenceRemindBean bean = remindList.get(position);
        // Both branches set the background, title colour, time visibility and icon visibility, so
        // a recycled row never keeps the previous item's playing state.
        if (bean.isPlaying) {
        	holder.contentLayout.setBackgroundResource(R.drawable.attence_remind_item_selected_shape);
        	// String concatenation turns a null name into the text "null" rather than throwing.
        	holder.titleText.setText(""+bean.name);
        	holder.titleText.setTextColor(context.getResources().getColor(R.color._333333));
        	holder.timeText.setVisibility(View.GONE);
        	ImageLoadHelper.displayResourceImage(context, R.drawable.voive_playing, holder.playingIcon);
        	holder.playingIcon.setVisibility(View.VISIBLE);
        } else {
        	holder.contentLayout.setBackgroundResource(R.drawable.attence_remind_item_shape);
        	holder.titleText.setText(""+bean.name);
        	holder.titleText.setTextColor(context.getResources().getColor(R.color._999999));
        	// bean.time goes straight into Date(long), so it must be milliseconds since the epoch.
        	String time = DateUtils.formatShortTime(new Date(bean.time));
        	holder.timeText.setText(""+time);
        	holder.timeText.setVisibility(View.VISIBLE);
        	holder.titleText.setVisibility(View.VISIBLE);
        	holder.playingIcon.setVisibility(View.GONE);
        }
		return convertView;
	}

	private class ViewHolder {
		public RelativeLayout contentLayout;
		public TextView titleText;
		public TextView timeText;
		public ImageView playingIcon;
	}
}
