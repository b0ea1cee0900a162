/*
 * Shows weekly report rows with a kindergarten name, class and baby counts, a week label, a date
 * range and a grid of habit icons. The grid is cleared and rebuilt on every bind as horizontal
 * rows of at most four icons, stacked in a vertical container. The number of rows and each row's
 * size are worked out from the task count before any icon is inflated. Icons load through
 * ImageLoadHelper with no placeholder.
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.WeeklyReportBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtil;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

public class WeeklyReportAdapter extends BaseAdapter {

    private Context context;
    private List<WeeklyReportBean.WeeklyReport> reports;

    public WeeklyReportAdapter(Context context, List<WeeklyReportBean.WeeklyReport> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return reports != null ? reports.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReportViewHolder holder = null;
        if (convertView == null) {
            holder = new ReportViewHolder();
            convertView = View.inflate(this.context, R.layout.layout_good_habit_weekly_report_item, null);

            holder.habitListLayout = (LinearLayout) convertView.findViewById(R.id.lin_habit_list);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(com.ralvodor.wallet.R.id.rel_content);
            holder.classCountText = (TextView) convertView.findViewById(R.id.tv_class_num);
            holder.emptyTipText = (TextView) convertView.findViewById(R.id.tv_empty_tip);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.detailText = (TextView) convertView.findViewById(R.id.tv_detail_data);
            holder.habitNameText = (TextView) convertView.findViewById(R.id.tv_habit_name);
            holder.kindergartenText = (TextView) convertView.findViewById(R.id.tv_kname);
            holder.peopleCountText = (TextView) convertView.findViewById(R.id.tv_number_of_people);

            convertView.setTag(holder);
        } else {
            holder = (ReportViewHolder) convertView.getTag();
        }

        bindReport(holder, position);
        return convertView;
    }

    private void bindReport(ReportViewHolder holder, int position) {
        WeeklyReportBean.WeeklyReport report = reports.get(position);

        // A null kindergarten leaves that text untouched.
        if (report.kindergarten != null) {
            holder.kindergartenText.setText(report.kindergarten.kindergartenname);
        }

        // Appending "" turns the number into a String, so the CharSequence setText runs and not
        // setText(int), which would read it as a resource id.
        holder.classCountText.setText(report.class_count + "");
        holder.peopleCountText.setText(report.baby_count + "");
        holder.dateText.setText(report.month_week);
        holder.detailText.setText(report.start_end);
        // Recycled rows still hold the icons of their last report, so they are removed before
        // rebuilding.
        holder.habitListLayout.removeAllViews();

        int totalCount = report.tasks.size();
        // No tasks draws no icons, leaving the layout empty after the clear above.
        if (totalCount > 0) {
            // Set to 1 only when there is at least one full row of four plus a remainder, e.g. 10
            // tasks gives 2 full rows and 2 left over.
            int yu = 0;
            if ((totalCount / 4) > 0 && (totalCount % 4) > 0) {
                yu = 1;
            }

            int row = 1;    //行数
            // Full rows of four; fewer than four tasks keeps row at 1.
            if ((totalCount / 4) > 0) {
                row = totalCount / 4;
            }

            // Size of the partial row, used only when yu is 1; e.g. 10 tasks give row 2 plus 1 = 3
            // and lastrow 2.
            int lastrow = totalCount % 4;
            if (yu == 1) {
                row += yu;
            }

            ArrayList<Integer> rowcount = new ArrayList<>();
            for (int i = 0; i < row; i ++) {
                // A single row holds all tasks, 1 to 4 of them.
                if (row == 1) {
                    rowcount.add(totalCount);
                } else {
                    if (i == (row - 1)) {
                        // Gives per-row counts such as [4, 4, 2] for 10 tasks, [4, 4] for 8 and
                        // [4, 1] for 5.
                        rowcount.add(yu == 1 ? lastrow : 4);
                    } else {
                        rowcount.add(4);
                    }
                }
            }

            for (int i = 0; i < row; i ++) {
                LinearLayout linearLayout = new LinearLayout(this.context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                // 总布局宽高WRAP_CONTENT,WRAP_CONTENT
                LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(params0);

                int count = rowcount.get(i);

                for (int j = 0; j < count; j ++) {
                    View iconView = View.inflate(this.context, R.layout.layout_good_habit_icon, null);
                    RoundedCornerImageView iconImage = (RoundedCornerImageView) iconView.findViewById(R.id.iv_habit_icon);
                    // Tasks fill rows in order, so the j-th icon of row i is task i*4+j, e.g. row
                    // 2, column 1 is task 9.
                    WeeklyReportBean.WeeklyReport.TasksBean task = report.tasks.get(i * 4 + j);
                    ImageLoadHelper.displayImageWithNothingPlaceholder(this.context, task.icon, iconImage);

                    // The first icon of a row has no margin; each later one gets a 20dp left
                    // margin converted to pixels.
                    if (j == 0) {
                        linearLayout.addView(iconView);
                    } else {
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params1.leftMargin = DensityUtil.dip2px(this.context, 20);
                        linearLayout.addView(iconView, params1);
                    }
                }

                // The first row sits at the top; each later row gets a 10dp top margin converted
                // to pixels.
                if (i == 0) {
                    holder.habitListLayout.addView(linearLayout);
                } else {
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params2.topMargin = DensityUtil.dip2px(this.context, 10);
                    holder.habitListLayout.addView(linearLayout, params2);
                }
            }
        }
    }

    private class ReportViewHolder {
        public LinearLayout habitListLayout;
        public RelativeLayout contentLayout;
        public TextView classCountText;
        public TextView peopleCountText;
        public TextView dateText;
        public TextView detailText;
        public TextView emptyTipText;
        public TextView kindergartenText;
        public TextView habitNameText;
    }

}
