/*
 * Checks where the launch screen leads. With no saved login, it shows the bottom logo and then
 * starts the login screen. With a saved openid and token plus an incoming view link, it starts
 * both the class guide screen and the settings screen the link names. Paused looper mode means
 * posted tasks run only as the test idles or advances the looper.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.module.setting.view.SettingAty;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Launch, splash and link entry. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        BackendServer.start();
    }

    @Test
    public void withoutAnAccountTheSplashLeadsToLogin() throws Exception {
        // Built without an intent and without saved prefs, so the splash sees no account.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.rel_bottom_logo).getVisibility());
        // The splash moves on only after its posted work runs, so the next started intent is
        // polled for up to 30 seconds rather than read at once.
        Intent login = Screens.nextStarted(welcome, 30000);
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), Screens.target(login));
    }

    @Test
    public void aLinkWithASavedAccountOpensHomeThenTheLink() throws Exception {
        // Both values are saved before the activity is built, so the splash finds a login on its
        // first check.
        PrefsHelper.putStringSync("openid", "10001");
        PrefsHelper.putStringSync("accesstoken", "token-of-a-saved-login");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ibeiliaot://set"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
        java.util.Set<String> opened = new java.util.HashSet<>();
        // Collects started targets until two are gathered or 8 seconds pass with none. The set
        // ignores the order in which the home and link screens start.
        for (Intent next; (next = Screens.nextStarted(welcome, 8000)) != null && opened.size() < 2; ) {
            opened.add(Screens.target(next));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(ClassGuideFragmentAty.class.getName(),
                SettingAty.class.getName())), opened);
    }
}
