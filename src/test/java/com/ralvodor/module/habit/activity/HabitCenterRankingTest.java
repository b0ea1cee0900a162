/*
 * Opens the habit centre for kindergarten 2001 against the in-process backend. It checks that the
 * 按时睡觉 row counts one class taking part and that clicking the row starts WeeklyRankingActivity.
 * That intent is then built into a real activity, which must list 大一班. The helpers await and find
 * come from other test classes in the same package.
 */
package com.ralvodor.module.habit.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.DiscoverRoutes;
import com.ralvodor.http.HttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.prefs.PrefsHelper;

import static com.ralvodor.module.habit.activity.HabitPublishFlowTest.await;
import static com.ralvodor.teacher.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The kindergarten's habit centre counts the classes running each habit; a habit opens its
 * weekly class ranking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HabitCenterRankingTest {

    @Before
    public void setUp() {
        BackendServer.start();
        // Resets the backend's habit data so the class count starts as expected.
        DiscoverRoutes.reset();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
    }

    @Test
    public void centreCountsClassesAndOpensTheRanking() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The centre reads the kindergarten from the "kindergartenid" string extra.
        final Activity centre = Robolectric.buildActivity(GoodHabitCenterActivity.class,
                new Intent(app, GoodHabitCenterActivity.class).putExtra("kindergartenid", "2001")).setup().get();
        await(() -> find(centre.getWindow().getDecorView(), "按时睡觉") != null);
        // The row is the title's parent, so the count label searched next belongs to this habit
        // and not to another row.
        View row = (View) find(centre.getWindow().getDecorView(), "按时睡觉").getParent();
        assertNotNull(find(row, "1个班级参与"));
        row.performClick();

        // The intent the row click started is used as it stands, so the ranking screen receives
        // the same extras.
        Intent ranking = shadowOf(centre).getNextStartedActivity();
        assertEquals(WeeklyRankingActivity.class.getName(), ranking.getComponent().getClassName());
        final Activity rankPage = Robolectric.buildActivity(WeeklyRankingActivity.class, ranking).setup().get();
        await(() -> find(rankPage.getWindow().getDecorView(), "大一班") != null);
    }
}
