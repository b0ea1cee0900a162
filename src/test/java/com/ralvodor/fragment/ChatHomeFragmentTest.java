package com.ralvodor.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.chat.ImPeer;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.module.chatting.groupchatlist.GroupChatListActivity;
import com.ralvodor.module.contact.contacts.ContactsActivity;
import com.ralvodor.module.contact.kindergartenmanagement.KindergartenManagementActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The chat tab of home (ClassGuideFragmentAty after the login, tab 2: ChatHomeFragment): the
 * conversation list shows a colleague's new message with its unread count, and the contacts page
 * shows the kindergarten and the colleagues, and opens the kindergarten's admin hub and my
 * group chats; home's contacts icon opens a class's address book. A later chat login does not
 * reload the list once per earlier visit of the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHomeFragmentTest {

    @Test
    public void conversationsAndContacts() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        ImPeer li = new ImPeer("t10002", "im10002");
        li.nick = "李老师";
        li.sendText("t10001", "Chat", "明天的活动材料准备好了");

        // the login screen logs in the account and the IM, then home opens; the chat tab
        FragmentActivity home = (FragmentActivity) Screens.logIn();
        assertTrue(Screens.waitFor(() -> EMChatManager.getInstance().isConnected(), 30000));
        home.findViewById(R.id.rel_tab3).performClick();
        assertTrue("the chat with its last message", await(home, "明天的活动材料准备好了"));
        assertTrue(Screens.texts(home.getWindow().getDecorView()).contains("李老师"));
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
        Intent chat = Screens.nextStarted(home, 30000);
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

        click(chatTab, "管理"); // the managed kindergarten's admin hub
        assertEquals(KindergartenManagementActivity.class.getName(), Screens.target(Screens.nextStarted(home, 30000)));
        Screens.idle(600); // the app's double-tap window

        click(chatTab, "群聊");
        assertEquals(GroupChatListActivity.class.getName(), Screens.target(Screens.nextStarted(home, 30000)));
        Screens.idle(600);

        // home's contacts icon: the class picker, then that class's address book
        home.findViewById(R.id.iv_contact).performClick();
        FragmentActivity classes = (FragmentActivity) Screens.open(Screens.nextStarted(home, 30000));
        Screens.idle(600);
        click(classes.getWindow().getDecorView(), "大一班");
        assertEquals(ContactsActivity.class.getName(), Screens.target(Screens.nextStarted(classes, 30000)));

        // back and forth between home and chat, each return reloading the conversation list; a
        // later chat login (as the welcome screen does) then does not reload it once per return
        for (int i = 0; i < 3; i++) {
            Screens.pastTapGuard();
            home.findViewById(R.id.rel_tab1).performClick();
            Screens.pastTapGuard();
            home.findViewById(R.id.rel_tab3).performClick();
        }
        Screens.idle(3000);
        int[] reloads = {0};
        ((RecyclerView) chatTab.findViewById(R.id.listview1)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        reloads[0]++;
                    }
                });
        ChatHelper.loginHuanxin(home, "t10001", "im10001");
        assertFalse("the list reloads once per earlier return", Screens.waitFor(() -> reloads[0] > 1, 5000));
    }

    public static boolean await(FragmentActivity screen, String text) throws Exception {
        return Screens.waitFor(() -> Screens.texts(screen.getWindow().getDecorView()).contains(text), 30000);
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

    public static void click(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) { // the row that holds the text
            v = (View) v.getParent();
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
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
