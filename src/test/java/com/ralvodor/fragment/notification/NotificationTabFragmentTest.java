/*
 * Two checks on notices. The first logs in through ClassGuideFragmentAtyTest.openHome, taps the
 * notice tab and finds the NotificationTabFragment among the support fragments. It waits until
 * that fragment's RefreshListView holds data rows, requires the first data item to be titled
 * 元旦放假通知, and requires that clicking its row starts WebviewAct with the item's url as weburl. The
 * second hosts a NotificationFragment built by newInstanceWithClass in a bare FragmentActivity and
 * checks that addFooter returns true.
 */
package com.ralvodor.fragment.notification;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;

import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.ClassGuideFragmentAtyTest;
import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.webview.WebviewAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralvodor.teacher.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notice tab of the home frame, tapped after login (for the current kindergarten and class), lists
 * the notices on its "all" page; tapping one opens its H5 page.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTabFragmentTest {

    /**
     * Counts only data rows, since the adapter's count includes header and footer views: with
     * count 5, one header and one footer it gives 3. A null list or adapter counts as 0, so
     * polling can start before the list exists.
     */
    private static int rows(RefreshListView list) {
        return list == null || list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void allPageListsNoticesAndOpensOne() throws Exception {
        ClassGuideFragmentAty home = ClassGuideFragmentAtyTest.openHome();
        home.findViewById(R.id.rel_tab5).performClick();
        Screens.idle(1000);
        NotificationTabFragment tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Keeps the last NotificationTabFragment found; if there is none, tab stays null and
            // getView below throws.
            tab = f instanceof NotificationTabFragment ? (NotificationTabFragment) f : tab;
        }
        final View notices = tab.getView();
        // The result of waitFor is ignored; a list that never fills fails later, at getItem or at
        // the title check.
        Screens.waitFor(() -> rows(Screens.find(notices, RefreshListView.class)) > 0, 30000);
        RefreshListView list = Screens.find(notices, RefreshListView.class);
        ListAdapter adapter = list.getAdapter();
        // Position getHeaderViewsCount() is the first data row, because adapter positions count
        // header views first.
        NotificationListBean first = (NotificationListBean) adapter.getItem(list.getHeaderViewsCount());
        assertEquals("元旦放假通知", first.title);

        // Builds a fresh row view for that position and clicks it directly instead of going
        // through the list's item click, so the row view itself must carry the click listener.
        adapter.getView(list.getHeaderViewsCount(), null, list).performClick();
        // Reads the next started intent straight from the application shadow, with no waiting, so
        // the click must have started the activity before this line runs.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(WebviewAct.class.getName(), page.getComponent().getClassName());
        assertNotNull(first.url);
        assertEquals(first.url, page.getStringExtra("weburl"));
    }

    @Test
    public void pageKeepsTheSelfInitFlagItWasBuiltWith() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Following the test's name, one of these boolean arguments is the self-init flag.
        // commitNow attaches the fragment synchronously, so addFooter is read after its lifecycle
        // has run.
        NotificationFragment page = NotificationFragment.newInstanceWithClass("2001", null, true, false, 0);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertTrue(page.addFooter());
    }
}
