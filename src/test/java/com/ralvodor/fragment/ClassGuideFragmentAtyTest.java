package com.ralvodor.fragment;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.teacher.R;
import com.ralvodor.view.FragmentTabBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home frame after login (J25): its tabs, the unread-notice badge counted by the backend and
 * the class switcher in the drawer, filled from the teacher's kindergarten list.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassGuideFragmentAtyTest {

    static ClassGuideFragmentAty openHome() throws InterruptedException {
        BackendServer.start();
        PrefsHelper.putStringSync("openid", "openid-10001");
        PrefsHelper.putStringSync("accesstoken", "token-10001");
        ClassGuideFragmentAty home = Robolectric.buildActivity(ClassGuideFragmentAty.class).setup().get();
        idle(30);
        return home;
    }

    /** The app's requests are answered on background threads: let them land on the main looper. */
    static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    @Test
    public void homeShowsTabsNoticeBadgeAndClassSwitcher() throws Exception {
        ClassGuideFragmentAty home = openHome();
        FragmentTabBarView tabs = (FragmentTabBarView) home.findViewById(R.id.tab_bar_view);
        assertEquals("班级", tabText(tabs, R.id.rel_tab1));
        assertEquals("通知", tabText(tabs, R.id.rel_tab5));
        assertEquals("聊天", tabText(tabs, R.id.rel_tab3));
        assertEquals("我的", tabText(tabs, R.id.rel_tab4));
        // the seed's notices still waiting for parents' acknowledgements
        assertEquals(View.VISIBLE, tabs.notificationNumText.getVisibility());
        assertEquals("2", tabs.notificationNumText.getText().toString());
        // the class switcher: its icon shows and the drawer lists the teacher's kindergarten
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_class_menu_icon).getVisibility());
        TextView kindergarten = (TextView) home.findViewById(R.id.tv_manager_kingdergarten_name);
        assertEquals("阳光幼儿园", kindergarten.getText().toString());
    }

    static String tabText(FragmentTabBarView tabs, int id) {
        return ((TextView) ((android.view.ViewGroup) tabs.findViewById(id)).getChildAt(0)).getText().toString();
    }
}
