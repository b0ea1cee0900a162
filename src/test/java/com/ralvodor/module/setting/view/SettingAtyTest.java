package com.ralvodor.module.setting.view;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.teacher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J66: from the settings hub the user logs out (confirming the dialog); the login screen opens and
 * the session is gone from the prefs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingAtyTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
        NewMsgSettingAtyTest.signIn("13800000000", "123456");
        PrefsHelper.putStringSync("accesstoken", "token-of-this-session");
        PrefsHelper.putStringSync("openid", "openid-10001");
    }

    @Test
    public void logoutOpensLoginWithTheSessionCleared() throws Exception {
        SettingAty settings = Robolectric.buildActivity(SettingAty.class).setup().get();
        settings.findViewById(R.id.rel_login_out).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getWindow().getDecorView().findViewById(R.id.btn_right).performClick();
        Intent next = null;
        for (int i = 0; i < 250 && next == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            next = shadowOf(settings).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("logout", false));
        assertTrue(settings.isFinishing());
        assertEquals("", PrefsHelper.getString("accesstoken", ""));
        assertEquals("", PrefsHelper.getString("openid", ""));
    }
}
