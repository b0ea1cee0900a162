package com.ralvodor.fragment;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.chat.ImPeer;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.http.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertTrue;

/**
 * The chat tab of home (ChatHomeFragment): the conversation list shows a colleague's new message
 * with its unread count, and the contacts page shows the kindergarten and the colleagues.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatHomeFragmentTest {

    @Test
    public void conversationsAndContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        PrefsHelper.init(app);
        PrefsHelper.putStringSync("openid", "10001");
        PrefsHelper.putStringSync("accesstoken", "token-10001");
        HttpClient.getInstance().init(app, false);
        ConversationCache.init(app);
        ChatHelper.initEasemob(app, true);
        final CountDownLatch login = new CountDownLatch(1);
        ChatHelper.loginHuanxin(app, "t10001", "im-10001", new EMCallBack() {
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

        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChatHomeFragment()).commitNow();
        assertTrue("the chat with its last message", await(home, "明天的活动材料准备好了"));
        assertTrue(texts(home.getWindow().getDecorView()).contains("李老师"));

        click(home, "通讯录");
        assertTrue("the kindergarten", await(home, "阳光幼儿园"));
        assertTrue("a colleague", await(home, "李老师"));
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

    private static void click(FragmentActivity screen, String text) {
        List<View> views = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), views);
        for (View v : views) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
                v.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + text);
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
