/*
 * Lists a kindergarten's habits, one row per habit with its name, participating-class count and
 * icon, and opens the weekly ranking for a habit when its row is tapped. Each row's ViewHolder is
 * also its click listener. getView stores the current habit as a tag on the row layout, so a
 * recycled row opens the habit it now shows. The kindergarten id is read from the adapter at click
 * time, so setKindergartenId affects later taps.
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.GoodHaabitCenterBean.HabitBean;
import com.ralvodor.module.habit.activity.WeeklyRankingActivity;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.UmengUtils;
import com.lantemex.ImageLoadHelper;

import java.util.List;

/**
 * 好习惯中心（园长）-> adapter
 */

public class GoodHabitAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list; null yields zero rows.
     */
    private List<HabitBean> habits;
    private String kindergartenId;

    public GoodHabitAdapter(Context context, List<HabitBean> habits, String kindergartenId) {
        this.context = context;
        this.habits = habits;
        this.kindergartenId = kindergartenId;
    }

    public String getKindergartenId() {
        return kindergartenId;
    }

    public void setKindergartenId(String kindergartenId) {
        this.kindergartenId = kindergartenId;
    }

    @Override
    public int getCount() {
        return null == habits ? 0 : habits.size();
    }

    @Override
    public Object getItem(int position) {
        return habits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        if (null == view) {
            viewHolder = new ViewHolder();

            view = View.inflate(context, R.layout.layout_good_habit_center_item, null);
            viewHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.rel_good_habit_center_item);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_habit_name);
            viewHolder.countText = (TextView) view.findViewById(R.id.tv_participate_class_num);
            viewHolder.icon = (RoundedCornerImageView) view.findViewById(R.id.iv_habit_icon);
            viewHolder.bottomLine = view.findViewById(R.id.bottom_line);

            // The listener is attached once when the row is inflated; on rebind only the tag
            // changes.
            viewHolder.itemLayout.setOnClickListener(viewHolder);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The tag is keyed by the layout's own id, the same key onClick reads back.
        viewHolder.itemLayout.setTag(R.id.rel_good_habit_center_item, habits.get(i));
        HabitBean bean = habits.get(i);
        viewHolder.nameText.setText(bean.name);
        viewHolder.countText.setText(bean.count + "个班级参与");
        ImageLoadHelper.displayImageWithNothingPlaceholder(context, bean.icon, viewHolder.icon);
        // Hides the divider under the last row only.
        viewHolder.bottomLine.setVisibility(i == habits.size() - 1 ? View.GONE : View.VISIBLE);

        return view;
    }

    private class ViewHolder implements View.OnClickListener {
        public RelativeLayout itemLayout;
        public TextView nameText;
        public TextView countText;
        public RoundedCornerImageView icon;
        public View bottomLine;

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rel_good_habit_center_item:
                    // The habit comes from the tapped row's tag, not from a stored position.
                    HabitBean bean = (HabitBean) view.getTag(R.id.rel_good_habit_center_item);

                    Intent intent = new Intent(context, WeeklyRankingActivity.class);
                    // Passes the adapter's current kindergarten id and the habit's template id;
                    // the tap is then tracked as an analytics event.
                    intent.putExtra("kindergartenid", kindergartenId);
                    intent.putExtra("templateid", bean.templateid);

                    ActivityLauncher.startActivity(context, intent);
                    UmengUtils.trackEventSafely(context, context.getString(R.string.event_habit_list_admin));
                    break;
            }
        }
    }
}
