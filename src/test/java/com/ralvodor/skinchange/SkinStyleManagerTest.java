/*
 * Drives SkinStyleManager against the local backend. It selects kindergarten 2001, fetches styles
 * for the teacher platform and polls until the style's tab icon has been written to a non-empty
 * local file. It then checks the stored navigation colour and that a FragmentTabBarView given the
 * style colours the label of relTab5.
 */
package com.ralvodor.skinchange;

import android.app.Application;
import android.graphics.Color;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.view.FragmentTabBarView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.Callable;

import app.prefs.PrefsHelper;
import com.ralvodor.teacher.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The kindergarten's style is fetched from the backend, its images are downloaded, and the
 * home tab bar takes its colour; a kindergarten with no style keeps the defaults.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkinStyleManagerTest {

    private Application app;

    /**
     * The backend is started once for the class, while the app, prefs and HTTP client are set up
     * per test because Robolectric gives each test a new Application.
     */
    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
    }

    /**
     * Polls the condition for up to 30 s and fails with "timed out" if it never holds.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        assertTrue("timed out", Screens.waitFor(done, 30000));
    }

    @Test
    public void styleIsDownloadedAndWornByTheTabBar() throws Exception {
        SkinStyleManager.setCurrentSelectedKid(2001);
        SkinStyleManager.fetchSkinStyles(app, Platform.TEACHER);
        // The fetch runs in the background; waiting on a non-empty icon file, not just on the
        // style, makes sure the image download has finished too.
        await(() -> SkinStyleManager.getCurrentKindergartenStyle(app) != null
                && SkinStyleManager.getCurrentKindergartenStyle(app).tabIconLocalPath != null
                && new File(SkinStyleManager.getCurrentKindergartenStyle(app).tabIconLocalPath).length() > 0);

        KindergartenStyleBean style = SkinStyleManager.getCurrentKindergartenStyle(app);
        assertEquals("#3F8CFF", style.navColor);
        assertEquals(Color.parseColor("#3F8CFF"), SkinStyleManager.getNavColor(app));

        FragmentTabBarView bar = new FragmentTabBarView(app);
        // After selectTab(4) with this style, the first child of relTab5 must show the style's
        // navigation colour #3F8CFF.
        bar.selectTab(4, style);
        assertEquals(Color.parseColor("#3F8CFF"), ((TextView) bar.relTab5.getChildAt(0)).getCurrentTextColor());

        // Another kindergarten has no style: the defaults stay.
        SkinStyleManager.setCurrentSelectedKid(9999);
        // Kid 9999 gets no stored style, so the lookup returns null and callers fall back to the
        // defaults.
        assertNull(SkinStyleManager.getKindergartenStyleByKid(app, 9999));
    }
}
