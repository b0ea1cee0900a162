/*
 * Drives the kindergarten's teacher list through its manage menu: deleting, inviting, and setting
 * roles and classes. Each next screen is built from the intent the previous one started. Built
 * activities do not pass results to each other, so a child's result code and intent go back to its
 * parent with receiveResult, using the intent peeked before the child was built. Opening the list
 * again afterwards checks that the backend kept each change.
 */
package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvodor.sharelibrary.view.CusRelativeLayout;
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
import org.robolectric.shadows.ShadowToast;


import static com.ralvodor.teacher.activity.ClassChatDetailActivityTest.findText;
import static com.ralvodor.teacher.activity.ClassChatDetailActivityTest.waitForText;
import static com.ralvodor.teacher.activity.UserSettingActTest.waitUntilFinishing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A manager lists the kindergarten's teachers and deletes one; from the grid's 老师 tile they
 * give a teacher two roles (one a custom identity) and a class, which the list shows when opened
 * again. They invite a teacher by phone, name and role; the invited teacher is in the list
 * from then on, with that role.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AddFromTeacherListAtyTest {

    /**
     * Class.forName runs MyApplication's static initialisers without creating it, so the tests can
     * keep the plain Application from the class config.
     */
    @Before
    public void setUp() throws Exception {
        // Glide's tag id is set as in the app, by MyApplication before any image loads
        Class.forName(MyApplication.class.getName());
        // Reuses the other test's preparation on a throwaway instance.
        new UserSettingActTest().setUp();
    }

    private static AddFromTeacherListAty openList() throws InterruptedException {
        // Both extras are strings; is_manager "1" gives the manage button, and waiting for 王老师
        // makes sure the list has loaded before the caller acts on it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFromTeacherListAty.class)
                .putExtra("kindergartenid", "2001").putExtra("is_manager", "1");
        AddFromTeacherListAty list = Robolectric.buildActivity(AddFromTeacherListAty.class, intent).setup().get();
        waitForText(list, "王老师");
        return list;
    }

    private static Activity next(Activity from) throws Exception {
        // Consumes the started intent without waiting, so it only works right after a tap that
        // starts a screen at once; with nothing started, the null intent fails in Screens.target.
        return Screens.open(shadowOf(from).getNextStartedActivity());
    }

    /** The "manage" button's menu item with that text. */
    private static void manage(AddFromTeacherListAty list, int item) {
        list.findViewById(R.id.btn_commit).performClick();
        ShadowLooper.idleMainLooper();
        // The item is a string resource id; its text is looked up in the latest dialog, and the
        // click listener sits on the text's parent, not on the text.
        View text = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(item));
        ((View) text.getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deletesATeacher() throws Exception {
        AddFromTeacherListAty list = openList();
        waitForText(list, "李老师");
        manage(list, R.string.addteacher_menu_delete);
        // Lets the list redraw in delete mode, so each row shows its delete control.
        ShadowLooper.idleMainLooper();
        // The name's parent is the row, so the delete control found here belongs to 李老师 and to no
        // other teacher.
        View row = (View) findText(list.getWindow().getDecorView(), "李老师").getParent();
        row.findViewById(R.id.text_delete).performClick();
        ShadowLooper.idleMainLooper();
        // Confirms the delete in the dialog that the row's delete control opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        Screens.waitFor(() -> findText(list.getWindow().getDecorView(), "李老师") == null, 30000);
        // The wait's result is ignored so that, on timeout, this assertion gives the failure.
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
        // Peeked, not consumed, so next can build the nickname screen while this intent is still
        // at hand for receiveResult.
        Intent toNick = shadowOf(invite).peekNextStartedActivity();
        Activity nick = next(invite);
        ((EditText) nick.findViewById(R.id.edit_content)).setText("赵老师");
        nick.findViewById(R.id.right_btn).performClick();
        // Delivers the nickname to the invite screen as its result from that screen.
        shadowOf(invite).receiveResult(toNick, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        invite.findViewById(R.id.edit_teacher_role).performClick();
        Intent toRoles = shadowOf(invite).peekNextStartedActivity();
        Activity roles = next(invite);
        Screens.find(roles.getWindow().getDecorView(), "保育员").performClick();
        roles.findViewById(R.id.right_btn).performClick();
        shadowOf(invite).receiveResult(toRoles, shadowOf(roles).getResultCode(), shadowOf(roles).getResultIntent());

        ((EditText) invite.findViewById(R.id.rel_content).findViewById(R.id.edit_content)).setText("13800000009");
        invite.findViewById(R.id.right_btn).performClick();
        waitUntilFinishing(invite);
        // The invite screen must finish with result code 999.
        assertEquals(999, shadowOf(invite).getResultCode());

        // the list shows the invited teacher; her row opens her card, which shows the role picked for her
        AddFromTeacherListAty again = openList();
        waitForText(again, "赵老师");
        // Without this wait the row tap falls within the app's 500 ms tap guard, which reads the
        // real clock, and the card would not open.
        Screens.pastTapGuard();
        tapRow(again, "赵老师");
        // The card opened from her row must show the role picked during the invite.
        waitForText(next(again), "保育员");
    }

    /** The kindergarten timeline's grid tile 老师 opens the teacher list, in management mode. */
    private static AddFromTeacherListAty openFromTile(Activity timeline) throws Exception {
        // The guard wait comes before the tap because the tile is reached right after other taps,
        // and nextStarted then waits up to 30 s for the list.
        View tile = ClassTimelineListActivityTest.gridTile(timeline, "老师");
        Screens.pastTapGuard();
        tile.performClick();
        AddFromTeacherListAty list = (AddFromTeacherListAty) Screens.open(Screens.nextStarted(timeline, 30000));
        waitForText(list, "王老师");
        return list;
    }

    /** The row of the teacher in the list, which a tap acts on in the list's mode. */
    private static Intent tapRow(AddFromTeacherListAty list, String nick) {
        ((View) findText(list.getWindow().getDecorView(), nick).getParent()).performClick();
        // Returns the started intent without consuming it, or null if the tap started nothing, so
        // the caller can build it with next and later pass it to receiveResult.
        return shadowOf(list).peekNextStartedActivity();
    }

    @Test
    @Config(application = MyApplication.class)
    public void setsATeachersRolesAndClassesFromTheGrid() throws Exception {
        Activity timeline = ClassTimelineListActivityTest.timelineFromHome(false);
        AddFromTeacherListAty list = openFromTile(timeline);

        manage(list, R.string.addteacher_menu_identify);
        Intent toRoles = tapRow(list, "王老师");
        Activity roles = next(list);
        Screens.find(roles.getWindow().getDecorView(), "副班老师").performClick();
        Screens.find(roles.getWindow().getDecorView(), roles.getString(R.string.use_identity)).performClick();
        Intent toIdentity = shadowOf(roles).peekNextStartedActivity();
        Activity identity = next(roles);
        ((EditText) identity.findViewById(R.id.edit_content)).setText("音乐老师");
        identity.findViewById(R.id.right_btn).performClick();
        // The identity result must reach the roles screen before its right button is pressed, so
        // the custom identity is part of the result the roles screen returns to the list.
        shadowOf(roles).receiveResult(toIdentity, shadowOf(identity).getResultCode(), shadowOf(identity).getResultIntent());
        roles.findViewById(R.id.right_btn).performClick();
        shadowOf(list).receiveResult(toRoles, shadowOf(roles).getResultCode(), shadowOf(roles).getResultIntent());

        list.findViewById(R.id.navi_left_cancel).performClick();
        manage(list, R.string.addteacher_setclass);
        Intent toClasses = tapRow(list, "王老师");
        Activity classes = next(list);
        ListView classList = (ListView) classes.findViewById(R.id.lvListView);
        // Clicks list position 1 with id 1 and no row view; the class there is the one later
        // expected as 中二班.
        classList.performItemClick(null, 1, 1);
        ((CusRelativeLayout) classes.findViewById(R.id.cus_layout)).rightMostButton.performClick();
        shadowOf(list).receiveResult(toClasses, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());

        // The toast confirms the class was saved, within 30 s.
        assertTrue(Screens.waitFor(() -> "设置成功！".equals(ShadowToast.getTextOfLatestToast()), 30000));

        // the kindergarten keeps both: the list opened again shows the class, and its identity
        // mode the roles
        AddFromTeacherListAty again = openFromTile(timeline);
        waitForText(again, "中二班");
        // Identity mode of the reopened list must show both the custom identity and 副班老师.
        manage(again, R.string.addteacher_menu_identify);
        waitForText(again, "音乐老师");
        waitForText(again, "副班老师");
    }
}
