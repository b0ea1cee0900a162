package com.ralvodor.module.home;

import android.content.Intent;
import android.view.View;

import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.ClassGuideFragmentAtyTest;
import com.ralvodor.module.setting.view.SettingAty;
import com.ralvodor.notification.view.NotificationFloatView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home started again after the first session: the first home's window took focus and the
 * guide to new notices was taken; after 设置 → 退出登录 and a new login, home starts and floats
 * the class's unread notice, fetched as home binds its class.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineHomeRestartTest {

    @Test
    public void secondHomeStartsAndFloatsTheUnreadNotice() throws Exception {
        ClassGuideFragmentAty first = ClassGuideFragmentAtyTest.openHome();
        first.onWindowFocusChanged(true);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        SettingAty settings = Robolectric.buildActivity(SettingAty.class).setup().get();
        settings.findViewById(R.id.rel_login_out).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btn_right).performClick();
        Intent login = Screens.nextStarted(settings, 30000);
        Screens.open(login);

        ClassGuideFragmentAty home = (ClassGuideFragmentAty) Screens.logIn();
        NotificationFloatView floating = Screens.find(home.getWindow().getDecorView(), NotificationFloatView.class);
        assertTrue(Screens.waitFor(() -> floating.getVisibility() == View.VISIBLE, 30000));
        assertTrue(Screens.texts(floating), Screens.texts(floating).startsWith("元旦放假通知\n"));
        assertTrue(Screens.texts(floating), Screens.texts(floating).contains("2条通知未确认"));
    }
}
