package com.ralvodor.module.chatting.groupchatsetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * J23 manage a group chat: the group chat's title button opens its settings, which show the
 * group; renaming it there reaches the server and the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupChatSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        ChattingTeacherActivityTest.logIn();
    }

    private static String text(Activity activity, int id) throws Exception {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitFor(Activity activity, int id, String expected) throws Exception {
        Screens.waitFor(() -> expected.equals(text(activity, id)), 5000);
        assertEquals(expected, text(activity, id));
    }

    @Test
    public void renameTheGroupFromTheChat() throws Exception {
        Activity chat = ChattingTeacherActivityTest.openChat("com.ralvodor.teacher.chatting.group", "g20001");
        chat.findViewById(R.id.right_btn).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupChatSettingActivity.class.getName(), next.getComponent().getClassName());

        Activity settings = Robolectric.buildActivity(GroupChatSettingActivity.class, next).setup().get();
        waitFor(settings, R.id.tv_group_name, "群聊名称  大一班老师群");
        assertEquals("全部群成员(3)", text(settings, R.id.tv_member_list));

        settings.findViewById(R.id.tv_group_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("大一班家长群");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(settings, R.id.tv_group_name, "群聊名称  大一班家长群");
        JSONObject info = ((JSONObject) ImPeer.call("/bm_chat_group_info", "groupid", "g20001", "openid", "10001")).getJSONObject("info");
        assertEquals("大一班家长群", info.getString("name"));
    }
}
