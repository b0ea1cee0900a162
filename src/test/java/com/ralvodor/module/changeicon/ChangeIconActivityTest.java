/*
 * Checks that kindergarten 2001, put in league "9" on the shared routes, switches the launcher
 * icon. Once its skin style is fetched for the teacher platform, the guide screen shows "阳光幼儿园".
 * Tapping OK on the guide opens the preview, and tapping OK there finishes it. The Hongying
 * launcher component ends up enabled and the default one disabled. The league is cleared again
 * after the test.
 */
package com.ralvodor.module.changeicon;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.UiSharedRoutes;
import com.ralvodor.sharelibrary.bean.SkinStyleBean;
import com.ralvodor.skinchange.AppIconManager;
import com.ralvodor.skinchange.Platform;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A kindergarten of the Hongying league switches the launcher icon to the league's after the guide and the preview. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChangeIconActivityTest {

    /**
     * Runs after the test even when an assertion fails. It sets kid 2001's league back to the
     * empty string, so the "9" set below does not stay in UiSharedRoutes' static state.
     */
    @After
    public void leaveLeague() {
        UiSharedRoutes.setLeague(2001, "");
    }

    @Test
    public void guideThenPreviewSwitchesTheLauncherIcon() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        UiSharedRoutes.setLeague(2001, "9");
        Application app = RuntimeEnvironment.getApplication();
        SkinStyleManager.setCurrentSelectedKid(2001);
        SkinStyleManager.fetchSkinStyles(app, Platform.TEACHER);
        // The fetch completes asynchronously, so getSkinStyle is read only after the style for kid
        // 2001 is cached, waiting up to 30 s.
        assertTrue(Screens.waitFor(() -> SkinStyleManager.getKindergartenStyleByKid(app, 2001) != null, 30000));
        SkinStyleBean.StyleBean style = SkinStyleManager.getSkinStyle();

        // The guide receives the style under the "StyleBean" extra.
        Intent intent = new Intent(app, ChangeIconGuideActivity.class).putExtra("StyleBean", style);
        ChangeIconGuideActivity guide = Robolectric.buildActivity(ChangeIconGuideActivity.class, intent).setup().get();
        assertTrue(Screens.texts(guide.getWindow().getDecorView()).contains("阳光幼儿园"));
        guide.findViewById(R.id.btn_ok).performClick();
        // The intent the guide started is opened as the preview activity.
        ChangeIconActivity preview = (ChangeIconActivity) Screens.open(Screens.nextStarted(guide, 30000));
        preview.findViewById(R.id.btn_ok).performClick();
        assertTrue(preview.isFinishing());

        // Both component states are read from the package manager, so the check covers the enabled
        // setting itself, not just what the screen shows.
        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, AppIconManager.ACTIVITY_HONGYING)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, AppIconManager.ACTIVITY_DEFAULT)));
    }
}
