package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralvodor.constants.AppConstants;
import com.ralvodor.chat.ImPeer;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.module.chatting.ChattingTeacherActivityTest;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import static com.ralvodor.teacher.activity.ClassChatDetailActivityTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Content from an H5 page is to go to a parent: the teacher picks "parents", the class (the
 * only kindergarten opens by itself) and the parent; the chat with that parent opens with the
 * content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatHomeContactAtyTest {

    @Before
    public void setUp() throws Exception {
        new UserSettingActTest().setUp();
    }

    /** Taps the row that shows text; the intent of the screen it starts. */
    static Intent tap(Activity screen, String text) throws Exception {
        press(screen, text);
        return started(screen);
    }

    /** Taps the row that shows text. */
    static void press(Activity screen, String text) throws Exception {
        View view = waitForText(screen, text);
        while (!view.hasOnClickListeners()) {
            // a row's tap area is its rel_list_item (members) or rel_item (topics)
            View row = (View) view.getParent();
            View area = row.findViewById(R.id.rel_list_item) != null ? row.findViewById(R.id.rel_list_item) : row.findViewById(R.id.rel_item);
            view = area != null ? area : (View) view.getParent();
        }
        Screens.idle(600); // past ActivityLauncher's 500 ms guard, which reads the real clock
        view.performClick();
    }

    private static Intent started(Activity screen) throws Exception {
        Intent next = Screens.nextStarted(screen, 30000);
        assertNotNull("nothing opened from " + screen, next);
        return next;
    }

    @Test
    public void sendsH5ContentToAParentOfAClass() throws Exception {
        HashMap<String, String> content = new HashMap<>();
        content.put("title", "秋游通知");
        content.put("url", "http://127.0.0.1:18080/h5/notice");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatHomeContactAty.class)
                .putExtra(AppConstants.MAP_PARAMS_KEY, content);
        Activity contacts = Robolectric.buildActivity(ChatHomeContactAty.class, intent).setup().get();

        Activity kindergartens = Screens.open(tap(contacts, contacts.getString(R.string.select_parent)));
        Activity classes = Screens.open(tap(kindergartens, "阳光幼儿园"));
        Activity members = Screens.open(tap(classes, "大一班"));
        Intent chat = tap(members, "小明妈妈");
        assertEquals(content, chat.getSerializableExtra(AppConstants.MAP_PARAMS_KEY));
        assertEquals("5001", chat.getStringExtra(AppConstants.TARGET_ID_KEY));
    }

    /** From a web page: its content goes to a teacher picked through "teachers"; his chat opens and sends it. */
    @Test
    public void forwardsAPagesContentToATeacher() throws Exception {
        VersionRouter.setVersion4User(true, true);
        Intent page = new Intent(RuntimeEnvironment.getApplication(), com.ralvodor.teacher.activity.webview.WebviewAct.class)
                .putExtra("weburl", "http://h5.appserver.example/notice").putExtra("encoded", false).putExtra("title", "通知");
        com.ralvodor.teacher.activity.webview.WebviewAct web = Robolectric.buildActivity(com.ralvodor.teacher.activity.webview.WebviewAct.class, page).setup().get();
        web.forwardContent("{\"content\":\"明天秋游，请带水壶\"}");
        Activity contacts = Screens.open(started(web));

        Activity kindergartens = Screens.open(tap(contacts, contacts.getString(R.string.select_teacher)));
        waitForText(Screens.open(tap(kindergartens, "彩虹幼儿园")), "王老师"); // 彩虹幼儿园, where she teaches 小一班, lists her
        Activity teachers = Screens.open(tap(kindergartens, "阳光幼儿园"));
        Screens.pastTapGuard(); // the page launched the contacts
        Intent chat = tap(teachers, "李老师");
        assertEquals("com.ralvodor.module.chatting.ChattingTeacherActivity", Screens.target(chat));
        ChattingTeacherActivityTest.logIn();
        ImPeer li = new ImPeer("t10002", "im10002");
        li.sync();
        Screens.open(chat);
        assertEquals("明天秋游，请带水壶", ChattingTeacherActivityTest.awaitMessage(li).getJSONObject("body").getString("text"));
    }

    /** A link shared to a parent goes out at once as a link card whose link is the shared page. */
    @Test
    public void sharesALinkCardToAParent() throws Exception {
        HashMap<String, String> link = new HashMap<>();
        link.put("title", "秋游通知");
        link.put("content", "周五上午去植物园");
        link.put("image", "http://127.0.0.1:18080/img/banner_1.jpg");
        link.put("url", "http://127.0.0.1:18080/h5/notice");
        Activity contacts = Robolectric.buildActivity(ChatHomeContactAty.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatHomeContactAty.class).putExtra(AppConstants.MAP_PARAMS_KEY, link)).setup().get();
        Activity kindergartens = Screens.open(tap(contacts, contacts.getString(R.string.select_parent)));
        Activity classes = Screens.open(tap(kindergartens, "阳光幼儿园"));
        Activity members = Screens.open(tap(classes, "大一班"));
        ChattingTeacherActivityTest.logIn();
        press(members, "小明妈妈");
        // the card as it went out to her (the sender's copy of the message)
        com.easemob.chat.EMConversation sent = com.easemob.chat.EMChatManager.getInstance().getConversation("p5001");
        org.junit.Assert.assertTrue(Screens.waitFor(() -> sent.getLastMessage() != null, 30000));
        org.json.JSONObject card = new org.json.JSONObject(sent.getLastMessage().getStringAttribute("ln", ""));
        assertEquals("http://127.0.0.1:18080/h5/notice", card.getString("url"));
        assertEquals("秋游通知", card.getString("title"));
        assertEquals("周五上午去植物园", card.getString("content"));
    }
}
