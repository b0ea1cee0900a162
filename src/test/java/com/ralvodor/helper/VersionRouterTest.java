/*
 * Checks start-up routing. setUp initialises preferences and registers the test with EventBus, so
 * onEvent keeps the last ManagerEventBean posted, and tearDown unregisters it so the subscription
 * ends with each test. Tests write openid and accesstoken into preferences, ask LoginStateHelper
 * whether login is needed, trigger ContactInfoManager and read the posted action. They then pass
 * empty Intents to VersionRouter and compare the component class names it set on them.
 */
package com.ralvodor.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.mirirex.ContactInfoManager;
import com.mirirex.bean.ManagerEventBean;
import com.ralvodor.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen choice the start-up path rests on: the saved login decides between the login screen
 * and the automatic login, whose ManagerEventBean then leads to the home frame the router names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionRouterTest {
    private Application app;
    /**
     * Stays null until ContactInfoManager posts; the asserts read it right after the triggering
     * call, so they rely on the event already being delivered by then.
     */
    private ManagerEventBean received;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        EventBus.register(this);
    }

    @After
    public void tearDown() {
        EventBus.unregister(this);
    }

    /**
     * Keeps only the latest bean: a later event overwrites an earlier one.
     */
    public void onEvent(ManagerEventBean bean) {
        received = bean;
    }

    @Test
    public void savedAccountLogsInAutomaticallyAndRoutesHome() {
        PrefsHelper.putStringSync("openid", "1001");
        PrefsHelper.putStringSync("accesstoken", "token-1");
        // A non-empty openid and accesstoken, with no new-version flag set, count as logged in.
        assertFalse(LoginStateHelper.needsLogin(app));

        // On a saved account, setNeedLogin(true) is expected to post ACTION_LOGGED_IN and leave
        // the manager enabled.
        ContactInfoManager.getInstance().setNeedLogin(true);
        assertEquals(ContactInfoManager.ACTION_LOGGED_IN, received.actionType);
        assertTrue(ContactInfoManager.getInstance().enabled);

        // routeToHome sets the component on the Intent it is given instead of returning one, so
        // the test inspects that same object.
        Intent home = new Intent();
        VersionRouter.routeToHome(app, home);
        assertEquals("com.ralvodor.fragment.ClassGuideFragmentAty", home.getComponent().getClassName());
    }

    @Test
    public void missingTokenOrNewVersionFlagNeedsTheLoginScreen() {
        PrefsHelper.putStringSync("openid", "1001");
        // An empty token alone is enough to require login, even with openid set.
        PrefsHelper.putStringSync("accesstoken", "");
        assertTrue(LoginStateHelper.needsLogin(app));
        ContactInfoManager.getInstance().login(true);
        assertEquals(ContactInfoManager.ACTION_NEED_LOGIN, received.actionType);

        PrefsHelper.putStringSync("accesstoken", "token-1");
        // The new-version flag forces login by itself. Setting it back to false restores the
        // logged-in answer, so a test that sets it must clear it to leave later reads unchanged.
        LoginStateHelper.setNeedLoginNewVersion(app, true);
        assertTrue(LoginStateHelper.needsLogin(app));
        LoginStateHelper.setNeedLoginNewVersion(app, false);
        assertFalse(LoginStateHelper.needsLogin(app));
    }

    @Test
    public void chatAndProfileScreensFollowTheVersionFlag() {
        Intent chat = new Intent();
        Intent profile = new Intent();
        // The first argument picks the screen family: true gives the teacher chatting and
        // user-info screens, false the other pair. The same two Intents are reused, so each route
        // call is shown to overwrite the earlier component.
        VersionRouter.setVersion4User(true, true);
        VersionRouter.routeToChatting(app, chat);
        VersionRouter.routeToUserInfo(app, profile);
        assertEquals("com.ralvodor.module.chatting.ChattingTeacherActivity", chat.getComponent().getClassName());
        assertEquals("com.ralvodor.teacher.newteacher.userinfoshow.UserInfoShowActivity", profile.getComponent().getClassName());

        VersionRouter.setVersion4User(false, true);
        VersionRouter.routeToChatting(app, chat);
        VersionRouter.routeToUserInfo(app, profile);
        assertEquals("easemob.ext.activity.ChattingActivity", chat.getComponent().getClassName());
        assertEquals("com.ralvodor.teacher.activity.UserHomeShowAty", profile.getComponent().getClassName());
    }

    @Test
    public void checkMovesAnotherFrameToTheHomeFrameWithItsExtras() {
        // The activity starts with a Class extra and is not the home frame. check is expected to
        // start ClassGuideFragmentAty, copy that extra over and finish the current activity.
        Activity other = Robolectric.buildActivity(Activity.class,
                new Intent().putExtra("Class", "ChatHome")).create().get();
        VersionRouter.check(other);
        Intent started = shadowOf(other).getNextStartedActivity();
        assertEquals("com.ralvodor.fragment.ClassGuideFragmentAty", started.getComponent().getClassName());
        assertEquals("ChatHome", started.getStringExtra("Class"));
        assertTrue(other.isFinishing());
    }
}
