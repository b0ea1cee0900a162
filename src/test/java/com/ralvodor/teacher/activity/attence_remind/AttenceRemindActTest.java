/*
 * Opens the attendance broadcast screen with kid 2001 and classid 3001 against the local backend.
 * It waits until the arrival count, the class total and a child's name are shown. It then taps the
 * voice toggle and polls the backend's in-memory map until class 3001 holds the flag 1.
 */
package com.ralvodor.teacher.activity.attence_remind;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.activity.ClassTimelineListActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The attendance broadcast screen of class 3001 shows who has arrived out of the class's
 * babies; switching the voice broadcast on is stored for the class by the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttenceRemindActTest {

    @Before
    public void setUp() {
        BackendServer.start();
        // The shared client has to be initialised before the screen is built, because the screen's
        // requests go through it.
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }


    @Test
    public void arrivalsAreCountedAndVoiceBroadcastIsSwitchedOn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttenceRemindAct.class)
                .putExtra("kid", "2001").putExtra("classid", "3001");
        AttenceRemindAct a = Robolectric.buildActivity(AttenceRemindAct.class, intent).setup().get();
        // Waits until some text view shows the arrival count. The total and the child's name are
        // then checked against the same returned texts.
        List<TextView> shown = ClassTimelineListActivityTest.waitFor(a.getWindow().getDecorView(), "已到1人");
        String all = ClassTimelineListActivityTest.texts(shown).toString();
        assertTrue(all, all.contains("已到1人"));
        assertTrue(all, all.contains("共2人"));
        assertTrue(all, all.contains("小明"));

        a.findViewById(com.ralvodor.teacher.R.id.iv_tts_state).performClick();
        // The toggle's request is answered asynchronously, so the backend flag is polled for up to
        // 30 seconds.
        assertTrue(Screens.waitFor(() -> Integer.valueOf(1).equals(voiceFlags()), 30000));
    }

    /**
     * Reads the backend route class's private static map by reflection. The value is null while
     * class 3001 has no entry, which keeps the wait above polling.
     */
    private static Integer voiceFlags() throws Exception {
        Class<?> routes = Class.forName("com.ralvodor.backend.TeacherRoutes");
        java.lang.reflect.Field f = routes.getDeclaredField("voiceFlags");
        f.setAccessible(true);
        return ((java.util.Map<String, Integer>) f.get(null)).get("3001");
    }
}
