package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.module.setting.view.SettingAty;
import com.ralvodor.teacher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J33: launch, splash and link entry. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        BackendServer.start();
    }

    private static Intent next(ShadowActivity shadow, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            Intent next = shadow.getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void withoutAnAccountTheSplashLeadsToLogin() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.rel_bottom_logo).getVisibility());
        Intent login = next(shadowOf(welcome), 8000);
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void aLinkWithASavedAccountOpensHomeThenTheLink() throws Exception {
        PrefsHelper.putStringSync("openid", "10001");
        PrefsHelper.putStringSync("accesstoken", "token-of-a-saved-login");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ibeiliaot://set"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
        ShadowActivity shadow = shadowOf(welcome);
        Intent home = next(shadow, 8000);
        assertNotNull(home);
        assertEquals(ClassGuideFragmentAty.class.getName(), home.getComponent().getClassName());
        Intent opened = next(shadow, 2000);
        assertNotNull(opened);
        assertEquals(SettingAty.class.getName(), opened.getComponent().getClassName());
    }
}
