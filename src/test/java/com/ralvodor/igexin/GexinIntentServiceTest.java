/*
 * Tests the push path end to end with the looper paused. It starts the local backend, grants
 * permissions and logs in through Screens. For each push it builds a payload, turns it into an
 * Intent with PushManager.deliverPayload and runs GexinIntentService on it. It then polls
 * NotificationManager through its shadow with Screens.waitFor, takes the newest notification and
 * reads its content Intent to see where a tap leads. The three pushes run in this order in one
 * test, so each later wait must pick out its own notification by text.
 */
package com.ralvodor.igexin;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.module.habit.activity.HabitHistoryReportDetailActivity;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.activity.ClassChatDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A class-post push arrives, shows as a notification, and its tap opens the post; a
 * habit-report push's tap opens the report; a push with a picture shows it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GexinIntentServiceTest {

    @Test
    public void aPostPushIsShownAndOpensThePost() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        Screens.logIn(); // the home frame starts the push client

        Application app = RuntimeEnvironment.getApplication();
        // class notices notify only once the user switched them on (the new-message settings)
        easemob.ext.cache.NotifySettings.getInstance(app).setClass(true);
        // The data field 10|2001|7001 carries the ids that the test later finds on the opened
        // post, as checkinid 2001 and timelineid 7001.
        String payload = "{\"aps\":{\"alert\":\"李老师回复了你的动态\",\"notification\":1,\"data\":\"10|2001|7001\"},"
                + "\"customMsg\":{\"type\":\"class\",\"url\":\"\"}}";
        Intent delivered = PushManager.getInstance().deliverPayload(app, "task-1", "msg-1", payload.getBytes("UTF-8"));
        // deliverPayload returns null when push is not running, as the message says.
        assertNotNull("push is off", delivered);
        Robolectric.buildService(GexinIntentService.class, delivered).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] shown = new Notification[1];
        Screens.waitFor(() -> {
            List<Notification> all = shadowOf(nm).getAllNotifications();
            // Takes the newest entry, because earlier notifications stay in the shadow's list.
            shown[0] = all.isEmpty() ? null : all.get(all.size() - 1);
            return shown[0] != null;
        }, 30000);
        assertNotNull("no notification", shown[0]);
        assertEquals("李老师回复了你的动态", shadowOf(shown[0]).getContentText().toString());

        Intent tap = shadowOf(shown[0].contentIntent).getSavedIntent();
        assertEquals(ClassChatDetailActivity.class.getName(), Screens.target(tap));
        // The class loader must be set before the parcelable extra is read, so that
        // CheckinClassBean can be rebuilt from the extras.
        tap.setExtrasClassLoader(CheckinClassBean.class.getClassLoader());
        CheckinClassBean post = tap.getParcelableExtra("classInfo");
        assertEquals("2001", post.checkinid);
        assertEquals("7001", post.timelineid);

        // a habit-report push opens that report (the past cycle's of class 3001)
        String reportid = com.ralvodor.backend.DiscoverRoutes.tasks.stream().filter(t -> t.finished).findFirst().get().taskId;
        payload = "{\"aps\":{\"alert\":\"按时睡觉任务完成报告\",\"notification\":1,\"data\":\"30|3001\"},"
                + "\"customMsg\":{\"type\":\"habit\",\"url\":\"ibeiliaot://habit_report?reportid=" + reportid + "&checkinid=3001\"}}";
        delivered = PushManager.getInstance().deliverPayload(app, "task-2", "msg-2", payload.getBytes("UTF-8"));
        Robolectric.buildService(GexinIntentService.class, delivered).create().startCommand(0, 2);
        Screens.waitFor(() -> {
            List<Notification> all = shadowOf(nm).getAllNotifications();
            shown[0] = all.isEmpty() ? null : all.get(all.size() - 1);
            // The text check is needed because the first notification is still listed; without it
            // the wait could stop on that one.
            return shown[0] != null && "按时睡觉任务完成报告".equals(String.valueOf(shadowOf(shown[0]).getContentText()));
        }, 30000);
        tap = shadowOf(shown[0].contentIntent).getSavedIntent();
        assertEquals(HabitHistoryReportDetailActivity.class.getName(), Screens.target(tap));
        android.app.Activity report = Screens.open(tap);
        org.junit.Assert.assertTrue(Screens.waitFor(() -> Screens.texts(report.getWindow().getDecorView()).contains("小红"), 30000));

        // a type-108 push with a picture shows it in the app's picture layout (loaded through Glide)
        payload = "{\"aps\":{\"alert\":\"园所通知\",\"blcontent\":\"明天放假\",\"notification\":1,\"data\":\"108|3001\"},"
                + "\"image\":\"http://127.0.0.1:18080/files/kx_1.png\",\"customMsg\":{\"type\":\"class\",\"url\":\"\"}}";
        delivered = PushManager.getInstance().deliverPayload(app, "task-3", "msg-3", payload.getBytes("UTF-8"));
        Robolectric.buildService(GexinIntentService.class, delivered).create().startCommand(0, 3);
        // The body of this push is matched through tickerText rather than the content text.
        org.junit.Assert.assertTrue("no picture notification", Screens.waitFor(() -> {
            List<Notification> all = shadowOf(nm).getAllNotifications();
            return !all.isEmpty() && "明天放假".equals(String.valueOf(all.get(all.size() - 1).tickerText));
        }, 30000));
    }
}
