/*
 * Runs under the manifest's application with the main looper paused, so posted tasks run only when
 * a wait idles it. One test checks what start-up sets up: the database, the HTTP client's context
 * and the crash handler. The other signs in, signs the same account in again over raw HTTP to
 * replace the token, and expects the home frame's requests to send the device back to login with
 * the token cleared. That second test also checks a logout called right after another launch.
 */
package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Start-up initialisation; a request refused for an invalid token (the account signed in elsewhere) logs out to the login screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyApplicationTest {

    @Test
    public void startUpInitialisesWhatTheAppRunsOn() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // Polled, because the database may be ready only after start-up work has run.
        assertTrue(Screens.waitFor(() -> com.ralvodor.util.DbHelper.getDb() != null, 30000));
        assertEquals(app, com.ralvodor.http.HttpClient.getInstance().getContext());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof com.ralvodor.util.CrashHandler);
    }

    @Test
    public void signingInOnAnotherDeviceSendsThisOneBackToLogin() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone).findViewById(com.ralvodor.wallet.R.id.edit_content)).setText("13800000000");
        ((EditText) login.findViewById(R.id.edit_pwd).findViewById(com.ralvodor.wallet.R.id.edit_content)).setText("123456");
        login.findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
        Intent home = Screens.nextStarted(login, 30000);
        assertEquals(ClassGuideFragmentAty.class.getName(), Screens.target(home));
        // The token saved by this device's login, which must be non-empty for the final check to
        // mean anything.
        String token = PrefsHelper.getString("accesstoken", "");

        // another device signs in with the same account: the backend issues a new token
        HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:18080/teacher_account_signin").openConnection();
        other.setDoOutput(true);
        other.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = other.getOutputStream()) {
            out.write("mobile=13800000000&password=123456".getBytes("UTF-8"));
        }
        assertEquals(200, other.getResponseCode());

        // the home frame's start-up requests still carry this device's old token; the login
        // screen comes even right after the login launched home
        Activity frame = Screens.open(home);
        Intent back = null;
        // A null from `nextStarted` (the wait ran out) ends the loop with `back` still null. Other
        // launches, such as guides, are skipped.
        for (Intent next; (next = Screens.nextStarted(frame, 30000)) != null; ) {
            if (LoginActivity.class.getName().equals(Screens.target(next))) {
                back = next;
                break;
            }
        }
        assertNotNull("not sent back to login", back);
        assertTrue(back.getBooleanExtra("kickoff", false));
        // The old token was set, and logging out has cleared the stored one.
        assertTrue(!token.isEmpty() && PrefsHelper.getString("accesstoken", "").isEmpty());

        // a refusal that comes right after another launch still reaches the login screen
        while (Screens.nextStarted(frame, 2000) != null) {
        }
        com.ralvodor.util.ActivityLauncher.startActivity(frame, new Intent(frame, ClassGuideFragmentAty.class));
        // Called straight after a launch, inside the launch throttle's window. The assert expects
        // the login screen to start even so.
        com.ralvodor.util.PublicUtils.logoutToLogin(frame);
        assertEquals(LoginActivity.class.getName(), Screens.target(Screens.nextStarted(frame, 1000)));
    }
}
