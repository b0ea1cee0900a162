/*
 * Opens the invite screen for kindergarten 1001 and class 2001 after Screens.grantAll and
 * Screens.logIn, then taps the WeChat share entry twice. With no matching activity installed the
 * share fails with a toast. After a text send activity for that package is registered with the
 * package manager, the share must start an ACTION_SEND intent whose text holds the invite path
 * built from the two ids. The main looper runs in paused mode, so queued work runs only as the
 * test lets it.
 */
package com.ralvodor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.activity.InviteV4Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A parent invitation is shared to WeChat: WeChat's share screen gets the invitation link. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareUtilTest {

    @Test
    public void anInvitationIsSharedToWeChat() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        Screens.logIn();
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), InviteV4Activity.class)
                .putExtra("kindergartenid", "1001").putExtra("classid", "2001")
                .putExtra("kindergartennametemp", "阳光幼儿园");
        Activity invite = Robolectric.buildActivity(InviteV4Activity.class, open).setup().get();
        // Without WeChat on the phone the share fails, and says so
        shareBoard(invite).findViewById(R.id.tv_weixin).performClick();
        // Waits up to 30 s for the failure toast; the assertion fails if it never appears.
        assertTrue(Screens.waitFor(() -> "分享失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 30000));

        // the phone has WeChat, whose share screen takes text
        android.content.ComponentName weChat = new android.content.ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        // The filter lets an ACTION_SEND intent of type text/plain resolve to the registered
        // activity.
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(weChat);
        pm.addIntentFilterForActivity(weChat, filter);
        Screens.idle(600);
        shareBoard(invite).findViewById(R.id.tv_weixin).performClick();

        Intent send = null;
        // Skips started intents until one has ACTION_SEND; when nextStarted returns null after its
        // 30 s wait, send stays null and the next assertion fails.
        for (Intent next; send == null && (next = Screens.nextStarted(invite, 30000)) != null; ) {
            send = Intent.ACTION_SEND.equals(next.getAction()) ? next : null;
        }
        assertNotNull("WeChat not opened", send);
        assertEquals("com.tencent.mm", send.getPackage());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The ids 1001 and 2001 from the opening intent appear as kid and classId in the shared
        // link.
        assertTrue(text, text.contains("/invite?kid=1001&classId=2001&applyType=2"));
    }

    /** Taps 邀请 and waits for its share board. */
    private static Dialog shareBoard(Activity invite) throws Exception {
        // Reset so the latest dialog cannot be a board left from an earlier tap.
        ShadowDialog.reset();
        invite.findViewById(R.id.btn_ok).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_weixin) != null, 30000);
        Dialog board = ShadowDialog.getLatestDialog();
        // The latest toast goes into the failure message to show why no board appeared.
        assertNotNull("no share board; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), board);
        return board;
    }
}
