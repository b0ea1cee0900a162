/*
 * Two tests of the profile's "more" screens. The first runs against the local BackendServer with
 * permissions granted and a user logged in. It opens 李老师's profile and its more screen, sets a
 * remark by answering the edit screen's result, blocks and unblocks her, then on a new profile
 * adds her as a contact and deletes her again. It checks a reopened profile and finally adds her
 * from UserHomeShowAty's more screen. Each step waits on a visible label because the screens
 * update later. The second test builds UserShowMoreActivity from a bean alone and checks that
 * delete still asks for confirmation after a remark edit.
 */
package com.ralvodor.teacher.newteacher.usermoresetting;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.activity.UserHomeShowAty;
import com.ralvodor.teacher.newteacher.userinfoshow.UserInfoShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From a colleague's profile the user opens "more", sets a remark name, blocks and unblocks;
 * then adds the colleague as a contact and deletes the contact again, which the profile, opened
 * anew, shows; from her card's 更多 (the profile the app opens from topics and timelines) 添加 adds
 * her again and the page stays.
 */
@RunWith(RobolectricTestRunner.class)
public class UserMoreSettingActivityTest {

    /** 李老师's profile, once it shows her. */
    private static UserInfoShowActivity profile() throws Exception {
        UserInfoShowActivity profile = Robolectric.buildActivity(UserInfoShowActivity.class, new Intent()
                .putExtra("INTENT_USER_NAME", "李老师").putExtra("INTENT_MEMBER_ID", 10002L)).setup().get();
        TextView mobile = (TextView) profile.findViewById(R.id.middle_tv);
        // A filled mobile field marks the loaded profile; callers use the returned screen only
        // after that.
        Screens.waitFor(() -> mobile.getText().length() > 0, 30000);
        return profile;
    }

    @Test
    public void setsARemarkBlocksUnblocksAndDeletes() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        Screens.logIn();
        UserInfoShowActivity profile = profile();
        Screens.idle(900); // the navigator ignores a second start within 800 ms of the last one
        profile.findViewById(R.id.btn_right_most).performClick();
        // nextStarted waits up to 30 s for an intent the profile starts, and target gives that
        // intent's component class name.
        Intent next = Screens.nextStarted(profile, 30000);
        assertEquals(UserMoreSettingActivity.class.getName(), Screens.target(next));
        Activity more = Screens.open(next);

