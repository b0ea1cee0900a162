package com.ralvodor.module.chatting;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.chat.HXChatEventListener;
import com.ralvodor.chat.ImPeer;
import com.ralvodor.helper.AppState;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.chatting.semantic.SemanticMatcher;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.activity.ChattingForwardAty;
import com.ralvodor.util.ActivityNavigator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19 chat one-to-one and in a group on the chat screen: text typed and sent there reaches the
 * other account, and what the other account sends shows in the screen's list. J20: the smart
 * replies offered while typing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChattingTeacherActivityTest {

    @Before
    public void setUp() throws Exception {
        logIn();
    }

    /** The seed teacher logged in to the IM server, with the home frame's listener on. */
    public static void logIn() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        PrefsHelper.putStringSync("openid", "openid-10001");
        // As MyApplication does: "com.ralvodor.app.x" actions resolve to this app's package.
        ActivityNavigator.setPackageOverride("com.ralvodor.teacher");
        HttpClient.getInstance().init(app, false);
        HttpClient.getInstance().addParam("openid", "openid-10001");
        EMChat.getInstance().init(app);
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
        // The home frame's listener, which turns the SDK's events into ChatNewMessageEvent.
        EMChatManager.getInstance().registerEventListener(new HXChatEventListener(app));
    }

    public static Activity openChat(String action, String userId) {
        Intent intent = new Intent(action).setClassName(RuntimeEnvironment.getApplication(), ChattingTeacherActivity.class.getName())
                .putExtra("userId", userId);
        return Robolectric.buildActivity(ChattingTeacherActivity.class, intent).setup().get();
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_content)).setText(text);
        chat.findViewById(R.id.tv_send).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static JSONObject awaitMessage(ImPeer peer) throws Exception {
        for (int i = 0; i < 50; i++) {
            JSONArray events = peer.sync();
            for (int j = 0; j < events.length(); j++) {
                if ("message".equals(events.getJSONObject(j).getString("kind"))) {
                    return events.getJSONObject(j).getJSONObject("message");
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message for " + peer.account);
    }

    /** True when some text view of the chat list shows text. */
    private static boolean listShows(Activity chat, String text) throws Exception {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.listview);
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            if (contains(list, text)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text view of a view tree that shows text, or null. */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void oneToOne() throws Exception {
        ImPeer li = new ImPeer("t10002", "im10002");
        li.sync();
        Activity chat = openChat("com.ralvodor.teacher.chatting.single", "t10002");

        send(chat, "明天开家长会");
        JSONObject got = awaitMessage(li);
        assertEquals("t10001", got.getString("from"));
        assertEquals("明天开家长会", got.getJSONObject("body").getString("text"));
        assertTrue(listShows(chat, "明天开家长会"));

        li.sendText("t10001", "Chat", "好的，收到");
        assertTrue(listShows(chat, "好的，收到"));
    }

    /** J20: typed text with known keywords calls up the matching answers; a tap puts one in the field to send. */
    @Test
    public void smartReplyWhileTyping() throws Exception {
        // What the home frame does: the restart reply turns intelligent chat on, the keywords are prefetched.
        AppState.intelliChat = true;
        new SemanticMatcher().loadKeywords();
        ImPeer li = new ImPeer("t10002", "im10002");
        li.sync();
        Activity chat = openChat("com.ralvodor.teacher.chatting.single", "t10002");

        EditText input = (EditText) chat.findViewById(R.id.et_content);
        ViewGroup answers = (ViewGroup) chat.findViewById(R.id.layout_intelligent);
        // Typed again every second: matching waits for the keywords, which arrive in their own time.
        for (int i = 0; i < 100 && answers.getChildCount() == 0; i++) {
            if (i % 10 == 0) {
                input.setText(i % 20 == 0 ? "孩子发烧了怎么办" : "孩子发烧了怎么办？");
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        TextView first = (TextView) answers.getChildAt(0);
        assertEquals("孩子发烧请先量体温，超过38.5℃请及时就医，并告诉班主任。", first.getText().toString());

        first.performClick();
        chat.findViewById(R.id.tv_send).performClick();
        assertEquals("孩子发烧请先量体温，超过38.5℃请及时就医，并告诉班主任。", awaitMessage(li).getJSONObject("body").getString("text"));
    }

    @Test
    public void inAGroup() throws Exception {
        ImPeer li = new ImPeer("t10002", "im10002");
        ImPeer zhang = new ImPeer("t10003", "im10003");
        li.sync();
        zhang.sync();
        Activity chat = openChat("com.ralvodor.teacher.chatting.group", "g20001");

        send(chat, "请大家交一下周报");
        assertEquals("请大家交一下周报", awaitMessage(li).getJSONObject("body").getString("text"));
        assertEquals("g20001", awaitMessage(zhang).getString("to"));

        zhang.sendText("g20001", "GroupChat", "已交");
        assertTrue(listShows(chat, "已交"));
    }

    /**
     * J50: a message of the chat is forwarded, from its long-press menu, to a recent chat; once the
     * user confirms, it arrives in that conversation.
     */
    @Test
    public void forwardToARecentChat() throws Exception {
        // The user's openid and token as the login stores them (the contacts table is per openid).
        PrefsHelper.putStringSync("openid", "10001");
        PrefsHelper.putStringSync("accesstoken", "token-10001");
        ImPeer zhang = new ImPeer("t10003", "im10003");
        zhang.nick = "张老师";
        zhang.sendText("t10001", "Chat", "下午见");
        ImPeer li = new ImPeer("t10002", "im10002");
        li.sendText("t10001", "Chat", "周五带水彩笔");
        Activity chat = openChat("com.ralvodor.teacher.chatting.single", "t10002");
        assertTrue(listShows(chat, "周五带水彩笔"));
        zhang.sync();

        View message = find(chat.findViewById(R.id.listview), "周五带水彩笔");
        message.performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(menu.getContentView(), "转发").performClick();
        Intent toForward = shadowOf(chat).getNextStartedActivity();
        ChattingForwardAty forward = (ChattingForwardAty) Screens.open(toForward);

        assertTrue(Screens.waitFor(() -> find(forward.getWindow().getDecorView(), "张老师") != null, 30000));
        ((View) find(forward.getWindow().getDecorView(), "张老师").getParent()).performClick();
        Intent toConfirm = shadowOf(forward).getNextStartedActivity();
        Activity confirm = Screens.open(toConfirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(forward).receiveResult(toConfirm, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertTrue(forward.isFinishing());
        shadowOf(chat).receiveResult(toForward, shadowOf(forward).getResultCode(), shadowOf(forward).getResultIntent());

        JSONObject got = awaitMessage(zhang);
        assertEquals("t10001", got.getString("from"));
        assertEquals("周五带水彩笔", got.getJSONObject("body").getString("text"));
    }
}
