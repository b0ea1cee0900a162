/*
 * Exercises the About screen against the local backend and controls whether a release is on offer
 * through static CoreRoutes state, which is reset after each test. Tests look views up by id,
 * click them, and use the Screens helpers to wait for a condition or to catch the next Intent a
 * screen starts. The log test walks from home through settings to About. It then feeds a push
 * payload through the push intent service and checks that the backend received exactly one upload
 * containing an error recorded just before. In paused looper mode, tasks posted to the main looper
 * run only when the test idles it.
 */
package com.ralvodor.module.setting.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.CoreRoutes;
import com.ralvodor.igexin.GexinIntentService;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.util.LogManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** About checks the server for a newer release, opens the terms page and "About us". */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AboutBeiliaoAtyTest {

    @Before
    public void start() throws Exception {
        BackendServer.start();
        Screens.grantAll();
    }

    @After
    public void unpublish() {
        // Puts the release code back to zero so that the release published in
        // aNewerReleaseIsOffered does not make later tests see an update.
        CoreRoutes.releaseCode = 0;
    }

    @Test
    public void withoutANewerReleaseItSaysLatest() throws Exception {
        AboutBeiliaoAty about = Robolectric.buildActivity(AboutBeiliaoAty.class).setup().get();
        TextView tip = about.findViewById(R.id.frameUpdateCheck).findViewById(R.id.tv_right);
        // The update check finishes asynchronously after the screen starts, so the test waits up
        // to 30 s for the up-to-date text to appear on the right of the update row.
        assertTrue(Screens.waitFor(() -> "当前已是最新版本".equals(tip.getText().toString()), 30000));
        about.findViewById(R.id.frameUpdateCheck).performClick();
        // With no newer release, a click on the update row shows a toast that begins with the
        // up-to-date text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已是最新版本"));

        // 服务条款 opens the terms page in the app's web screen; the page is served
        about.findViewById(R.id.frameLaw).performClick();
        // The terms row starts the web screen, and the page address is carried in the "weburl"
        // extra.
        String terms = Screens.nextStarted(about, 30000).getStringExtra("weburl");
        // Fetches that URL and reads the whole body as one token, because the "\\A" delimiter
        // matches only at the start of the input. The URL is used as the assertion message, so a
        // failure names the page.
        assertTrue(terms, new java.util.Scanner(new java.net.URL(terms).openStream(), "UTF-8").useDelimiter("\\A").next().contains("服务条款"));

        Screens.idle(900); // past the navigator's double-tap guard
        about.findViewById(R.id.frameAbout).performClick();
        Intent toUs = Screens.nextStarted(about, 30000);
        assertEquals(AboutUsAty.class.getName(), Screens.target(toUs));
        // About's 客服电话 row dials the service number
        Activity us = Screens.open(toUs);
        Screens.pastTapGuard();
        us.findViewById(R.id.ly_btn).performClick();
        // The service row starts an intent whose data is the tel: URI of the service number.
        assertEquals("tel:400-000-0000", Screens.nextStarted(us, 30000).getDataString());
    }

    /** Once About is open, the server's log request (push type 99) uploads the log once. */
    @Test
    public void aLogRequestUploadsTheLogOnce() throws Exception {
        Activity home = Screens.logIn();
        home.findViewById(R.id.iv_setting).performClick();
        Activity settings = Screens.open(Screens.nextStarted(home, 30000));
        settings.findViewById(R.id.rel_about_beiliao).performClick();
        Screens.open(Screens.nextStarted(settings, 30000));

        // Records an error first so that the uploaded log has known content to look for.
        LogManager.getInstance().recordError("班级动态加载失败", "100"); // the day's log holds an error
        Application app = RuntimeEnvironment.getApplication();
        // A push message whose data field is "99", the log-request type; the alert and the custom
        // message fields are left empty.
        String payload = "{\"aps\":{\"alert\":\"\",\"data\":\"99\"},\"customMsg\":{\"type\":\"\",\"url\":\"\"}}";
        Intent delivered = PushManager.getInstance().deliverPayload(app, "task-1", "msg-1", payload.getBytes("UTF-8"));
        // Running the intent service with the delivered intent handles the message as a real push
        // delivery would.
        Robolectric.buildService(GexinIntentService.class, delivered).create().startCommand(0, 1);
        assertTrue(Screens.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 30000));
        // After the success toast the test waits another 2 s, so that a second upload, if one
        // happened, would already be counted.
        Screens.idle(2000);
        assertEquals(1, CoreRoutes.logs.size());
        assertTrue(new String(CoreRoutes.logs.get(0), "UTF-8").contains("班级动态加载失败"));
    }

    @Test
    public void aNewerReleaseIsOffered() throws Exception {
        // With release code 200, version 5.0.0 and a three-byte package published, the About
        // screen should show the dot on the update row and hide the up-to-date text.
        CoreRoutes.publishRelease(200, "5.0.0", "新功能", new byte[]{1, 2, 3});
        AboutBeiliaoAty about = Robolectric.buildActivity(AboutBeiliaoAty.class).setup().get();
        View dot = about.findViewById(R.id.frameUpdateCheck).findViewById(R.id.tv_circle_dot);
        assertTrue(Screens.waitFor(() -> dot.getVisibility() == View.VISIBLE, 30000));
        assertEquals(View.GONE, about.findViewById(R.id.frameUpdateCheck).findViewById(R.id.tv_right).getVisibility());
    }
}
