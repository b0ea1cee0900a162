package com.ralvodor.chat;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.helper.ChatHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J21 new-message notification: with the IM SDK started as the app starts it (ChatHelper, whose
 * HXChatEventListener hears new messages), a chat message that comes while the app is in the
 * background shows a notification with the sender and the unread count; the open chat gets none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatSessionManagerTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        PrefsHelper.init(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ChatHelper.initEasemob(app, true);
        ChatSessionManager.getInstance().clearSessions();
        ChatSessionManager.getInstance().setCurrentChatId("");
        final CountDownLatch latch = new CountDownLatch(1);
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
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private void awaitUnread(String chatId, int count) throws InterruptedException {
        for (int i = 0; i < 50 && EMChatManager.getInstance().getConversation(chatId).getUnreadMsgCount() < count; i++) {
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void backgroundMessagesAreNotifiedWithTheUnreadCount() throws Exception {
        EMChatManager.getInstance().getConversation("t10002").markAllMessagesAsRead();
        ImPeer li = new ImPeer("t10002", "im10002");
        li.nick = "李老师";
        li.sendText("t10001", "Chat", "今天的午餐表发了吗");
        li.sendText("t10001", "Chat", "在吗");
        awaitUnread("t10002", 2);

        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("[2条]李老师:在吗", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void theOpenChatIsNotNotified() throws Exception {
        notifications.cancelAll();
        ChatSessionManager.getInstance().setCurrentChatUser("t10003");
        ImPeer zhang = new ImPeer("t10003", "im10003");
        zhang.sendText("t10001", "Chat", "收到");
        awaitUnread("t10003", 1);

        assertNull(shadowOf(notifications).getNotification(0));
    }
}
