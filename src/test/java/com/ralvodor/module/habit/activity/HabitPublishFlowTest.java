/*
 * Walks a habit from the class's habit list to a started task, with real Robolectric activities
 * and the local backend. It opens the list for check-in "3001" and taps the "饭前洗手" row. It then
 * takes each intent the current screen started and builds the next activity from it: intro, then
 * publish. The test types the content, commits, and waits for the publish screen to finish. Last,
 * it scans the backend's recorded tasks for one matching template "2", the check-in and the typed
 * text.
 */
package com.ralvodor.module.habit.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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

import java.util.concurrent.Callable;

import app.prefs.PrefsHelper;
import com.ralvodor.teacher.Screens;

import static com.ralvodor.teacher.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The class's habit list shows the habit templates; a habit not yet running opens its intro
 * page, whose publish button opens the publish screen; publishing starts the task on the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HabitPublishFlowTest {

    @Before
    public void setUp() {
        BackendServer.start();
        // Resetting the routes before each test means the task scan at the end sees only tasks
        // this run created.
        DiscoverRoutes.reset();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        // Written synchronously, so the flag is already stored when the list activity starts and
        // reads its preferences.
        PrefsHelper.putBooleanSync("GOOD_HABIT_GUIDE_HAS_SHOW", true);
        HttpClient.getInstance().init(app, false);
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Polls the condition through Screens.waitFor for up to 30000 ms and fails with "timed
        // out" if it never becomes true.
        assertTrue("timed out", Screens.waitFor(done, 30000));
    }

    @Test
    public void publishesAHabitFromTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Activity list = Robolectric.buildActivity(HabitListAty.class,
                new Intent(app, HabitListAty.class).putExtra("checkinid", "3001")).setup().get();
        // The row appears only after the list's request to the backend returns, so the test polls
        // first; the click goes to the text's parent view.
        await(() -> find(list.getWindow().getDecorView(), "饭前洗手") != null);
        ((View) find(list.getWindow().getDecorView(), "饭前洗手").getParent()).performClick();

        // Robolectric records the started intent without launching anything, so the test builds
        // the intro activity from it itself.
        Intent intro = shadowOf(list).getNextStartedActivity();
        assertEquals(HabitIntroductActivity.class.getName(), intro.getComponent().getClassName());
        Activity introPage = Robolectric.buildActivity(HabitIntroductActivity.class, intro).setup().get();
        introPage.findViewById(com.ralvodor.teacher.R.id.habit_publish).performClick();

        Intent publish = shadowOf(introPage).getNextStartedActivity();
        Activity publishPage = Robolectric.buildActivity(HabitPublishActivity.class, publish).setup().get();
        ((EditText) publishPage.findViewById(com.ralvodor.wallet.R.id.edit_content)).setText("吃饭前用肥皂洗手");
        publishPage.findViewById(com.ralvodor.wallet.R.id.btn_commit).performClick();
        // Finishing is the only sign awaited that the commit's request has returned.
        await(publishPage::isFinishing);

        boolean started = false;
        for (DiscoverRoutes.Task t : DiscoverRoutes.tasks) {
            // Matches are OR-ed into one flag, so the test passes if any recorded task matches,
            // whatever its position in the list.
            started |= "2".equals(t.templateId) && "3001".equals(t.checkinId) && "吃饭前用肥皂洗手".equals(t.content);
        }
        assertTrue(started);
    }
}
