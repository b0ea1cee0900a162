/*
 * Shows a list of habits, each row with an icon, a name, an optional header text chosen by
 * showItemType, and either a count line or an arrow chosen by status. The row's holder is also its
 * click listener, and every bind stores the current habit in it so a click acts on the row shown
 * at that moment. A click on the row opens one of two activities depending on status, and both
 * take the checkin id from the presenter. Analytics events are recorded through UmengUtils.
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.adapter.BaseListAdapter;
import com.ralvodor.module.habit.activity.HabitInfoActivity;
import com.ralvodor.module.habit.activity.HabitIntroductActivity;
import com.ralvodor.module.habit.model.bean.HabitListParseBean.Habits;
import com.ralvodor.module.habit.presenter.HabitListPresenter;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.TextFont;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;

/**
 * 词习惯 卡List 页面
 */
public class HabitListAdapter extends BaseListAdapter {
	
	private Context context;
	private ArrayList<Habits> habits;
	/**
	 * Used only when a row is clicked, to read the checkin id.
	 */
	private HabitListPresenter callback;

	public HabitListAdapter(Context context, ArrayList<Habits> habits,HabitListPresenter callback) {
		this.context = context;
		this.habits = habits;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return habits.size();
	}
	
	public Habits getHabit(int position) {
		return habits.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getHabit(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HabitItemHolder holder;
		if (convertView == null) {
			holder = new HabitItemHolder();
			convertView = View.inflate(context, R.layout.activity_habit_list_item, null);

			holder.startText = (TextView) convertView.findViewById(R.id.tv_habit_start);
			holder.nameText = (TextView) convertView.findViewById(com.ralvodor.wallet.R.id.tv_item_name);
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_item_status);
			holder.arrowIcon = (TextFont) convertView.findViewById(R.id.tv_icon_right_arrow);
			holder.itemLayout = convertView.findViewById(R.id.rel_item);
			holder.dividerLine = convertView.findViewById(com.ralvodor.wallet.R.id.view_line);
			holder.iconImage = (RoundedCornerImageView) convertView.findViewById(R.id.iv_item_icon);
			// The listener is attached once per inflated view; what it acts on comes from
			// holder.habit, which bindView refreshes.
			holder.itemLayout.setOnClickListener(holder);
			convertView.setTag(holder);
		} else {
			holder = (HabitItemHolder) convertView.getTag();
		}
		bindView(position, holder);
		return convertView;
	}
	private void bindView(int position,HabitItemHolder holder) {
		Habits habit = getHabit(position);
		// Keeps the holder's habit in step with the row being bound, so clicks on recycled rows
		// use the current habit.
		holder.habit = habit;

		ImageLoadHelper.displayImage(context,habit.icon, holder.iconImage);
		holder.nameText.setText(habit.name);

		applyItemType(holder,habit);

		// Status 1 shows the count text and hides the arrow; any other status hides the count and
		// shows the arrow.
		if(habit.status == 1){//记录卡
			holder.statusText.setVisibility(View.VISIBLE);
			holder.statusText.setText(context.getString(R.string.habit_list_habit_parent_count,habit.count));
			holder.arrowIcon.setVisibility(View.GONE);
		}else{
			holder.statusText.setVisibility(View.GONE);
			holder.arrowIcon.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Resets header and divider on each bind, since recycled rows may carry another row's state.
	 */
	private void applyItemType(HabitItemHolder holder,Habits habit){
		holder.startText.setVisibility(View.VISIBLE);
		holder.dividerLine.setVisibility(View.VISIBLE);

		// Header ends up hidden unless the type is 1 or 2.
		holder.startText.setVisibility(View.GONE);

		switch (habit.showItemType){
			case 1:
				holder.startText.setText(R.string.habit_list_habit_start);
				holder.startText.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.startText.setText(R.string.habit_list_habit_not_start);
				holder.startText.setVisibility(View.VISIBLE);
				break;
			// Type 3 makes the divider invisible, keeping its space; other types, such as 0, leave
			// the header hidden and the divider visible.
			case 3:
				holder.dividerLine.setVisibility(View.INVISIBLE);
				break;
		}
		
	}
	private class HabitItemHolder implements View.OnClickListener{
		private View itemLayout;
		private RoundedCornerImageView iconImage;
		private TextView nameText;
		private TextView statusText;
		private TextView startText;
		private TextFont arrowIcon;
		private View dividerLine;
		
		/**
		 * Set on every bind; read in onClick.
		 */
		public Habits habit;
		
		@Override
		public void onClick(View v) {
			final Context context = v.getContext();
			switch (v.getId()) {
			case R.id.rel_item:
				// Status 1 opens the info screen with task id, checkin id and template id; other
				// statuses open the introduction screen with the habit object itself, its
				// description URL and name.
				if (habit.status == 1) {
					Intent intent = new Intent(context, HabitInfoActivity.class);
					intent.putExtra("HABIT_TASKID", habit.taskid);
					intent.putExtra("checkinid", callback.getCheckinId());
					intent.putExtra("HABIT_TEMPLATEID", habit.templateid);
					ActivityLauncher.startActivity(context, intent);
					UmengUtils.trackEventSafely(context,context.getString(R.string.event_habit_Standby_recording));
				} else {
					context.startActivity(new Intent(context, HabitIntroductActivity.class)
							.putExtra("encoded", false)
							.putExtra("weburl", habit.desc_url)
							.putExtra("HABIT_TASK", habit)
							.putExtra("checkinid",callback.getCheckinId())
							.putExtra("HABIT_TEMPLATEID",habit.templateid)
							.putExtra("infotitle", habit.name));
				}
				// Recorded after either branch, so a status-1 click records two events.
				UmengUtils.trackEventSafely(context,context.getString(R.string.event_habit_list_teacher));
				break;
			}
		}

	}
}
