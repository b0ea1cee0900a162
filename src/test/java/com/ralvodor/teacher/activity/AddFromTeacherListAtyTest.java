package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.ralvodor.teacher.activity.ClassChatDetailActivityTest.findText;
import static com.ralvodor.teacher.activity.ClassChatDetailActivityTest.waitForText;
import static com.ralvodor.teacher.activity.UserSettingActTest.waitUntilFinishing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J40: a manager lists the kindergarten's teachers and deletes one. J41: they invite a teacher by
 * phone and name; the invited teacher is in the list from then on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AddFromTeacherListAtyTest {

    @Before
    public void setUp() throws Exception {
        new UserSettingActTest().setUp();
    }

    private static AddFromTeacherListAty openList() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFromTeacherListAty.class)
                .putExtra("kindergartenid", "2001").putExtra("is_manager", "1");
        AddFromTeacherListAty list = Robolectric.buildActivity(AddFromTeacherListAty.class, intent).setup().get();
        waitForText(list, "王老师");
        return list;
    }

    private static Activity next(Activity from) throws Exception {
        return Screens.open(shadowOf(from).getNextStartedActivity());
    }

    /** The "manage" button's menu item with that text. */
    private static void manage(AddFromTeacherListAty list, int item) {
        list.findViewById(R.id.btn_commit).performClick();
        ShadowLooper.idleMainLooper();
        View text = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(item));
        ((View) text.getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deletesATeacher() throws Exception {
        AddFromTeacherListAty list = openList();
        waitForText(list, "李老师");
        manage(list, R.string.addteacher_menu_delete);
        ShadowLooper.idleMainLooper();
        View row = (View) findText(list.getWindow().getDecorView(), "李老师").getParent();
        row.findViewById(R.id.text_delete).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        Screens.waitFor(() -> findText(list.getWindow().getDecorView(), "李老师") == null, 5000);
        assertNull(findText(list.getWindow().getDecorView(), "李老师"));
    }

    @Test
    public void invitesATeacherByPhone() throws Exception {
        AddFromTeacherListAty list = openList();
        manage(list, R.string.addteacher_menu_add);
        Activity add = next(list);
        add.findViewById(R.id.add_contact_by_phone).performClick();
        InviteTeacherByPhoneActivity invite = (InviteTeacherByPhoneActivity) next(add);
        invite.findViewById(R.id.edit_teacher_nick).performClick();
        Intent toNick = shadowOf(invite).peekNextStartedActivity();
        Activity nick = next(invite);
        ((EditText) nick.findViewById(R.id.edit_content)).setText("赵老师");
        nick.findViewById(R.id.right_btn).performClick();
        shadowOf(invite).receiveResult(toNick, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());

        ((EditText) invite.findViewById(R.id.rel_content).findViewById(R.id.edit_content)).setText("13800000009");
        invite.findViewById(R.id.right_btn).performClick();
        waitUntilFinishing(invite);
        assertEquals(999, shadowOf(invite).getResultCode());

        waitForText(openList(), "赵老师");
    }
}
