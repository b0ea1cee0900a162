package com.ralvodor.fragment.notification;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.http.HttpClient;
import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.util.AppLinkOptions;
import com.ralvodor.util.ProtocolRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.prefs.PrefsHelper;
import com.ralvodor.teacher.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J14: the notice tab of the home frame (for the teacher's current kindergarten and class) lists
 * the notices on its "all" page; tapping one opens its H5 page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationTabFragmentTest {

    @Before
    public void setUp() {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
        // as MyApplication.initAppLink does
        ProtocolRouter.setRouterFactory(new AppLinkOptions());
    }

    private static int rows(RefreshListView list) {
        return list == null || list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void allPageListsNoticesAndOpensOne() throws Exception {
        // the home frame loads the teacher's kindergartens and classes first
        KindergartenListManager.getInstance().requestClassList(true, false);
        Screens.waitFor(() -> KindergartenListManager.getInstance().kindergartens != null
                && !KindergartenListManager.getInstance().kindergartens.isEmpty(), 30000);

        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        NotificationTabFragment tab = NotificationTabFragment.newInstance();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        Screens.waitFor(() -> rows(Screens.find(tab.getView(), RefreshListView.class)) > 0, 30000);
        RefreshListView list = Screens.find(tab.getView(), RefreshListView.class);
        ListAdapter adapter = list.getAdapter();
        NotificationListBean first = (NotificationListBean) adapter.getItem(list.getHeaderViewsCount());
        assertEquals("元旦放假通知", first.title);

        adapter.getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(WebviewAct.class.getName(), page.getComponent().getClassName());
        assertNotNull(first.url);
        assertEquals(first.url, page.getStringExtra("weburl"));
    }
}
