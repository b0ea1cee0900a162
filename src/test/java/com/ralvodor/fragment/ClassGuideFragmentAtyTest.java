package com.ralvodor.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.view.FragmentTabBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home frame after login (J25): its tabs, the unread-notice badge counted by the backend and
 * the class switcher in the drawer, filled from the teacher's kindergarten list.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassGuideFragmentAtyTest {

    /** Logs in with the seed account on the login screen and builds the screen it opens. */
    public static ClassGuideFragmentAty openHome() throws Exception {
        BackendServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View panel = login.findViewById(R.id.rel_login);
        ((EditText) panel.findViewById(com.ralvodor.wallet.R.id.edit_phone).findViewById(com.ralvodor.wallet.R.id.edit_content)).setText("13800000000");
        ((EditText) panel.findViewById(R.id.edit_pwd).findViewById(com.ralvodor.wallet.R.id.edit_content)).setText("123456");
        panel.findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
        Intent next = null;
        for (int i = 0; i < 100 && (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(ClassGuideFragmentAty.class.getName())); i++) {
            idle(1);
            next = shadowOf(login).getNextStartedActivity();
        }
        assertEquals(ClassGuideFragmentAty.class.getName(), next.getComponent().getClassName());
        ClassGuideFragmentAty home = Robolectric.buildActivity(ClassGuideFragmentAty.class, next).setup().get();
        idle(30);
        return home;
    }

    /** The app's requests are answered on background threads: let them land on the main looper. */
    public static void idle(int steps) throws InterruptedException {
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
