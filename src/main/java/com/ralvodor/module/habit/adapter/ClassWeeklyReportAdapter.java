/*
 * Binds each weekly class report to a list row. The row shows the kindergarten and class names,
 * the week, a participation count, a circular join-rate bar, rows of habit icons and a grid of
 * child photos. getView reuses rows through a ViewHolder kept as the view tag and leaves all
 * filling to bindItem. bindItem clears and rebuilds the icon rows on every bind, with at most four
 * icons per row.
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.ClassWeeklyReportBean.ClassWeeklyReport;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.view.Custom.CircleProgressBar;
import com.ralvodor.view.Custom.HabitHeadGridView;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级每周好习惯参与情况
 */

public class ClassWeeklyReportAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list; null yields zero rows.
     */
    private List<ClassWeeklyReport> reports;

    public ClassWeeklyReportAdapter(Context context, List<ClassWeeklyReport> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getCount() {
        return null == reports ? 0 : reports.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Child views are looked up only for newly inflated rows; recycled rows take their holder
        // from the tag.
        if (null == convertView) {
            viewHolder = new ViewHolder();

            convertView = View.inflate(context, R.layout.layout_good_habit_class_weekly_report_item, null);
            viewHolder.habitLayout = (LinearLayout) convertView.findViewById(R.id.lin_habit_list);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rel_content);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tvClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
            viewHolder.tvKindName = (TextView) convertView.findViewById(R.id.tv_kname);
            viewHolder.tvEmptyTip = (TextView) convertView.findViewById(R.id.tv_empty_tip);
            viewHolder.tvParticipationNum = (TextView) convertView.findViewById(R.id.tv_participation_num);
            viewHolder.gridView = (HabitHeadGridView) convertView.findViewById(R.id.grid_view);
            viewHolder.progressBar = (CircleProgressBar) convertView.findViewById(R.id.progressBar);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bindItem(viewHolder, position);

        return convertView;
    }

    private void bindItem(ViewHolder viewHolder, int position) {
        ClassWeeklyReport weeklyReport = reports.get(position);

        // The two names are set only when classInfo is present.
        if (null != weeklyReport.classInfo) {
            viewHolder.tvKindName.setText(weeklyReport.classInfo.kindergartenname);
            viewHolder.tvClassName.setText(weeklyReport.classInfo.classname);
        }

        viewHolder.tvParticipationNum.setText(context.getString(R.string.weekly_good_habit_participation_num, weeklyReport.done_count));

        viewHolder.tvDate.setText(weeklyReport.month_week);

        // The total is all_count and the part is join_count.
        int sum = weeklyReport.all_count;
        int current = weeklyReport.join_count;

        // A total of zero or less, or a negative join count, shows an empty bar and skips the
        // division.
        if (sum <= 0 || current < 0) {
            viewHolder.progressBar.setMax(100);
            viewHolder.progressBar.setProgress(0);
        } else {
            if (current == 0) {
                current = 0;
            } else {
                // The percentage is floored, and any nonzero rate under 1% is raised to 1. For
                // example, 7 of 20 gives 35, while 1 of 300 gives 0.33, which floors to 0 and is
                // then raised to 1.
                current = (int) Math.floor((float) current / sum * 100);
                if (current < 1) {
                    current = 1;
                }
            }

            viewHolder.progressBar.setMax(100);
            viewHolder.progressBar.setProgress(current);
        }

        // 避免item被复用，添加多余icon
        viewHolder.habitLayout.removeAllViews();

        int habitCount = weeklyReport.tasks.size();
        // Icon rows are built only when there are at least two tasks.
        if (habitCount > 1) {
            boolean isMoreThan1Line = false;

            // True only when there is at least one full row of four plus a remainder; 6 tasks give
            // one full row and 2 left over.
            if (habitCount / 4 > 0 && habitCount % 4 > 0) {
                isMoreThan1Line = true;
            }

            // Counts full rows of four, or 1 when there are fewer than four tasks, and a remainder
            // adds a row. So 3 tasks give one row of 3, 6 give rows of 4 and 2, and 8 give two
            // rows of 4.
            int lineCount = habitCount / 4 > 0 ? (habitCount / 4) : 1;
            int lastLineItemCount = habitCount % 4;

            if (isMoreThan1Line) {
                lineCount++;
            }

            // Icons per row: a single row holds all tasks; otherwise every row holds four except a
            // partial last row, which holds the remainder.
            List<Integer> countList = new ArrayList<>();
            for (int i = 0; i < lineCount; i++) {
                if (lineCount == 1) {
                    countList.add(habitCount);
                } else if (i == lineCount - 1) {
                    if (isMoreThan1Line) {
                        countList.add(lastLineItemCount);
                    } else {
                        countList.add(4);
                    }
                } else {
                    countList.add(4);
                }
            }

            // Each row is a horizontal layout, and rows after the first get a 10dp top margin.
            for (int i = 0; i < lineCount; i++) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));

                int count = countList.get(i);
                for (int j = 0; j < count; j++) {
                    View habitIconView = View.inflate(context, R.layout.layout_good_habit_icon, null);
                    RoundedCornerImageView ivIcon = (RoundedCornerImageView) habitIconView.findViewById(R.id.iv_habit_icon);
                    // Row i, column j maps back to task index i * 4 + j in the flat list.
                    ClassWeeklyReport.TasksBean bean = weeklyReport.tasks.get(i * 4 + j);
                    ImageLoadHelper.displayImageWithNothingPlaceholder(context, bean.icon, ivIcon);

                    // Icons after the first in a row get a 20dp left gap.
                    if (j == 0) {
                        linearLayout.addView(habitIconView);
                    } else {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        layoutParams.leftMargin = DensityUtil.dip2px(context, 20);
                        linearLayout.addView(habitIconView, layoutParams);
                    }
                }

                if (i == 0) {
                    viewHolder.habitLayout.addView(linearLayout);
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    layoutParams.topMargin = DensityUtil.dip2px(context, 10);
                    viewHolder.habitLayout.addView(linearLayout, layoutParams);
                }
            }
        }

        // Collects each child's photo URL, in list order, for the avatar grid.
        ArrayList<String> imageList = new ArrayList<>();
        for (ClassWeeklyReport.BabysBean bean : weeklyReport.babys) {
            imageList.add(bean.photo);
        }

        viewHolder.gridView.setImageUrls(imageList);
    }

    /**
     * Child views of one row, looked up once per inflated row.
     */
    private class ViewHolder {
        public TextView tvEmptyTip;
        public LinearLayout habitLayout;
        public RelativeLayout contentLayout;
        public HabitHeadGridView gridView;
        public TextView tvDate;
        public TextView tvParticipationNum;
        public TextView tvClassName;
        public TextView tvKindName;
        public CircleProgressBar progressBar;
    }
}
