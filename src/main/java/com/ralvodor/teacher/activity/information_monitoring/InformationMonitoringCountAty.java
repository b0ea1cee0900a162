/*
 * Shows six information-monitoring counters taken from a Statistic parcelable passed in the
 * intent. findViewById reuses one two-item row layout three times, setting each row's labels and
 * keeping the value views. processBiz then writes the counters into those views, or "0" everywhere
 * when the extra is missing. The back button only finishes the screen.
 */
package com.ralvodor.teacher.activity.information_monitoring;

import android.view.View;
import android.widget.TextView;

import app.prefs.UiUtils;

import com.ralvodor.parseBean.v3.InformationMonitoringListParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;

public class InformationMonitoringCountAty extends FrameBaseActivity {

    private TextView auditTodayValue;
    private TextView hideTodayValue;
    private TextView timelineValue;
    private TextView replyValue;
    private TextView hideTotalValue;
    private TextView callValue;

    private View auditTodayView;
    private View timelineView;
    private View hideAllView;
    private InformationMonitoringListParseBean.Statistic statistic;

    private TextView titleText;
    private View leftButton;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_information_monitoring_count);
    }

    @Override
    protected void findViewById() {
        titleText = ((TextView) findViewById(R.id.title_bar_center_text));
        titleText.setText(R.string.information_monitoring_count);
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        leftButton.setVisibility(View.VISIBLE);
        UiUtils.setBackTextRes(this, R.string.information_monitoring);

        // 今日审核与屏蔽
        auditTodayView = findViewById(R.id.item_1);
        ((TextView) auditTodayView.findViewById(R.id.tv_item1)).setText(R.string.information_monitoring_count_audit_today);
        ((TextView) auditTodayView.findViewById(R.id.tv_item2)).setText(R.string.information_monitoring_count_hide_today);
        // In every row, tv_item1 and tv_item2 hold labels and the matching _value views receive
        // the numbers in processBiz.
        auditTodayValue = ((TextView) auditTodayView.findViewById(R.id.tv_item1_value));
        hideTodayValue = ((TextView) auditTodayView.findViewById(R.id.tv_item2_value));

        // 时间线监控
        timelineView = findViewById(R.id.item_2);
        ((TextView) timelineView.findViewById(R.id.tv_item1)).setText(R.string.information_monitoring_count_audit_timeline);
        ((TextView) timelineView.findViewById(R.id.tv_item2)).setText(R.string.information_monitoring_count_audit_reply);
        timelineValue = ((TextView) timelineView.findViewById(R.id.tv_item1_value));
        replyValue = ((TextView) timelineView.findViewById(R.id.tv_item2_value));

        // 累计被屏蔽
        hideAllView = findViewById(R.id.item_3);
        ((TextView) hideAllView.findViewById(R.id.tv_item1)).setText(R.string.information_monitoring_count_hide_all);
        ((TextView) hideAllView.findViewById(R.id.tv_item2)).setText(R.string.information_monitoring_count_call);
        ((TextView) hideAllView.findViewById(R.id.tv_item2_unit)).setText(R.string.information_monitoring_unit_times);
        // Only this row sets a unit label, shown on its second item next to the call count.
        hideTotalValue = ((TextView) hideAllView.findViewById(R.id.tv_item1_value));
        callValue = ((TextView) hideAllView.findViewById(R.id.tv_item2_value));
    }

    @Override
    protected void setListener() {
        leftButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // The statistic extra may be absent; then the branch below shows zeros.
        statistic = getIntent().getParcelableExtra("statistic");

        if (statistic != null) {
            auditTodayValue.setText(statistic.audit_today);
            hideTodayValue.setText(statistic.hide_today);
            timelineValue.setText(statistic.timeline_today);
            replyValue.setText(statistic.reply_today);
            hideTotalValue.setText(statistic.hide_total);
            callValue.setText(statistic.call);
        } else {
            // Without statistics, all six counters read "0" rather than keeping the layout's text.
            auditTodayValue.setText("0");
            hideTodayValue.setText("0");
            timelineValue.setText("0");
            replyValue.setText("0");
            hideTotalValue.setText("0");
            callValue.setText("0");
        }
    }

    @Override
    public void refresh(Object... obj) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button just closes the screen with no result set.
            case R.id.navi_bar_leftbtn:
                this.finish();
                break;
        }
    }
}
