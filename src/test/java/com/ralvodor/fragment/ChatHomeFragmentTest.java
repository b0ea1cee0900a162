package com.ralvodor.fragment;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.chat.ImPeer;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.module.chatting.groupchatlist.GroupChatListActivity;
import com.ralvodor.parseBean.LoginParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat tab of home (ClassGuideFragmentAty opened on "ChatHome", tab 2: ChatHomeFragment): the
 * conversation list shows a colleague's new message with its unread count, and the contacts page
 * shows the kindergarten and the colleagues, and opens my group chats (J22).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHomeFragmentTest {

    @Test
    public void conversationsAndContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        // the account login, kept as the login screen keeps it
        Object account = ImPeer.call("/teacher_account_signin", "mobile", "13800000000", "password", "123456");
        PublicUtils.saveLoginInfo(GsonUtil.fromJson(account.toString(), LoginParseBean.class));
        final CountDownLatch login = new CountDownLatch(1);
        ChatHelper.loginHuanxin(app, "t10001", "im10001", new EMCallBack() {
            public void onSuccess() {
                login.countDown();
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        assertTrue(login.await(10, TimeUnit.SECONDS));
        ImPeer li = new ImPeer("t10002", "im10002");
        li.nick = "李老师";
        li.sendText("t10001", "Chat", "明天的活动材料准备好了");
        for (int i = 0; i < 50 && EMChatManager.getInstance().getConversation("t10002").getUnreadMsgCount() < 1; i++) {
            Thread.sleep(100);
        }

        FragmentActivity home = Robolectric.buildActivity(ClassGuideFragmentAty.class,
                new Intent(app, ClassGuideFragmentAty.class).putExtra("Class", "ChatHome")).setup().get();
        assertTrue("the chat with its last message", await(home, "明天的活动材料准备好了"));
        assertTrue(texts(home.getWindow().getDecorView()).contains("李老师"));
        li.sendText("t10001", "Chat", "还差两盒彩笔");
        assertTrue("a message that comes while the list shows", await(home, "还差两盒彩笔"));
        View row = find(home.getWindow().getDecorView(), "还差两盒彩笔");
        while (row.findViewById(R.id.tv_num_dot) == null) {
            row = (View) row.getParent();
        }
        assertEquals("its unread count", "2", ((TextView) row.findViewById(R.id.tv_num_dot)).getText().toString());
        // a tap on the row opens the chat and clears its unread count
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Intent chat = nextStarted(home);
        assertEquals("com.ralvodor.teacher.chatting.single", chat.getAction());
        assertEquals("t10002", chat.getStringExtra("userId"));
        assertEquals(0, EMChatManager.getInstance().getConversation("t10002").getUnreadMsgCount());

        View chatTab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatHomeFragment) {
                chatTab = f.getView();
            }
        }
        click(chatTab, "通讯录");
        assertEquals(1, ((ViewPager) chatTab.findViewById(R.id.container)).getCurrentItem());
        assertTrue("the kindergarten", await(home, "阳光幼儿园"));
        assertTrue("a colleague", await(home, "李老师"));

        click(chatTab, "群聊");
        assertEquals(GroupChatListActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    /** The next screen the app opened, past the home frame's permission request. */
    private static Intent nextStarted(FragmentActivity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null && next.getAction() != null && next.getAction().endsWith("REQUEST_PERMISSIONS")) {
            next = shadowOf(screen).getNextStartedActivity();
        }
        return next;
    }

    private static boolean await(FragmentActivity screen, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (texts(screen.getWindow().getDecorView()).contains(text)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private static View find(View root, String text) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static void click(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) { // the row that holds the text
            v = (View) v.getParent();
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The texts the user sees. */
    private static List<String> texts(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        List<String> texts = new ArrayList<>();
        for (View v : views) {
            if (v instanceof TextView && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
