/*
 * Login test for a teacher bound to a league. It drives the login screen with the account's mobile
 * and password, then skips home's other launches until the league portal opens with its URL. From
 * there it opens settings, checks the account page shows the mobile, and confirms logout back to
 * login.
 */
package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A teacher bound to a partner league logs in on the login screen; home opens the league's
 * web portal, whose settings show the account's mobile and log out back to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HongyingHomeActivityTest {

    @Test
    public void leagueHomeIsThePortalAndItsSettingsLogOut() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        // `setup()` builds the login screen; its two fields are the `edit_content` views nested in
        // each input row.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone).findViewById(com.ralvodor.wallet.R.id.edit_content)).setText("13800000018");
        ((EditText) login.findViewById(R.id.edit_pwd).findViewById(com.ralvodor.wallet.R.id.edit_content)).setText("123456");
        login.findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
        Activity home = Screens.open(Screens.nextStarted(login, 30000));

        // Home opens the league portal over itself (beside the new-features guide).
        Intent portal;
        // Home can start other screens first, such as the new-features guide, so started Intents
        // are consumed until the portal appears or a wait returns null.
        do {
            portal = Screens.nextStarted(home, 30000);
        } while (portal != null && !HongyingHomeActivity.class.getName().equals(Screens.target(portal)));
        assertNotNull(portal);
        assertEquals("http://h5.appserver.example/league/18/tv", portal.getStringExtra("weburl"));
        // Lets home finish its pending work before the portal is built on top of it.
        Screens.settle(home);
        Activity league = Screens.open(portal);
        TextView settingsButton = (TextView) league.findViewById(R.id.webview_right);
        assertEquals("设置", settingsButton.getText().toString());

        settingsButton.performClick();
        Activity settings = Screens.open(Screens.nextStarted(league, 30000));
        // the mobile row opens the account page, which shows the number
        settings.findViewById(R.id.rel_phone).performClick();
        Activity account = Screens.open(Screens.nextStarted(settings, 30000));
        assertEquals("13800000018", ((TextView) account.findViewById(R.id.rel_phone).findViewById(R.id.tv_right)).getText().toString());
        // Waits past the 500 ms launch throttle after the account page opened, which would
        // otherwise drop the logout tap.
        Screens.idle(600);
        settings.findViewById(R.id.rel_login_out).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog's right button carries out the logout.
        confirm.getWindow().getDecorView().findViewById(R.id.btn_right).performClick();
        Intent next = Screens.nextStarted(settings, 30000);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), Screens.target(next));
    }
}
