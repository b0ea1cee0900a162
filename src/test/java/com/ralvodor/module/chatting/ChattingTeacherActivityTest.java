package com.ralvodor.module.chatting;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.chat.HXChatEventListener;
import com.ralvodor.chat.ImPeer;
import com.ralvodor.helper.AppState;
import com.ralvodor.helper.CustomerServiceManager;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.chatting.semantic.SemanticMatcher;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19 chat one-to-one and in a group on the chat screen: text typed and sent there reaches the
 * other account, and what the other account sends shows in the screen's list. J20: the smart
 * replies offered while typing. J19 message actions: copy, revoke and delete from the long-press
 * menu, and the chat with the customer service.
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
        return awaitMessage(peer, "TXT");
    }

    private static JSONObject awaitMessage(ImPeer peer, String type) throws Exception {
        for (int i = 0; i < 50; i++) {
            JSONArray events = peer.sync();
            for (int j = 0; j < events.length(); j++) {
                if ("message".equals(events.getJSONObject(j).getString("kind"))
                        && type.equals(events.getJSONObject(j).getJSONObject("message").optString("type", "TXT"))) {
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
        return find(view, text) != null;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Long-presses the message that shows text and picks an entry of the menu that pops up. */
    private static void pick(Activity chat, String text, String entry) throws Exception {
        assertTrue(listShows(chat, text));
        find(chat.findViewById(R.id.listview), text).performLongClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        find(menu, entry).performClick();
        ShadowLooper.idleMainLooper();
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

    @Test
    public void copyRevokeDeleteAndCustomerService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImPeer li = new ImPeer("t10002", "im10002");
        li.sync();
        Activity chat = openChat("com.ralvodor.teacher.chatting.single", "t10002");
        send(chat, "下午三点开会");
        String meetingId = awaitMessage(li).getString("msgId");
        send(chat, "地点在二楼");
        String placeId = awaitMessage(li).getString("msgId");

        pick(chat, "下午三点开会", "复制");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("下午三点开会", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the revoke shows in my chat and reaches the other account, naming the message
        pick(chat, "下午三点开会", "撤回");
        assertTrue(listShows(chat, "我撤回了一条消息"));
        JSONObject recall = awaitMessage(li, "CMD");
        assertEquals("recall_message_action", recall.getJSONObject("body").getString("action"));
        assertEquals(meetingId, recall.getJSONObject("attrs").getString("msgId"));

        pick(chat, "地点在二楼", "删除");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dialog, "确定").performClick();
        ShadowLooper.idleMainLooper();
        assertNull(find(chat.findViewById(R.id.listview), "地点在二楼"));
        assertNull(EMChatManager.getInstance().getConversation("t10002").getMessage(placeId));

        // the customer service (the "mine" tab's entry): my question reaches its desk naming my
        // dedicated agent, and the answering agent's name becomes the title
        PrefsHelper.putStringSync("accesstoken", "token-10001");
        ImPeer desk = new ImPeer("kefu", "kefu-im");
        desk.sync();
        CustomerServiceManager.getInstance().openCustomerService(chat, CustomerServiceManager.CUSTOMER_IMID);
        Intent open = shadowOf(chat).getNextStartedActivity();
        Activity service = Robolectric.buildActivity(ChattingTeacherActivity.class, open).setup().get();
        assertTrue(contains(service.findViewById(R.id.title_bar_center_text), "在线客服"));
        send(service, "怎么给家长发通知？");
        JSONObject question = awaitMessage(desk);
        assertEquals("怎么给家长发通知？", question.getJSONObject("body").getString("text"));
        assertEquals("1949", question.getJSONObject("attrs").getJSONObject("weichat").getString("agentUsername"));
        desk.nick = "客服小美";
        desk.sendText("t10001", "Chat", "在通知页点右上角的加号");
        assertTrue(listShows(service, "在通知页点右上角的加号"));
        assertTrue(contains(service.findViewById(R.id.title_bar_center_text), "客服小美"));
    }
}
