/*
 * Feeds a ListView with rows that are either point actions or tasks, held in one untyped list and
 * sharing a single row layout. getView reuses rows through a holder in the view tag, then branches
 * on the item's class. Actions show a time and a signed change, while tasks show a finished mark
 * and a plus reward. Both go through the beiliao_point_text5 string, which takes a sign and a
 * number.
 */
package com.ralvodor.module.beiliao_point.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.bean.BeiMiaoDetailBean;
import com.ralvodor.bean.BeiMiaoTaskBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.TimeUtils;
import com.ralvodor.sharelibrary.view.TextFont;

import java.util.List;

public class PointRecordAdapter  extends BaseAdapter{
    private List items;
	private LayoutInflater inflater;
	/**
	 * Dark text is used for negative changes, accent for positive ones, and gray for zero task
	 * rewards.
	 */
	private int colorDark = 0xFF333333;//333333
	private int colorAccent = 0xFFFFAC00;
	private int colorGray = 0xFFB4B4B6;

	private Context context;
	public PointRecordAdapter(Context context, List <?> data) {
		this.context = context;
		items = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items != null?items.size():0;
	}

	@Override
	public Object getItem(int index) {
		return items == null ? null : items.get(index);
	}
 
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int posiion, View convertView, ViewGroup parent) {
		PointRecordHolder holder = null;
		if (convertView == null) {
			holder = new PointRecordHolder();
			convertView = inflater.inflate(R.layout.activity_my_beiliao_everyday_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_action);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			holder.finishIcon = (TextFont) convertView.findViewById(R.id.tv_icon_finish);
			holder.rewardView = (TextView) convertView.findViewById(R.id.tv_beimiao_reward);
			holder.divider = convertView.findViewById(com.ralvodor.wallet.R.id.divider);
			convertView.setTag(holder);
		} else {
			holder = (PointRecordHolder) convertView.getTag();
		}

		Object item = items.get(posiion);
		// Action records show their time and a signed change; the finished mark is used only for
		// tasks.
		if (item instanceof  BeiMiaoDetailBean.ActionInfo)  {
			holder.titleView.setText(((BeiMiaoDetailBean.ActionInfo) item).name);

			long millis =  ((BeiMiaoDetailBean.ActionInfo) item).createTime;
			// The stored time is scaled by 1000 in long arithmetic before relative formatting.
			holder.dateView.setText(TimeUtils.formatRelativeTime(millis * 1000l));
			holder.dateView.setVisibility(View.VISIBLE);

			holder.finishIcon.setVisibility(View.GONE);

            // The sign and the magnitude are split so the format string can place them: delta -5
            // gives "-" and "5" in dark text, delta 3 gives "+" and "3" in accent, and delta 0
            // counts as positive.
            String optSign = ((BeiMiaoDetailBean.ActionInfo) item).delta >= 0? "+" : "-";
			String points = "" + Math.abs(((BeiMiaoDetailBean.ActionInfo) item).delta);
			String reward = context.getResources().getString(R.string.beiliao_point_text5, optSign, points);
			if ("-".equals(optSign)) {
				holder.rewardView.setTextColor(colorDark);
			} else {
				holder.rewardView.setTextColor(colorAccent);
			}
			holder.rewardView.setText(reward);
		} else if (item instanceof  BeiMiaoTaskBean.Task)  {
			holder.titleView.setText(((BeiMiaoTaskBean.Task) item).name);

			holder.dateView.setVisibility(View.GONE);

			// The finished mark shows once times reaches max_times: times 3 with max_times 3 shows
			// it, and times 2 hides it.
			if (((BeiMiaoTaskBean.Task) item).times >= ((BeiMiaoTaskBean.Task) item).max_times) {
				holder.finishIcon.setVisibility(View.VISIBLE);
			} else {
				holder.finishIcon.setVisibility(View.GONE);
			}
			// Task rewards always carry a plus sign, and a zero reward such as "+0" is grayed out.
			String optSign = "+";
			int delta =  ((BeiMiaoTaskBean.Task) item).delta;
			String points = "" + delta;
			String reward = context.getResources().getString(R.string.beiliao_point_text5, optSign, points);

			holder.rewardView.setText(reward);
			if (delta == 0) {
				holder.rewardView.setTextColor(colorGray);
			} else {
				holder.rewardView.setTextColor(colorAccent);
			}

		}
		return convertView;
	}

	private class PointRecordHolder {
		public TextView titleView;
		public TextView dateView;
		public TextFont finishIcon;
		public TextView rewardView;
		public View divider;
	}
}
