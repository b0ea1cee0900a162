/*
 * Hosts a test-only subclass of the notice list fragment in a bare FragmentActivity and checks the
 * rows built from the backend's notices for class 3001 of kindergarten 2001. In ClassNotices,
 * requestData asks the model for one filtered page, parses the reply, and passes the list and the
 * expired count to showPage. requestMore does nothing, so only the first page loads. The test
 * waits until the list holds data rows, then checks the order of the three notices, the
 * confirmation text of a current notice, and the past tip and status of the expired one. The
 * backend starts once for the class, while prefs and the HTTP client are set up again before each
 * test.
 */
package com.ralvodor.notification;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.sharelibrary.bean.notification.NotificationTeacherBean;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.http.HttpClient;
import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.windin.notification.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import app.prefs.PrefsHelper;
import com.ralvodor.teacher.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The notice tab's list of a class (the notice fragment base with the teacher list request,
 * as fragment.notification.NotificationFragment joins them; that screen itself waits for teacher's
 * WebviewAct) shows the kindergarten's and the class's notices from
 * the backend, current ones first with how many parents confirmed, then the expired ones under
 * the "past" tip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationListTest {

    /**
     * Started once for all tests in this class, not once per test.
     */
    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Waits up to 30 s and fails with "timed out" if the condition never becomes true.
        assertTrue("timed out", Screens.waitFor(done, 30000));
    }

    @Test
    public void classNoticesShowWithAcknowledgementsAndExpiredLast() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ClassNotices fragment = new ClassNotices();
        // commitNow attaches the fragment synchronously, so getView already returns its layout on
        // the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RefreshListView listView = findList(fragment.getView());
        // Passes only when the adapter holds more items than headers plus footers, that is, at
        // least one data row.
        await(() -> listView.getAdapter() != null && listView.getAdapter().getCount()
                > listView.getHeaderViewsCount() + listView.getFooterViewsCount());

        ListAdapter adapter = listView.getAdapter();
        // Adapter positions include the header views, so the first notice sits at the header
        // count.
        int first = listView.getHeaderViewsCount();
        assertEquals("元旦放假通知", ((NotificationListBean) adapter.getItem(first)).title);
        assertEquals("春游通知", ((NotificationListBean) adapter.getItem(first + 1)).title);
        NotificationListBean expired = (NotificationListBean) adapter.getItem(first + 2);
        assertEquals("疫苗接种通知", expired.title);
        // Current notices come first and the expired one comes last.
        assertTrue(expired.isExpired());

        // Each row is built by the adapter with no recycled view, so it is bound from its own
        // notice.
        View row = adapter.getView(first + 1, null, listView);
        assertEquals("12人已确认", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        View expiredRow = adapter.getView(first + 2, null, listView);
        assertEquals(View.VISIBLE, expiredRow.findViewById(R.id.layout_past_tip).getVisibility());
        assertEquals("已过期", ((TextView) expiredRow.findViewById(R.id.tv_status)).getText().toString());
    }

    /** The teacher's notices of class 3001 of kindergarten 2001, first page. */
    public static class ClassNotices extends NotificationBaseFragment<NotificationListBean> {
        @Override
        public NotificationBasePresenter createPresenter() {
            // The anonymous subclass replaces only the two loading methods and keeps the rest of
            // the base presenter.
            NotificationBasePresenter presenter = new NotificationBasePresenter(getContext(), this) {
                @Override
                public void requestData() {
                    // Inside the HttpCallback2 below, `this` means the callback, so the presenter
                    // is kept in `self`.
                    final NotificationBasePresenter self = this;
                    // Asks for the current page, 10 items per page, using the fragment's kind and
                    // date filters.
                    model.requestFilteredList(null, 0, getKind(), getDate(), false, false, false, 1, getPage(), 10,
                            new HttpCallback2() {
                                @Override
                                public void onSuccess(int code, String content) {
                                    NotificationTeacherBean bean = (NotificationTeacherBean) GsonUtil.fromJson2(content,
                                            NotificationTeacherBean.class);
                                    // The page's expired count goes to showPage together with the
                                    // list.
                                    self.showPage(bean.data.list, bean.data.expiredCount);
                                }
                            });
                }

                @Override
                public void requestMore() {
                }
            };
            // Sets kindergarten 2001 and class 3001 before the presenter is handed back, so the
            // ids are in place for the first request.
            presenter.setParams("2001", "3001");
            return presenter;
        }

        @Override
        public NotificationListAdapter createAdapter(Context context) {
            return new NotificationListAdapter(context, true);
        }

        @Override
        public void initData() {
            super.initData();
            // The first load starts only after the base initialisation has run.
            presenter.refresh();
        }
    }

    /**
     * Searches the view tree depth-first and returns the first RefreshListView it finds, or null
     * if there is none.
     */
    private static RefreshListView findList(View root) {
        if (root instanceof RefreshListView) {
            return (RefreshListView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                RefreshListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
