/*
 * Shows history report records as a list of titles, each followed by a fixed report suffix, and
 * opens the report detail screen for the tapped record. Row views are cached in a ViewHolder that
 * is also the row's click listener and keeps the row's position, which getView refreshes before
 * every bind. The detail screen receives two ids from the presenter and the record's task and
 * report ids.
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.HabitHistoryReportBean;
import com.ralvodor.module.habit.activity.HabitHistoryReportDetailActivity;
import com.ralvodor.module.habit.presenter.HabitHistoryPresenter;
import com.ralvodor.teacher.R;
import com.ralvodor.util.UmengUtils;

import java.util.ArrayList;

/**
 * 历史记录
 */

public class HabitHistoryReportAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HabitHistoryReportBean.HabitHistoryReportRecordBean> records;

    /**
     * Presenter whose classId and habitId are read at click time and passed to the detail screen.
     */
    HabitHistoryPresenter habitCenter;

    public HabitHistoryReportAdapter(Context context, HabitHistoryPresenter habitCenter, ArrayList<HabitHistoryReportBean.HabitHistoryReportRecordBean> records) {
        this.context = context;
        this.records = records;
        this.habitCenter = habitCenter;
    }

    @Override
    public int getCount() {
        return null == records ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new ViewHolder();

            convertView = View.inflate(context, R.layout.layout_habit_history_report_item, null);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.hhrt_rl_item);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.hhrt_tv_content);
            viewHolder.lineView = convertView.findViewById(R.id.hhrt_lineview);
            viewHolder.itemLayout.setOnClickListener(viewHolder);
            viewHolder.topLine = convertView.findViewById(R.id.view_top);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Refreshed on every bind, so a click on a recycled row uses the record it now shows.
        viewHolder.setPosition(position);
        bindItem(viewHolder, position);
        return convertView;
    }

    private void bindItem(ViewHolder viewHolder, int position) {
        HabitHistoryReportBean.HabitHistoryReportRecordBean bean = records.get(position);
        viewHolder.titleText.setText(bean.title+"任务完成报告");
        // Hides the divider below the last row; with a single record, that record is the last row.
        if (records.size()-1 == position || 1 == records.size()) {
            viewHolder.lineView.setVisibility(View.GONE);
        } else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }

        // Only the first row shows the top line.
        if (position == 0) {
            viewHolder.topLine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topLine.setVisibility(View.GONE);
        }
    }

    private class ViewHolder implements View.OnClickListener {
        public RelativeLayout itemLayout;
        public TextView titleText;
        public View lineView;
        public View topLine;

        /**
         * Row index set by getView; onClick reads the record at this index.
         */
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.hhrt_rl_item:
                    HabitHistoryReportBean.HabitHistoryReportRecordBean bean = records.get(position);
                    Intent intent = new Intent(context, HabitHistoryReportDetailActivity.class);
                    // classId goes under checkinid and habitId under HABIT_TEMPLATEID, followed by
                    // the record's taskid and reportid; the tap is then tracked.
                    intent.putExtra("checkinid", habitCenter.classId);
                    intent.putExtra("HABIT_TEMPLATEID", habitCenter.habitId);
                    intent.putExtra("HABIT_TASKID", bean.taskid);
                    intent.putExtra("HABIT_RECORDID", bean.reportid);
                    context.startActivity(intent);
                    UmengUtils.trackEventSafely(context, context.getString(R.string.event_habit_history_Details));
                    break;
            }
        }
    }
}
