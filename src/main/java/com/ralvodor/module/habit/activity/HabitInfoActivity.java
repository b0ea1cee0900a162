/*
 * Shows a habit's current progress: a header with icon, state color and task name, a progress bar,
 * the days remaining, and an expandable list whose groups are all expanded and cannot collapse.
 * processBiz builds HabitInfoPresenter from three intent extras and calls loadInfo. The presenter
 * then drives the show* callbacks. The title bar's right button opens the history report with the
 * same identifiers.
 */
package com.ralvodor.module.habit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.module.habit.adapter.HabitInfoExpandableAdapter;
import com.ralvodor.module.habit.presenter.HabitInfoPresenter;
import com.ralvodor.module.habit.view.HabitHeaderView;
import com.ralvodor.module.habit.view.HabitInfoView;
import com.ralvodor.module.habit.view.HabitProgress;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.UmengUtils;
import com.lantemex.ImageLoaderManager;

public class HabitInfoActivity extends FrameBaseActivity implements HabitInfoView {

    private CusRelativeLayout rootLayout;
    private HabitHeaderView headerView;
    private HabitProgress progressView;
    private TextView dayText;
    private String infoTitle;
    private HabitInfoPresenter presenter;
    private View emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_habit_info);
    }

    @Override
    protected void findViewById() {
        rootLayout = (CusRelativeLayout) mFindViewById(R.id.rel_parent);
        rootLayout.backButtonView.setVisibility(View.VISIBLE);
        rootLayout.backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Header views live in a separately inflated layout that becomes the list's header row, so
        // they scroll with the groups.
        View headerLayout = getLayoutInflater().inflate(R.layout.layout_habit_info_detail, null);
        headerView = (HabitHeaderView) headerLayout.findViewById(R.id.view_header_habit);
        progressView = (HabitProgress) headerLayout.findViewById(R.id.progress_habit);
        dayText = (TextView) headerLayout.findViewById(R.id.tv_info_day);

        emptyLayout = findViewById(R.id.rel_empty_tip);
        emptyIcon = (ImageView) findViewById(R.id.iv_empty);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        XExpandableListView expandableListView = rootLayout.expandableListView;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT height lets the list size to its rows instead of filling the parent.
        expandableListView.setLayoutParams(params);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes every group click, so the expanded groups stay open.
                return true;
            }
        });
        expandableListView.setHeaderEnabled(false);
        expandableListView.setFooterEnabled(false);

        // The header is added here, before showHabitList sets the adapter, which older ListView
        // versions require.
        expandableListView.addHeaderView(headerLayout);

        // A null indicator removes the default expand arrow next to each group.
        expandableListView.setGroupIndicator(null);
    }

    @Override
    protected void setListener() {
        headerView.setOnStateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openDescUrl();
                UmengUtils.trackEventSafely(HabitInfoActivity.this, getString(R.string.event_habit_habit_instructions_teacher));
            }
        });
        rootLayout.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is created in processBiz, so this guard covers a click that
                // arrives before it exists.
                if (presenter != null) {
                    Intent intent = new Intent(HabitInfoActivity.this, HabitHistoryReportActivity.class);
                    // habitId was read from the "checkinid" extra and checkinId from
                    // "HABIT_TEMPLATEID", so each value is forwarded under the same key it arrived
                    // with.
                    intent.putExtra("checkinid", presenter.habitId);
                    intent.putExtra("HABIT_TEMPLATEID", presenter.checkinId);
                    intent.putExtra("infotitle", infoTitle);
                    startActivity(intent);
                    UmengUtils.trackEventSafely(HabitInfoActivity.this, getString(R.string.event_habit_processing_recording));
                }
            }
        });
    }

    @Override
    protected void processBiz() {
        presenter = new HabitInfoPresenter(this, this);
        // These fields must be set before loadInfo, which runs immediately after them.
        presenter.classId = getIntent().getStringExtra("HABIT_TASKID");
        presenter.habitId = getIntent().getStringExtra("checkinid");
        presenter.checkinId = getIntent().getStringExtra("HABIT_TEMPLATEID");
        presenter.loadInfo();
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void showLoadingView() {
        rootLayout.showLoadingView();
    }

    @Override
    public void stopLoadingView() {
        rootLayout.hideLoadingView();
    }

    @Override
    public void setReTryView() {

    }

    @Override
    public void showHeaderState(int checkinState, String taskName, String url) {
        // Also stores the task name in infoTitle for the history intent and reveals the right
        // button, so it only appears after header data arrives.
        ImageLoaderManager.getInstance().displayImage(url, headerView.iv_header_icon);
        headerView.setHeaderBackgroundColor(checkinState);
        headerView.setStateText(taskName);
        infoTitle = taskName;
        rootLayout.titleTextView.setText(taskName);
        rootLayout.rightButton.setVisibility(View.VISIBLE);
        rootLayout.rightButton.setText(getString(R.string.habit_history_record));
    }

    @Override
    public void showProgressView(float progress, int textLeft, int textRight, String text) {
        // Forwards progress and the two integers. The text parameter is not passed on, and null is
        // given in its place.
        progressView.setProgressData(progress, textLeft, textRight, null);
    }

    @Override
    public void showHabitList(BaseExpandableListAdapter adapter) {
        // Any adapter type other than HabitInfoExpandableAdapter is ignored. An adapter with zero
        // groups leaves the empty tip's visibility unchanged.
        if (adapter instanceof HabitInfoExpandableAdapter) {
            if (adapter.getGroupCount() != 0) {
                emptyLayout.setVisibility(View.GONE);
            }
            rootLayout.showListView();
            XExpandableListView expandableListView = rootLayout.expandableListView;
            expandableListView.setAdapter(adapter);
            int groupCount = adapter.getGroupCount();
            // Every group is expanded after setAdapter, and the group click listener keeps them
            // open.
            for (int position = 0; position < groupCount; position++){
                expandableListView.expandGroup(position);
            }
        }
    }

    @Override
    public void showFailed() {
        // Only installs the retry listener. A retry asks the presenter to refresh.
        rootLayout.setRetryListener(new CusRelativeLayout.RetryListener() {
            @Override
            public void onRetry() {
                presenter.onRefresh();
            }
        });
    }

    @Override
    public void showEmpty(int index) {
        emptyLayout.setVisibility(View.VISIBLE);
        // -1 selects the generic tip with its icon and no margin. Any other index picks a day tip
        // and pushes the tip 160dp down below the header.
        if (index == -1) {
            emptyIcon.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.weekly_report_list_empty_tip));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyLayout.getLayoutParams();
            params.setMargins(0,0,0,0);
            emptyLayout.setLayoutParams(params);
        } else {
            String tip;
            // A value of 0 or below (other than -1) gives the day-one tip, 20 or more the last-day
            // tip, and 1 to 19 the in-progress tip. For example, 5 gives the in-progress tip.
            if (index <= 0) {
                tip = getString(R.string.habit_info_no_data_tip_day_one);
            } else if (index >= 20) {
                tip = getString(R.string.habit_info_no_data_tip_day_last);
            } else {
                tip = getString(R.string.habit_info_no_data_tip_days);
            }
            emptyIcon.setVisibility(View.GONE);
            emptyText.setText(tip);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyLayout.getLayoutParams();
            int margin = DensityUtil.dip2px(this, 160.0F);
            params.setMargins(0,margin,0,0);
            emptyLayout.setLayoutParams(params);
        }
    }

    @Override
    public void showDayInfo(int day) {
        // Zero or negative days show the done text. Otherwise the text is remain + number + day
        // unit, so 3 becomes remain, "3", day.
        if (day <= 0) {
            dayText.setText(getString(R.string.habit_done));
        } else {
            String text = getString(R.string.habit_remian) + day + getString(R.string.day);
            dayText.setText(text);
        }
    }
}
