/*
 * Extends the web view screen with an overlaid layout holding publish and history buttons, plus a
 * title-bar button that also opens the history report. The checkin id, template id and title
 * extras read in processBiz are forwarded unchanged to HabitHistoryReportActivity. A delivered
 * HabitListRefreshEvent closes the screen.
 */
package com.ralvodor.module.habit.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.module.habit.model.bean.HabitListRefreshEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.util.UmengUtils;

public class HabitIntroductActivity extends WebviewAct {

    String checkinId, templateid, infotilte;
    @Override
    protected void processBiz() {
        // super.processBiz runs first so the base screen is set up before btnMore is used below.
        super.processBiz();
        LayoutInflater inf = getLayoutInflater();
        View inflate = inf.inflate(R.layout.habit_introduct_activity, null);
        inflate.findViewById(R.id.habit_publish).setOnClickListener(HabitIntroductActivity.this);
        inflate.findViewById(R.id.habit_publish_history).setOnClickListener(HabitIntroductActivity.this);
        // addContentView places the overlay on top of the existing content at full size rather
        // than replacing it.
        addContentView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        checkinId = getIntent().getStringExtra("checkinid");
        templateid = getIntent().getStringExtra("HABIT_TEMPLATEID");
        infotilte = getIntent().getStringExtra("infotitle");

        btnMore.setVisibility(View.VISIBLE);
        btnMore.setText("往期记录");
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HabitIntroductActivity.this, HabitHistoryReportActivity.class);
                intent.putExtra("checkinid", checkinId);
                intent.putExtra("HABIT_TEMPLATEID", templateid);
                intent.putExtra("infotitle", infotilte);
                startActivity(intent);

                // Two separate analytics events are recorded for this one click.
                UmengUtils.trackEventSafely(HabitIntroductActivity.this, getString(R.string.event_habit_recording));
                UmengUtils.trackEventSafely(HabitIntroductActivity.this, getString(R.string.event_habit_Standby_recording));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own view ids first. Only the two overlay buttons are handled
        // here.
        super.onClick(v);
        if (v.getId() == R.id.habit_publish) {
            Intent intent = getIntent();
            // The checkin id and the serializable HABIT_TASK are re-read from the intent, not
            // taken from the fields set in processBiz.
            startActivity(new Intent(HabitIntroductActivity.this, HabitPublishActivity.class)
                            .putExtra("checkinid", intent.getStringExtra("checkinid"))
                            .putExtra("HABIT_TASK", intent.getSerializableExtra("HABIT_TASK"))
            );
            UmengUtils.trackEventSafely(HabitIntroductActivity.this, getString(R.string.event_habit_send));
        } else if (v.getId() == R.id.habit_publish_history) {
            Intent intent = new Intent(HabitIntroductActivity.this, HabitHistoryReportActivity.class);
            intent.putExtra("checkinid", checkinId);
            intent.putExtra("HABIT_TEMPLATEID", templateid);
            intent.putExtra("infotitle", infotilte);
            startActivity(intent);
        }
    }

    /**
     * The event content is ignored: any delivered HabitListRefreshEvent closes this screen.
     */
    public void onEvent(HabitListRefreshEvent event){
        finish();
    }
}
