/*
 * Covers two actions on the settings hub: clearing the cache and logging out. Setup signs in over
 * HTTP and configures the image loader as the app's start-up does. It then writes known
 * accesstoken and openid values so the logout test can check that both are cleared. The cache test
 * writes a file into the image cache dir and watches the size text on the clear-cache row through
 * waitForSize. The logout test confirms the dialog, checks the login intent and the emptied prefs,
 * and then logs in again to check the home title and push state.
 */
package com.ralvodor.module.setting.view;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.lantemex.ImageLoaderConfig;
import com.lantemex.ImageLoaderManager;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * From the settings hub the user clears the cache (the shown size drops to 0.0M) and logs out
 * (confirming the dialog); the login screen opens and the session is gone from the prefs; logging
 * in again, home shows her kindergarten again and push is on again.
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
        // as MyApplication.initImageLoader does
        ImageLoaderManager.getInstance().setConfig(new ImageLoaderConfig.ImageLoaderConfigBuilder(app).build());
        NewMsgSettingAtyTest.signIn("13800000000", "123456");
        // Written synchronously so that reads right after see them. The logout test later expects
        // both keys to be empty.
        PrefsHelper.putStringSync("accesstoken", "token-of-this-session");
        PrefsHelper.putStringSync("openid", "10001");
    }

    /**
     * Loops while the text is still empty or while its zero state differs from the one wanted.
     * With empty true it stops at "0.0M"; with empty false it stops at any other non-empty text.
     * It gives up after about 5 s.
     */
    private static String waitForSize(TextView size, boolean empty) throws Exception {
        for (int i = 0; i < 250 && ("0.0M".contentEquals(size.getText()) != empty || size.getText().length() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return size.getText().toString();
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        // External storage is reported as mounted before the image cache directory is asked for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cached = new File(FileUtils.getImageCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(cached);
        // 300 × 1024 = 307,200 bytes, which is enough for the size shown to one decimal place to
        // read above 0.0M.
        out.write(new byte[300 * 1024]);
        out.close();
        SettingAty settings = Robolectric.buildActivity(SettingAty.class).setup().get();
        TextView size = (TextView) settings.findViewById(R.id.rel_clear_cache).findViewById(R.id.tv_right);
        assertNotEquals("0.0M", waitForSize(size, false));
        settings.findViewById(R.id.rel_clear_cache).performClick();
        assertEquals("0.0M", waitForSize(size, true));
        // Clearing must delete the file itself, not just reset the shown size.
        assertFalse(cached.exists());
    }

    @Test
    public void logoutOpensLoginWithTheSessionCleared() throws Exception {
        Screens.grantAll();
        Screens.logIn(); // home has loaded her kindergarten list
        SettingAty settings = Robolectric.buildActivity(SettingAty.class).setup().get();
        settings.findViewById(R.id.rel_login_out).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The dialog's right button confirms the logout.
        confirm.getWindow().getDecorView().findViewById(R.id.btn_right).performClick();
        Intent next = Screens.nextStarted(settings, 30000);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is started with the "logout" extra set to true.
        assertTrue(next.getBooleanExtra("logout", false));
        assertTrue(settings.isFinishing());
        assertEquals("", PrefsHelper.getString("accesstoken", ""));
        assertEquals("", PrefsHelper.getString("openid", ""));
        // She logs in again and home shows her kindergarten again
        Screens.open(next);
        TextView title = (TextView) Screens.logIn().findViewById(com.ralvodor.wallet.R.id.tv_title);
        assertTrue(title.getText().toString(), Screens.waitFor(() -> "阳光幼儿园".equals(title.getText().toString()), 30000));
        // Logout turned push off; this login turns it on again
        assertTrue("push stays off", com.igexin.sdk.PushManager.getInstance().isPushTurnedOn(title.getContext()));
    }
}
