package com.ralvodor.livestream.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.LiveStreamingGeneralActivity;
import com.ralvodor.teacher.Screens;
import com.ralvodor.util.PublishNavigator;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J82: from home the teacher goes live with a class: names the programme, starts, sees the 5…0
 * countdown and then the running stream; closing ends the programme in the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamingActivityTest {

    @Test
    public void aDailyLiveCountsDownStreamsAndClosingEndsTheProgramme() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        Activity home = Screens.logIn();
        while (Screens.nextStarted(home, 2000) != null) {
            // the start-up screens home opens itself
        }
        PublishNavigator.startLiveStreaming(home, null);
        LiveStreamingGeneralActivity live = (LiveStreamingGeneralActivity) Screens.open(Screens.nextStarted(home, 30000));
        View root = live.getWindow().getDecorView();
        ((EditText) live.findViewById(R.id.et_live_name)).setText("大一班手工课");
        live.findViewById(R.id.btn_start).performClick();

        assertTrue(Screens.texts(root), Screens.waitFor(() -> "5".equals(text(live, R.id.count)), 30000));
        assertEquals("00:00:00", text(live, R.id.time));
        String id = live.presenter.getLiveInfo().data.programmeId;
        assertTrue(get("/api_teacher_plus_live_status", id).contains("\"isEnd\":false"));
        assertTrue(Screens.waitFor(() -> "0".equals(text(live, R.id.count)), 30000));
        // the countdown over, the stream runs: its title shows and its timer counts past half a minute
        assertTrue(Screens.texts(root), Screens.waitFor(() -> text(live, R.id.time).compareTo("00:00:30") >= 0, 30000));
        assertTrue(Screens.texts(root), Screens.texts(root).contains("大一班手工课"));

        live.findViewById(com.ralvodor.sharelibrary.R.id.tv_close).performClick();
        ConfirmDialog exit = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定结束直播吗？", exit.contentView.getText().toString());
        exit.rightButton.performClick();
        assertTrue(Screens.waitFor(live::isFinishing, 30000));
        assertTrue(get("/api_teacher_plus_live_status", id).contains("\"isEnd\":true"));
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    private static String get(String path, String programmeId) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + BackendServer.PORT + path + "?programmeId=" + programmeId).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
