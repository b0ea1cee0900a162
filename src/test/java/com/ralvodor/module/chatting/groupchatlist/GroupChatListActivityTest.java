/*
 * Drives the group chat list end to end against the local backend. It starts the server,
 * initializes preferences and the HTTP client, logs the teacher into the IM client and blocks on a
 * latch until that login succeeds. Only then does it build the screen, poll until the expected
 * group's row appears, tap the row and check the intent the tap started.
 */
package com.ralvodor.module.chatting.groupchatlist;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.util.ActivityNavigator;

import com.ralvodor.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "My group chats": the screen lists the groups the logged-in teacher is in (IM server, then
 * the group API), and a tap opens that group's chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupChatListActivityTest {

    @Test
    public void listsMyGroupsAndOpensTheTappedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
        // Set before the screen is built, because the action checked after the tap begins with
        // this package name.
        ActivityNavigator.setPackageOverride("com.ralvodor.teacher"); // as MyApplication does
        EMChat.getInstance().init(app);
        final CountDownLatch latch = new CountDownLatch(1);
        // Only onSuccess releases the latch, so a failed login leaves it closed and the await
        // below fails after ten seconds instead of hanging.
        EMChatManager.getInstance().login("t10001", "im-10001", new EMCallBack() {
            public void onSuccess() {
                latch.countDown();
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));

        GroupChatListActivity screen = Robolectric.buildActivity(GroupChatListActivity.class).setup().get();
        View row = null;
        // Polls up to 100 times, 100 ms apart (about ten seconds). Each round drains the main
        // looper so posted callbacks can fill the list before the row is searched again.
        for (int i = 0; i < 100 && row == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            row = findRow(screen.getWindow().getDecorView(), "大一班老师群");
        }
        assertNotNull("group row shown", row);

        row.performClick();
        // getNextStartedActivity returns null when nothing was started, so a tap that opens no
        // screen fails on the next line.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.ralvodor.teacher.chatting.group", next.getAction());
        assertEquals("g20001", next.getStringExtra("userId"));
    }

    /** The clickable row holding a text view that shows the given name. */
    private static View findRow(View view, String name) {
        // Climbs from the matching text view to its nearest ancestor with a click listener, which
        // is the tappable row. It returns null when the text is not shown.
        View row = Screens.find(view, name);
        while (row != null && !row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        return row;
    }
}