        more.findViewById(R.id.rel_remark_name).performClick();
        // The remark editor is started for a result; the test answers it directly instead of
        // running that screen.
        ShadowActivity.IntentForResult edit = shadowOf(more).getNextStartedActivityForResult();
        assertNotNull(edit);
        // RESULT_OK with INTENT_RESULT 小李 is the answer the more screen reads as the new remark;
        // its label then updates later, hence the wait.
        shadowOf(more).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("INTENT_RESULT", "小李"));
        TextView remark = (TextView) more.findViewById(R.id.rel_remark_name).findViewById(R.id.tv_right);
        Screens.waitFor(() -> "小李".contentEquals(remark.getText()), 30000);
        assertEquals("小李", remark.getText().toString());

        TextView block = (TextView) more.findViewById(R.id.rel_block_user).findViewById(R.id.tv_left);
        assertEquals("拉黑", block.getText().toString());
        more.findViewById(R.id.rel_block_user).performClick();
        // Blocking asks for confirmation first, and the dialog's right button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        Screens.waitFor(() -> "取消拉黑".contentEquals(block.getText()), 30000);
        assertEquals("取消拉黑", block.getText().toString());

        // Unblocking takes no dialog here: the label returns to 拉黑 after the tap alone.
        more.findViewById(R.id.rel_block_user).performClick();
        Screens.waitFor(() -> "拉黑".contentEquals(block.getText()), 30000);
        assertEquals("拉黑", block.getText().toString());

        // A second profile instance, opened after the remark change.
        UserInfoShowActivity contact = profile();
        // the cached profile shows first; a tap before the server's reply (with the remark) would
        // be undone by that reply, read before the add
        TextView name = (TextView) contact.findViewById(R.id.name);
        assertTrue(Screens.waitFor(() -> "小李".contentEquals(name.getText()), 30000));
        TextView bottom = (TextView) contact.findViewById(R.id.btn_bottom);
        bottom.performClick();
        String send = contact.getString(R.string.contact_send_message);
        // The latest toast's text goes into the failure message, so a rejected add shows its
        // reason.
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), Screens.waitFor(() -> send.contentEquals(bottom.getText()), 30000));
        // Same 900 ms pause as before the first more tap, so this start is not ignored by the
        // navigator.
        Screens.idle(900);
        contact.findViewById(R.id.btn_right_most).performClick();
        Activity again = Screens.open(Screens.nextStarted(contact, 30000));
        again.findViewById(R.id.rel_delete_user).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        // The 操作成功 toast is the only sign on this screen that the delete went through.
        assertTrue(Screens.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()), 30000));

        // A profile opened after the delete must show the add label again.
        TextView reopened = (TextView) profile().findViewById(R.id.btn_bottom);
        assertEquals(contact.getString(R.string.contact_add_to_contact_liat), reopened.getText().toString());

        // her card's 更多 (UserHomeShowAty): 添加 makes her a contact, and the page stays
        Activity card = Robolectric.buildActivity(UserHomeShowAty.class, new Intent().putExtra("targetid", "10002")).setup().get();
        // Waiting for her mobile number anywhere in the card's view tree shows that her data has
        // arrived.
        assertTrue(Screens.waitFor(() -> Screens.texts(card.getWindow().getDecorView()).contains("13800000002"), 30000));
        // pastTapGuard waits out the navigator's guard, like the 900 ms pauses above, before the
        // next start.
        Screens.pastTapGuard();
        card.findViewById(R.id.right_btn).performClick();
        Activity cardMore = Screens.open(Screens.nextStarted(card, 30000));
        // Here she is not a contact, so the delcontact entry adds her, and its label then turns to
        // the delete text.
        cardMore.findViewById(R.id.usershow_more_delcontact).performClick();
        TextView label = (TextView) cardMore.findViewById(R.id.tv_del_person);
        String delete = cardMore.getString(R.string.usershow_delcontact);
        assertTrue(label.getText().toString(), Screens.waitFor(() -> delete.contentEquals(label.getText()), 30000));
        // The toast shows a custom view, so its text is gathered from that view rather than read
        // through getTextOfLatestToast.
        assertEquals(cardMore.getString(R.string.homeshow_addtype1), Screens.texts(ShadowToast.getLatestToast().getView()).trim());
        // After the add, the more screen is expected to stay open.
        assertFalse(cardMore.isFinishing());
    }

    /** A contact's remark edited on her card's 更多, 删除联系人 still asks to delete her. */
    @Test
    public void deletesAContactAfterARemarkEdit() throws Exception {
        com.ralvodor.parseBean.MemberInfoParseBean her = new com.ralvodor.parseBean.MemberInfoParseBean();
        her.data = new com.ralvodor.parseBean.MemberInfoParseBean.Data();
        // The bean is filled in by hand with data.type "1" and handed over as infoBean, so no
        // server is needed.
        her.data.type = "1";
        Activity more = Robolectric.buildActivity(com.ralvodor.teacher.activity.UserShowMoreActivity.class, new Intent()
                .putExtra("targetid", "10002").putExtra("infoBean", her)).setup().get();
        more.findViewById(R.id.usershow_more_editremark).performClick();
        // Request code 999 with a remark extra answers the editor directly, in place of running
        // it.
        shadowOf(more).receiveResult(shadowOf(more).getNextStartedActivity(), 999, new Intent().putExtra("remark", "小李"));
        more.findViewById(R.id.usershow_more_delcontact).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        // The delete message is looked for among all texts in the dialog's window.
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(more.getString(R.string.homeshow_del_msg)));
    }
}
