package com.ralvodor.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.notification.view.NotificationFloatView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.activity.ClassTimelineListActivity;
import com.ralvodor.view.FragmentTabBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home frame after login: its title, the chosen kindergarten, its tabs, the unread-notice
 * badge counted by the backend and the class switcher in the drawer, filled from the teacher's
 * kindergarten list; in a kindergarten she doesn't manage, its "all class posts" opens the timeline
 * of the class she teaches.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassGuideFragmentAtyTest {

    /** Logs in with the seed account on the login screen and builds the screen it opens. */
    public static ClassGuideFragmentAty openHome() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        // what an earlier home frame opened (its new-teacher guide) is not this login's
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        ClassGuideFragmentAty home = (ClassGuideFragmentAty) Screens.logIn();
        Screens.idle(3000);
        return home;
    }

    @Test
    public void homeShowsTabsNoticeBadgeAndClassSwitcher() throws Exception {
        ClassGuideFragmentAty home = openHome();
        FragmentTabBarView tabs = (FragmentTabBarView) home.findViewById(R.id.tab_bar_view);
        // the title follows the chosen kindergarten (a manager's home opens on the whole kindergarten)
        TextView title = (TextView) home.findViewById(com.ralvodor.wallet.R.id.tv_title);
        assertTrue(title.getText().toString(), Screens.waitFor(() -> "阳光幼儿园".equals(title.getText().toString()), 30000));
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
        // the window gets focus: the first-time guide to new notices shows; once taken, the notice
        // waiting for acknowledgements floats, counting those of the feed's class with the
        // kindergarten's
        home.onWindowFocusChanged(true);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        NotificationFloatView floating = Screens.find(home.getWindow().getDecorView(), NotificationFloatView.class);
        assertTrue(Screens.waitFor(() -> floating.getVisibility() == View.VISIBLE, 30000));
        assertEquals("元旦放假通知", Screens.texts(floating).split("\n")[0]);
        assertTrue(Screens.texts(floating), Screens.texts(floating).contains("2条通知未确认"));

        home.findViewById(R.id.tv_class_menu_icon).performClick();
        Screens.idle(1000);
        View drawer = home.findViewById(R.id.slide_class_list);
        assertTrue(Screens.find(drawer, "彩虹幼儿园") != null && Screens.find(drawer, "小一班") != null);
        Screens.find(drawer, "查看所有班级动态").performClick();
        Intent timeline = Screens.nextStarted(home, 30000);
        assertEquals(ClassTimelineListActivity.class.getName(), Screens.target(timeline));
        View classScreen = Screens.open(timeline).getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.find(classScreen, "彩虹幼儿园") != null, 30000));
    }

    static String tabText(FragmentTabBarView tabs, int id) {
        return ((TextView) ((android.view.ViewGroup) tabs.findViewById(id)).getChildAt(0)).getText().toString();
    }
}
