package com.ralvodor.module.setting.view;

import android.view.View;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.CoreRoutes;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J70: About checks the server for a newer release and opens "About us". */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AboutBeiliaoAtyTest {

    @Before
    public void start() throws Exception {
        BackendServer.start();
        Screens.grantAll();
    }

    @After
    public void unpublish() {
        CoreRoutes.releaseCode = 0;
    }

    @Test
    public void withoutANewerReleaseItSaysLatest() throws Exception {
        AboutBeiliaoAty about = Robolectric.buildActivity(AboutBeiliaoAty.class).setup().get();
        TextView tip = about.findViewById(R.id.frameUpdateCheck).findViewById(R.id.tv_right);
        assertTrue(Screens.waitFor(() -> "当前已是最新版本".equals(tip.getText().toString()), 5000));
        about.findViewById(R.id.frameUpdateCheck).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已是最新版本"));

        about.findViewById(R.id.frameAbout).performClick();
        assertEquals(AboutUsAty.class.getName(), Screens.target(Screens.nextStarted(about, 2000)));
    }

    @Test
    public void aNewerReleaseIsOffered() throws Exception {
        CoreRoutes.publishRelease(200, "5.0.0", "新功能", new byte[]{1, 2, 3});
        AboutBeiliaoAty about = Robolectric.buildActivity(AboutBeiliaoAty.class).setup().get();
        View dot = about.findViewById(R.id.frameUpdateCheck).findViewById(R.id.tv_circle_dot);
        assertTrue(Screens.waitFor(() -> dot.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, about.findViewById(R.id.frameUpdateCheck).findViewById(R.id.tv_right).getVisibility());
    }
}
