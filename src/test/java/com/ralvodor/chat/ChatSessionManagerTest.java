package com.ralvodor.chat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.activity.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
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
 * New-message notification: with the IM SDK started as the app starts it (ChatHelper, whose
 * HXChatEventListener hears new messages), a chat message that comes while the app is in the
 * background shows a notification with the sender and the unread count; the open chat gets none.
 * From home after the login, the launcher badge takes the new unread count and a tap on a group
 * message's notification opens that group's chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatSessionManagerTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Glide's tag id is set as in the app, by MyApplication before any image loads
        Class.forName(MyApplication.class.getName());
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

    /** The count the launcher badge shows now (a vivo launcher takes it by broadcast), -1 before any. */
    private int badge() {
        int count = -1;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(i.getAction())) {
                count = i.getIntExtra("notificationNum", -1);
            }
        }
        return count;
    }

    @Test
    @Config(application = MyApplication.class)
    public void fromHomeTheBadgeCountsAndTheTapOpensTheGroup() throws Exception {
        ShadowBuild.setManufacturer("vivo");
        Screens.grantAll();
        Screens.logIn();
        assertTrue(Screens.waitFor(() -> EMChatManager.getInstance().isConnected() && badge() >= 0, 30000));
        Screens.idle(2000);
        int before = badge();

        ImPeer zhang = new ImPeer("t10003", "im10003");
        zhang.nick = "张老师";
        zhang.sendText("t10001", "Chat", "明早八点到园");
        assertTrue("the badge counts the message", Screens.waitFor(() -> badge() == before + 1, 30000));
        // home's listener keeps the sender among the chat users, so their next notification opens the chat
        assertTrue(Screens.waitFor(() -> ChatHelper.getUserDb(app).findUserByUserId("t10003") != null, 30000));

        zhang.sendText("g20001", "GroupChat", "周五下午开会");
        assertTrue(Screens.waitFor(() -> shadowOf(notifications).getNotification(0) != null
                && "张老师: 周五下午开会".equals(String.valueOf(shadowOf(notifications).getNotification(0).tickerText)), 30000));
        // the tap opens the group's chat on the screen the router gives this user (the old one)
        Notification shown = shadowOf(notifications).getNotification(0);
        Activity chat = Screens.open(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals(easemob.ext.activity.ChattingActivity.class, chat.getClass());
        assertTrue(Screens.texts(chat.getWindow().getDecorView()).contains("大一班老师群"));
    }
}
