/*
 * Drives the password-change screen opened from the settings screen. A confirmation that differs
 * must raise a toast naming the mismatch. After the confirmation is corrected, the screen must
 * finish with result code 999, and the local backend must then accept a sign-in with the new
 * password. The backend start, client setup and sign-in, and the open-settings and wait helpers,
 * all come from the settings test, so that test's setUp has to run first.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.ralvodor.teacher.activity.UserSettingActTest.openSettings;
import static com.ralvodor.teacher.activity.UserSettingActTest.post;
import static com.ralvodor.teacher.activity.UserSettingActTest.waitUntilFinishing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the own-profile settings the teacher sets a new password, with which the account
 * then signs in; a confirmation that differs is refused as such.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingChangePasswordActivityTest {

    /**
     * Reuses the settings test's setUp on a throwaway instance. It starts the local backend, signs
     * in with the old password and adds the access token to the shared client, and the
     * password-change request depends on that token.
     */
    @Before
    public void setUp() throws Exception {
        new UserSettingActTest().setUp();
    }

    @Test
    public void setsANewPasswordThatSignsIn() throws Exception {
        UserSettingAct settings = openSettings();
        settings.findViewById(R.id.relPassword).performClick();
        Intent toPassword = shadowOf(settings).getNextStartedActivity();
        // Built from the very intent the settings row started, so the screen receives whatever
        // extras the settings screen put there.
        SettingChangePasswordActivity password = Robolectric.buildActivity(SettingChangePasswordActivity.class, toPassword).setup().get();
        View box = password.findViewById(R.id.lin_complex_input);
        ((EditText) box.findViewById(R.id.edit_text1).findViewById(com.ralvodor.wallet.R.id.edit_content)).setText("abc12345");
        // Each field is an included compound input, so the lookup goes from the box to the row and
        // then to the inner edit_content view.
        EditText again = (EditText) box.findViewById(R.id.edit_text2).findViewById(com.ralvodor.wallet.R.id.edit_content);
        again.setText("abc12346");
        android.widget.TextView confirm = password.findViewById(R.id.roundbtn_next);
        assertEquals("确定", confirm.getText().toString());
        // The confirm button must be at least 40dp tall: 40 times the display density in pixels,
        // for example 80px at density 2.
        assertTrue(confirm.getHeight() >= 40 * confirm.getResources().getDisplayMetrics().density);
        confirm.performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // Only the second field is corrected, and the first keeps its text, so the next click
        // submits two matching values.
        again.setText("abc12345");
        Screens.pastTapGuard(); // success launches the login screen
        password.findViewById(R.id.roundbtn_next).performClick();
        // The change is answered asynchronously, so the result code is read only after the screen
        // has started finishing, within 30 seconds.
        waitUntilFinishing(password);
        assertEquals(999, shadowOf(password).getResultCode());

        // An errcode of 0 for a sign-in with the new password shows the backend stored it, not
        // just that the screen accepted it.
        assertEquals(0, new JSONObject(post(R.string.teacher_account_signin, "13800000000", "abc12345")).getInt("errcode"));
    }
}
