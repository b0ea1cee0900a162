/*
 * Exercises the group settings screen through real navigation. Each test logs in through the
 * chatting test's helper, opens group g20001's chat, taps the title bar's right button and opens
 * the started settings activity. It then waits for the member count text, which marks the group's
 * data as loaded. Renaming goes through the name dialog and is confirmed both on screen and by
 * asking the server. Removal and owner transfer open further screens, whose shown texts or row
 * layout are checked. Waits allow up to 30 seconds because data arrives from the backend
 * asynchronously.
 */
package com.ralvodor.module.chatting.groupchatsetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.chat.ImPeer;
import com.ralvodor.module.chatting.ChattingTeacherActivityTest;
import com.ralvodor.module.chatting.R;
import com.ralvodor.teacher.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Manage a group chat: the group chat's title button opens its settings, which show the
 * group; renaming it there reaches the server and the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupChatSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts logged in.
        ChattingTeacherActivityTest.logIn();
    }

    /**
     * Assumes the id names a TextView; a missing view makes this throw a NullPointerException.
     */
    private static String text(Activity activity, int id) throws Exception {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitFor(Activity activity, int id, String expected) throws Exception {
        // The wait's result is ignored, and the assertEquals afterwards reports the actual text if
        // the 30000 ms ran out.
        Screens.waitFor(() -> expected.equals(text(activity, id)), 30000);
        assertEquals(expected, text(activity, id));
    }

    @Test
    public void renameTheGroupFromTheChat() throws Exception {
        Activity chat = ChattingTeacherActivityTest.openChat("com.ralvodor.teacher.chatting.group", "g20001");
        chat.findViewById(R.id.right_btn).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        // The same intent is then used to build the settings screen, so that screen receives
        // whatever extras the chat put on it.
        assertEquals(GroupChatSettingActivity.class.getName(), next.getComponent().getClassName());

        Activity settings = Robolectric.buildActivity(GroupChatSettingActivity.class, next).setup().get();
        // "(3)" is the seeded group's member count. Once it shows, the name label is read without
        // waiting.
        waitFor(settings, R.id.tv_member_list, "全部群成员(3)");
        assertEquals("群聊名称  大一班老师群", text(settings, R.id.tv_group_name));

        settings.findViewById(R.id.tv_group_name).performClick();
        // Assumes the latest dialog is the rename prompt and that its custom view is the EditText
        // itself.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("大一班家长群");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The new name reaches the label only after the server replies, so the test waits rather
        // than reading at once.
        waitFor(settings, R.id.tv_group_name, "群聊名称  大一班家长群");
        // Reads the group back from the server as openid 10001, so the name check does not rely on
        // what the screen shows.
        JSONObject info = ((JSONObject) ImPeer.call("/bm_chat_group_info", "groupid", "g20001", "openid", "10001")).getJSONObject("info");
        assertEquals("大一班家长群", info.getString("name"));
    }

    /**
     * Shared path for tests that need only the loaded settings screen. The returned activity
     * already shows three members.
     */
    private static Activity openSettings() throws Exception {
        Activity chat = ChattingTeacherActivityTest.openChat("com.ralvodor.teacher.chatting.group", "g20001");
        chat.findViewById(R.id.right_btn).performClick();
        Activity settings = Screens.open(shadowOf(chat).getNextStartedActivity());
        waitFor(settings, R.id.tv_member_list, "全部群成员(3)");
        return settings;
    }

    /** The cell of the member grid for an add or remove type. */
    private static View cell(View view, int type) {
        // Cells are recognised by their ViewBean tag's type. The search is depth-first, so the
        // first match in child order wins, and null means no such cell is rendered yet.
        if (view.getTag() instanceof GroupChatSettingAdapter.ViewBean && ((GroupChatSettingAdapter.ViewBean) view.getTag()).type == type) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cell(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The owner's remove cell opens the picker on the group's members (himself left out); a parent
     * the owner added (from another device) shows by name.
     */
    @Test
    public void removeMembersPicksFromTheGroup() throws Exception {
        // p5002 is added directly on the server as the owner. The finally block kicks it out
        // again, so later tests still see three members.
        ImPeer.call("/bm_chat_group_add", "groupid", "g20001", "openid", "10001", "imids", "p5002");
        try {
            Activity chat = ChattingTeacherActivityTest.openChat("com.ralvodor.teacher.chatting.group", "g20001");
            chat.findViewById(R.id.right_btn).performClick();
            Activity settings = Screens.open(shadowOf(chat).getNextStartedActivity());
            // Four members: the three seeded ones plus p5002.
            waitFor(settings, R.id.tv_member_list, "全部群成员(4)");
            // The remove cell may render after the count text, so it gets its own wait.
            assertTrue(Screens.waitFor(() -> cell(settings.getWindow().getDecorView(), GroupChatSettingAdapter.ViewBean.TYPE_REMOVE) != null, 30000));
            cell(settings.getWindow().getDecorView(), GroupChatSettingAdapter.ViewBean.TYPE_REMOVE).performClick();
            Intent next = Screens.nextStarted(settings, 30000);
            String shown = Screens.texts(Screens.open(next).getWindow().getDecorView());
            assertTrue(shown, shown.contains("李老师") && shown.contains("张老师") && shown.contains("小红爸爸"));
            // The picker must leave out the owner's own name and a class list entry. It must also
            // show p5002 by name, never by bare id.
            assertFalse(shown, shown.contains("王老师") || shown.contains("班级列表") || shown.contains("p5002"));
        } finally {
            ImPeer.call("/bm_chat_group_kickout", "groupid", "g20001", "openid", "10001", "imids", "p5002");
        }
    }

    /** The transfer screen lists the other members in rows a finger can tap. */
    @Test
    public void transferOwnerRowsCanBeTapped() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.tv_transfer_owner).performClick();
        Activity transfer = Screens.open(shadowOf(settings).getNextStartedActivity());
        View root = transfer.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.find(root, "李老师") != null, 30000));
        // Measuring and laying out at an exact 720×1280 gives the row a real height to check.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        View row = (View) Screens.find(root, "李老师").getParent();
        assertEquals(R.id.rel_item, row.getId());
        // 48 dp converted to pixels with the screen density, the minimum height a tappable row
        // must reach.
        assertTrue(row.getHeight() >= 48 * transfer.getResources().getDisplayMetrics().density);
    }
}
