package com.ralvodor.module.home.action;

import android.support.v4.app.Fragment;
import android.view.View;

import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.ClassGuideFragmentAtyTest;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.module.home.TimelineHomeFragment;
import com.ralvodor.module.home.ui.TimelineListFragment;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * The home feed loads the class home binds even while an earlier load of the list is still
 * out (as the list's first load-more is, when home opens and binds its class).
 */
@RunWith(RobolectricTestRunner.class)
public class TimelinePresenterTest {

    @Test
    public void boundClassLoadsThoughAnEarlierLoadIsStillOut() throws Exception {
        ClassGuideFragmentAty home = ClassGuideFragmentAtyTest.openHome();
        View content = home.findViewById(R.id.contentView);
        assertTrue(Screens.waitFor(() -> Screens.find(content, "明天上午九点开家长会，请准时参加。") != null, 30000));
        TimelinePresenter feed = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimelineHomeFragment) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    feed = page instanceof TimelineListFragment ? ((TimelineListFragment) page).getPresenter() : feed;
                }
            }
        }
        Kindergarten.KindergartenClass small = null;
        for (Kindergarten.KindergartenClass c : KindergartenListManager.getInstance().classes) {
            small = "小一班".equals(c.className) ? c : small;
        }
        // the list's load-more is out when home binds 彩虹幼儿园's 小一班: the class's first page
        // shows, and the earlier load's reply changes nothing
        feed.loadMore();
        feed.bindClass(small.checkinClass, false);
        assertTrue(Screens.waitFor(() -> Screens.find(content, "饭前洗手") != null, 10000));
        Screens.idle(1000);
        assertTrue(Screens.find(content, "明天上午九点开家长会，请准时参加。") == null && Screens.find(content, "饭前洗手") != null);
    }
}
