package com.ralvodor.module.chatting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.GridView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.Image;
import com.ralvodor.chat.HXChatEventListener;
import com.ralvodor.chat.ImPeer;
import com.ralvodor.helper.AppState;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.CustomerServiceManager;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.chatting.semantic.SemanticMatcher;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.activity.MyApplication;
import com.ralvodor.teacher.activity.ChattingForwardAty;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.util.AppLinkOptions;
import com.ralvodor.util.ProtocolRouter;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.prefs.PrefsHelper;

import static com.ralvodor.teacher.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat one-to-one and in a group on the chat screen: text typed and sent there reaches the
 * other account, and what the other account sends shows in the screen's list; so do an emoji, a
 * voice message, a photo and a link card sent from the screen (and a card received), each card a
 * bubble that opens its link. The smart replies offered while typing. Message actions:
 * copy, revoke and delete from the long-press menu, and the chat with the customer service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChattingTeacherActivityTest {

    @Before
    public void setUp() throws Exception {
        // Glide's tag id is set as in the app, by MyApplication before any image loads
        Class.forName(MyApplication.class.getName());
        Screens.pastTapGuard(); // the test before's launches
        logIn();
    }

    /** The seed teacher logged in to the IM server, with the home frame's listener on. */
    public static void logIn() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        PrefsHelper.putStringSync("openid", "10001");
        // As MyApplication does: "com.ralvodor.app.x" actions resolve to this app's package.
        ActivityNavigator.setPackageOverride("com.ralvodor.teacher");
        HttpClient.getInstance().init(app, false);
        HttpClient.getInstance().addParam("openid", "10001");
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

    public static JSONObject awaitMessage(ImPeer peer) throws Exception {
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

    private static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        return root;
    }

    /** The user taps the item showing text (its nearest clickable view). */
    private static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean listShowsView(Activity chat, int id) throws Exception {
        return listHas(chat, list -> list.findViewById(id) != null);
    }

    /** True when some text view of the chat list shows text. */
    private static boolean listShows(Activity chat, String text) throws Exception {
        return listHas(chat, list -> contains(list, text));
    }

    /** Lays the chat list out until the check holds (5 s at most). */
    private static boolean listHas(Activity chat, java.util.function.Predicate<View> check) throws Exception {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.listview);
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            if (check.test(list)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private static boolean contains(View view, String text) {
        return find(view, text) != null;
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

        // usable by hand: the list takes most of the screen, the typed text's send button a finger's size
        ((EditText) chat.findViewById(R.id.et_content)).setText("明天开家长会");
        layout(chat);
        assertTrue(chat.findViewById(R.id.listview).getHeight() > 960);
        assertTrue(chat.findViewById(R.id.tv_send).getHeight() >= 30 * chat.getResources().getDisplayMetrics().density);
        send(chat, "明天开家长会");
        JSONObject got = awaitMessage(li);
        assertEquals("t10001", got.getString("from"));
        assertEquals("明天开家长会", got.getJSONObject("body").getString("text"));
        assertTrue(listShows(chat, "明天开家长会"));

        li.sendText("t10001", "Chat", "好的，收到");
        assertTrue(listShows(chat, "好的，收到"));
    }

    /** Typed text with known keywords calls up the matching answers; a tap puts one in the field to send. */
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

    /** Emoji: a face picked on the emoji panel is sent as its code and shows as a picture in the sender's row. */
    @Test
    public void emojiFromThePanel() throws Exception {
        ImPeer li = new ImPeer("t10002", "im10002");
        li.sync();
        Activity chat = openChat("com.ralvodor.teacher.chatting.single", "t10002");

        chat.findViewById(R.id.iv_expression).performClick();
        GridView faces = find(layout(chat).findViewById(R.id.lin_emotion), GridView.class);
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        chat.findViewById(R.id.tv_send).performClick();

        assertEquals("[微笑]", awaitMessage(li).getJSONObject("body").getString("text"));
        assertTrue(listShows(chat, "[微笑] "));
        TextView row = find(chat.findViewById(R.id.listview), "[微笑] ");
        assertEquals(1, ((Spanned) row.getText()).getSpans(0, 4, ImageSpan.class).length);
    }

    /** Image: the album item of the extra panel opens the picker; the picked photo goes to the group. */
    @Test
    public void imageFromTheAlbum() throws Exception {
        ImPeer li = new ImPeer("t10002", "im10002");
        li.sync();
        final Activity chat = openChat("com.ralvodor.teacher.chatting.group", "g20001");
        // The group's settings have loaded (its kindergarten shows under the name).
        assertTrue(Screens.waitFor(() -> Screens.texts(chat.getWindow().getDecorView()).contains("阳光幼儿园"), 30000));

        chat.findViewById(R.id.iv_add_extra).performClick();
        tap(layout(chat).findViewById(R.id.lin_emotion), "相册");
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        Activity bridge = Screens.open(new Intent(pick.intent));
        File photo = new File(chat.getFilesDir(), "class-photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(new Image(photo.getPath()));
        shadowOf(bridge).receiveResult(shadowOf(bridge).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selectImages", picked));
        shadowOf(chat).receiveResult(pick.intent, shadowOf(bridge).getResultCode(), shadowOf(bridge).getResultIntent());

        JSONObject got = awaitMessage(li, "IMAGE");
        assertEquals("class-photo.png", got.getJSONObject("body").getString("name"));
        assertEquals("g20001", got.getString("to"));
        assertTrue(listShowsView(chat, R.id.iv_show_picture));
        // A long press on the picture opens the message menu.
        chat.findViewById(R.id.listview).findViewById(R.id.iv_show_picture).performLongClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(Screens.texts(menu).contains("删除"));
    }

    /** Voice: held on the record button for two seconds, the recording is sent and shows its length. */
    @Test
    public void voiceHeldAndReleased() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImPeer li = new ImPeer("t10002", "im10002");
        li.sync();
        Activity chat = openChat("com.ralvodor.teacher.chatting.single", "t10002");

        chat.findViewById(R.id.iv_voice).performClick();
        View record = chat.findViewById(R.id.tv_record);
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));

        JSONObject got = awaitMessage(li, "VOICE");
        assertEquals(2, got.getJSONObject("body").getInt("length"));
        assertTrue(listShows(chat, "2\""));
        // the length shows inside the bubble the play tap and the long press go to, a finger's height
        View bubble = find(chat.findViewById(R.id.listview), "2\"");
        while (bubble.getId() != R.id.rel_content) {
            bubble = (View) bubble.getParent();
        }
        assertTrue(bubble.getHeight() >= 40 * chat.getResources().getDisplayMetrics().density);
        bubble.performLongClick();
        assertTrue(Screens.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).contains("删除"));
    }

    /** Card: a link in the chat opens its page; the answer the page sends back, confirmed, goes out as a link card. */
    @Test
    public void answerCardFromALinkedPage() throws Exception {
        // As MyApplication does: links open through the app's router.
        ProtocolRouter.setRouterFactory(new AppLinkOptions());
        ImPeer li = new ImPeer("t10002", "im10002");
        li.sync();
        Activity chat = openChat("com.ralvodor.teacher.chatting.single", "t10002");
        final String url = "http://h5.appserver.example/answer/7";
        li.sendText("t10001", "Chat", url);
        assertTrue(listShows(chat, url));

        TextView link = find(chat.findViewById(R.id.listview), url);
        ((Spanned) link.getText()).getSpans(0, url.length(), ClickableSpan.class)[0].onClick(link);
        ShadowActivity.IntentForResult page = shadowOf(chat).getNextStartedActivityForResult();
        WebviewAct web = (WebviewAct) Screens.open(new Intent(page.intent));
        // The page's script hands its answer to the JS bridge.
        web.sendAnswer(new JSONObject().put("conversationID", "t10002").put("conversationType", 2)
                .put("title", "孩子发烧怎么办").put("content", "先量体温，超过38.5℃请及时就医").put("thumbnail", "").put("link", url).toString());
        shadowOf(chat).receiveResult(page.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();

        JSONObject attrs = awaitMessage(li).getJSONObject("attrs");
        assertEquals(14, attrs.getInt("type"));
        JSONObject card = new JSONObject(attrs.getString("ln"));
        assertEquals("孩子发烧怎么办", card.getString("title"));
        assertEquals(url, card.getString("url"));
        assertTrue(listShows(chat, "先量体温，超过38.5℃请及时就医"));
        // the card is a bubble a finger taps to open its link and long-presses for 转发/删除
        View mine = find(chat.findViewById(R.id.listview), "孩子发烧怎么办");
        while (mine.getId() != R.id.rel_content) {
            mine = (View) mine.getParent();
        }
        assertTrue(mine.getHeight() >= 40 * chat.getResources().getDisplayMetrics().density);
        Screens.pastTapGuard();
        mine.performClick();
        assertEquals(url, shadowOf(chat).getNextStartedActivity().getStringExtra("weburl"));
        mine.performLongClick();
        String menu = Screens.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertTrue(menu, menu.contains("转发") && menu.contains("删除"));

        // a card 李老师 shares shows its title and description, and opens its link on a tap
        String menuUrl = "http://h5.appserver.example/menu/3";
        JSONObject received = new JSONObject().put("msgId", "peer-card").put("to", "t10001").put("type", "TXT").put("chatType", "Chat")
                .put("body", new JSONObject().put("text", "[链接]本周食谱")).put("attrs", new JSONObject().put("hx_openid", "t10002")
                        .put("type", 14).put("ln", new JSONObject().put("url", menuUrl).put("title", "本周食谱").put("content", "周一：南瓜粥").toString()));
        ImPeer.call("/im/send", "username", "t10002", "message", received.toString());
        assertTrue(listShows(chat, "周一：南瓜粥"));
        View theirs = find(chat.findViewById(R.id.listview), "本周食谱");
        while (theirs.getId() != R.id.rel_content) {
            theirs = (View) theirs.getParent();
        }
        Screens.pastTapGuard();
        theirs.performClick();
        assertEquals(menuUrl, shadowOf(chat).getNextStartedActivity().getStringExtra("weburl"));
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

        // the customer service (the "mine" tab's entry): my question reaches its desk as a
        // visitor's, the answering agent's name becomes the title, and my next message names my
        // dedicated agent (asked for when the chat opens)
        // the saved login as the sign-in stores it (a numeric openid and a token): only a
        // logged-in user is given a dedicated agent
        PrefsHelper.putStringSync("openid", "10001");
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
        assertTrue(question.getJSONObject("attrs").getJSONObject("weichat").has("visitor"));
        desk.nick = "客服小美";
        desk.sendText("t10001", "Chat", "在通知页点右上角的加号");
        assertTrue(listShows(service, "在通知页点右上角的加号"));
        assertTrue(contains(service.findViewById(R.id.title_bar_center_text), "客服小美"));
        send(service, "好的，谢谢");
        assertEquals("1949", awaitMessage(desk).getJSONObject("attrs").getJSONObject("weichat").getString("agentUsername"));
    }

    /**
     * A message of the chat is forwarded, from its long-press menu, to a recent chat; once the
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
        zhang.sync();

        pick(chat, "周五带水彩笔", "转发");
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

    /**
     * Forwarding to a class contact: after the login the home frame keeps the restart reply's address
     * book; the forward screen lists its groups, and a colleague picked in the "老师" group gets
     * the forwarded message.
     */
    @Test
    @Config(application = MyApplication.class)
    public void forwardToAClassContact() throws Exception {
        Screens.grantAll();
        Screens.logIn();
        // the home frame's restart request has come back and its address book is kept
        assertTrue(Screens.waitFor(() -> !ChatHelper.getContactUsers().isEmpty(), 30000));
        ImPeer zhang = new ImPeer("t10003", "im10003");
        zhang.nick = "张老师";
        zhang.sendText("t10001", "Chat", "周三交观察记录");
        ImPeer li = new ImPeer("t10002", "im10002");
        li.sync();
        Activity chat = openChat("com.ralvodor.teacher.chatting.single", "t10003");

        pick(chat, "周三交观察记录", "转发");
        Intent toForward = shadowOf(chat).getNextStartedActivity();
        ChattingForwardAty forward = (ChattingForwardAty) Screens.open(toForward);
        assertTrue(Screens.waitFor(() -> find(forward.getWindow().getDecorView(), "非本班家长") != null, 30000));
        tap(forward.getWindow().getDecorView(), "老师");
        Intent toClass = shadowOf(forward).getNextStartedActivity();
        Activity classContacts = Screens.open(toClass);
        assertTrue(Screens.waitFor(() -> find(classContacts.getWindow().getDecorView(), "李老师") != null, 30000));
        tap(classContacts.getWindow().getDecorView(), "李老师");
        Intent toConfirm = shadowOf(classContacts).getNextStartedActivity();
        Activity confirm = Screens.open(toConfirm);
        AlertDialog ask = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> Screens.texts(d.getWindow().getDecorView()).contains("确定转发给李老师吗？")).findFirst().get();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(classContacts).receiveResult(toConfirm, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        shadowOf(forward).receiveResult(toClass, shadowOf(classContacts).getResultCode(), shadowOf(classContacts).getResultIntent());
        shadowOf(chat).receiveResult(toForward, shadowOf(forward).getResultCode(), shadowOf(forward).getResultIntent());

        JSONObject got = awaitMessage(li);
        assertEquals("t10001", got.getString("from"));
        assertEquals("周三交观察记录", got.getJSONObject("body").getString("text"));
    }

    /** A chat opened from the conversation list (its imid only) opens its details; a report there is taken. */
    @Test
    public void detailsReportTheChatPartner() throws Exception {
        PrefsHelper.putStringSync("accesstoken", "token-10001"); // logged in: the partner is kept in the user table
        Activity chat = openChat("com.ralvodor.teacher.chatting.single", "t10002");
        TextView title = (TextView) chat.findViewById(R.id.title_bar_center_text);
        assertTrue(Screens.waitFor(() -> "李老师".equals(title.getText().toString()), 30000));
        // Opened again, the partner stays one row of the user table (looked up by his IM id)
        openChat("com.ralvodor.teacher.chatting.single", "t10002");
        Screens.idle(1500);
        assertEquals(1, ChatHelper.getUserDb(chat).getAllUsers().stream().filter(u -> "t10002".equals(u.getHuanxinId())).count());
        chat.findViewById(R.id.right_btn).performClick();
        Activity more = Screens.open(Screens.nextStarted(chat, 30000));
        String shown = Screens.texts(more.getWindow().getDecorView());
        assertTrue(shown, shown.contains("查看资料") && shown.contains("加入黑名单"));

        tap(more.getWindow().getDecorView(), "举报");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), more.getString(com.ralvodor.teacher.R.string.usershow_jubao_2_tip));
        String success = more.getString(com.ralvodor.teacher.R.string.usershow_jubao_success);
        assertTrue(Screens.waitFor(() -> success.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 30000));
    }
}
