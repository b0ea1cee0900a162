/*
 * Walks a registration from LoginActivity through to a logged-in home screen against the local
 * BackendServer. The codes a user would read are taken from AccountRoutes: the captcha values the
 * server issued and the SMS codes stored by mobile. The order of steps matters: the picture code
 * must be showing before its captcha is read, and the SMS must be requested before its code can be
 * typed. Each screen hands over through its next started intent, which the test opens with
 * Screens.open.
 */
package com.ralvodor.module.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvodor.backend.AccountRoutes;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * On the login screen a new teacher switches to registration, gets the SMS code (after the
 * picture code), checks it, sets nickname and password, and is then logged in automatically.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PasswordSettingActTest {

    /**
     * Form rows are wrappers, so the text goes into each row's inner edit_content field.
     */
    private static void type(Activity a, int row, String text) {
        ((EditText) a.findViewById(row).findViewById(R.id.edit_content)).setText(text);
    }

    @Test
    public void registersFromTheLoginScreenAndEndsLoggedIn() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        String mobile = "13900000123";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        View page = login.findViewById(R.id.rel_register);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The picture code shows; its text is the captcha the server handed out.
        assertTrue(Screens.waitFor(() -> ((ImageView) login.findViewById(R.id.iv_graph_code)).getDrawable() != null, 30000));
        ((EditText) page.findViewById(R.id.edit_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_graph_code)).setText(new ArrayList<>(AccountRoutes.captchas.values()).get(0));
        // The SMS is requested only after the phone and captcha are filled in; the server records
        // the code in AccountRoutes.smsCodes under the mobile.
        login.findViewById(R.id.tv_get_verify_code).performClick();
        assertTrue("no SMS; toast: " + ShadowToast.getTextOfLatestToast(),
                Screens.waitFor(() -> AccountRoutes.smsCodes.containsKey(mobile), 30000));
        ((EditText) login.findViewById(R.id.edit_verify_code)).setText(AccountRoutes.smsCodes.get(mobile));
        // btn_ok is looked up inside the registration page, because the login page has its own
        // btn_ok.
        page.findViewById(R.id.btn_ok).performClick();

        // A null intent here means the SMS code was not accepted, and the message names the toast
        // shown instead.
        Intent next = Screens.nextStarted(login, 30000);
        assertNotNull("code not checked; toast: " + ShadowToast.getTextOfLatestToast(), next);
        Activity setting = Screens.open(next);
        assertEquals(PasswordSettingAct.class, setting.getClass());
        type(setting, R.id.edit_nickname, "李老师");
        type(setting, R.id.edit_pwd, "li123456");
        // Submitting the nickname and password registers the account and sends the user back to
        // the login screen.
        setting.findViewById(R.id.btn_ok).performClick();

        Intent toLogin = Screens.nextStarted(setting, 30000);
        assertNotNull("not registered; toast: " + ShadowToast.getTextOfLatestToast(), toLogin);
        // The login screen logs the new account in by itself.
        Intent home = Screens.nextStarted(Screens.open(toLogin), 30000);
        assertNotNull("not logged in; toast: " + ShadowToast.getTextOfLatestToast(), home);
        // Screens.target gives the class name the intent starts; the login state is polled as
        // well, since it may be stored after home is started.
        assertEquals(ClassGuideFragmentAty.class.getName(), Screens.target(home));
        assertTrue(Screens.waitFor(LoginStateHelper::isLoggedIn, 30000));
    }
}
