/*
 * Logs in through LoginActivity's form against the local BackendServer with the looper paused.
 * Each outcome is judged by the next started activity, the saved preferences and the latest toast.
 * setUp starts the server before building a fresh activity, so every test sends its requests to
 * it. A good login must reach ClassGuideFragmentAty and save the mobile and a non-empty access
 * token. A wrong password or an unknown phone must start nothing and show a message, and an empty
 * password is refused from the form itself.
 */
package com.ralvodor.module.login.activity;

import android.content.Intent;
import android.widget.EditText;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Log in with phone and password against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginActivityTest {

    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void login(String phone, String password) {
        // Each form row is a wrapper view; the editable field is its edit_content child from the
        // wallet module.
        EditText phoneEdit = activity.findViewById(R.id.edit_phone).findViewById(com.ralvodor.wallet.R.id.edit_content);
        EditText passwordEdit = activity.findViewById(R.id.edit_pwd).findViewById(com.ralvodor.wallet.R.id.edit_content);
        phoneEdit.setText(phone);
        passwordEdit.setText(password);
        activity.findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
    }

    @Test
    public void seedAccountLogsInAndReachesHome() throws Exception {
        login("13800000000", "123456");
        Intent home = Screens.nextStarted(activity, 30000);
        assertNotNull("home was not opened; toast: " + ShadowToast.getTextOfLatestToast(), home);
        assertEquals(ClassGuideFragmentAty.class.getName(), Screens.target(home));
        assertEquals("13800000000", PrefsHelper.getString("mobile", ""));
        // A non-empty access token is the sign that the login reply was stored.
        assertFalse(PrefsHelper.getString("accesstoken", "").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        login("13800000000", "654321");
        // A failed login starts nothing, so the short 3000 ms wait ends with null.
        assertEquals(null, Screens.nextStarted(activity, 3000));
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownPhoneIsRefused() throws Exception {
        login("13900000009", "123456");
        assertEquals(null, Screens.nextStarted(activity, 3000));
        assertEquals(activity.getString(R.string.login_no_user), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPasswordIsCheckedBeforeAnyRequest() throws Exception {
        login("13800000000", "");
        // There is no wait here: the toast is already present after the click, which shows the
        // check happened before any request.
        assertEquals(activity.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());
    }
}
