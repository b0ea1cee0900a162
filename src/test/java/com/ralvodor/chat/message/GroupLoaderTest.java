/*
 * Checks that GroupLoader.loadGroupsFromServer returns the logged-in account's joined groups,
 * including seeded group g20001 with its name and three members. setUp starts the local backend,
 * initialises the IM SDK and blocks until login succeeds. The test then waits on a latch for the
 * callback while running the main looper, because under Robolectric a callback posted to the main
 * thread only runs when the looper is idled.
 */
package com.ralvodor.chat.message;

import android.app.Application;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.sharelibrary.base.RequestCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * "My group chats": the joined groups come from the IM server for the logged-in teacher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupLoaderTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        // The SDK has to be initialised before login is called.
        EMChat.getInstance().init(RuntimeEnvironment.getApplication());
        final CountDownLatch latch = new CountDownLatch(1);
        EMChatManager.getInstance().login("t10001", "im-10001", new EMCallBack() {
            @Override
            public void onSuccess() {
                latch.countDown();
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // onError never counts the latch down, so a failed login shows as this ten-second timeout
        // with the message "login", not as the server's error text.
        assertTrue("login", latch.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void joinedGroupsComeFromTheServer() throws Exception {
        final AtomicReference<List<EMGroup>> groups = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        GroupLoader.loadGroupsFromServer(new RequestCallback<List<EMGroup>>() {
            @Override
            public void onSuccess(List<EMGroup> value) {
                groups.set(value);
                latch.countDown();
            }

            @Override
            public void onError(int errorNo, String errorMsg) {
                // An error releases the latch without setting groups, so groups.get() is then null
                // and the loop below throws NullPointerException.
                latch.countDown();
            }

            @Override
            public void onProgress(float percentage) {
            }
        });
        // Polls up to 100 times, 100 ms apart, for about 10 s. Each round runs queued main-thread
        // tasks so a callback posted there gets delivered.
        for (int i = 0; i < 100 && latch.getCount() > 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        EMGroup seed = null;
        // If g20001 is missing, seed stays null and getGroupName throws, which fails the test.
        for (EMGroup group : groups.get()) {
            if ("g20001".equals(group.getGroupId())) {
                seed = group;
            }
        }
        assertEquals("大一班老师群", seed.getGroupName());
        assertEquals(3, seed.getMembers().size());
        assertTrue(seed.getMembers().contains("t10001"));
    }
}
