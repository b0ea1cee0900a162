/*
 * Tests the time album screen against the local BackendServer. entries() reads the album route
 * directly over HTTP, so the stored count is checked apart from the UI. One test deletes the
 * seeded entry through manage mode. The other wraps the route so the first next-page request
 * fails, then checks that a second pull asks again, and restores the original handler in finally.
 */
package com.ralvodor.teacher.activity;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The time album lists the teacher's entries from the backend; in manage mode the user
 * selects a picture and deletes it, and the backend no longer holds the entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BabyMemoryAtyTest {

    @Before
    public void setUp() {
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * lasttime=0 asks for the first page; the \A delimiter makes Scanner return the whole body as
     * one token, and the count is the length of its list array.
     */
    private static int entries() throws Exception {
        java.net.URLConnection c = new java.net.URL("http://127.0.0.1:" + BackendServer.PORT + "/teacher_lifetime_info?lasttime=0").openConnection();
        String body = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return new org.json.JSONObject(body).getJSONArray("list").length();
    }

    @Test
    public void albumEntryIsListedAndDeleted() throws Exception {
        // Precondition: the seed holds exactly one album entry.
        assertEquals(1, entries());
        BabyMemoryAty a = Robolectric.buildActivity(BabyMemoryAty.class).setup().get();
        View root = a.getWindow().getDecorView();
        // Polls up to 5 s until a picture cell exists, calling the other test's helper on each
        // pass.
        assertTrue(Screens.waitFor(() -> {
            ClassTimelineListActivityTest.waitFor(root, "");
            return root.findViewById(com.ralvodor.teacher.R.id.img_item) != null;
        }, 5000));

        // "more" → "管理" opens manage mode
        a.findViewById(com.ralvodor.teacher.R.id.right_btn).performClick();
        View popup = org.robolectric.Shadows.shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        List<TextView> rows = ClassTimelineListActivityTest.waitFor(popup, "管理");
        View manage = rows.get(ClassTimelineListActivityTest.texts(rows).indexOf("管理"));
        // The click listener sits on an ancestor with id popitemid, so the loop climbs from the 管理
        // text to that ancestor.
        while (manage.getId() != com.ralvodor.teacher.R.id.popitemid) {
            manage = (View) manage.getParent();
        }
        manage.performClick();
        ClassTimelineListActivityTest.waitFor(root, "");
        // Selecting a picture first gives the delete button something to act on.
        root.findViewById(com.ralvodor.teacher.R.id.img_item).performClick();
        a.findViewById(com.ralvodor.teacher.R.id.text_delete).performClick();
        // Polls the backend, not the screen, until the entry is gone.
        assertTrue(Screens.waitFor(() -> entries() == 0, 30000));
    }

    @Test
    public void aRefusedNextPageLetsTheUserPullForItAgain() throws Exception {
        // The route table is private, so reflection reads it to keep the original handler for
        // delegating and restoring.
        Map<String, BackendServer.Handler> routes = ReflectionHelpers.getField(BackendServer.start(), "routes");
        BackendServer.Handler album = routes.get("/teacher_lifetime_info");
        AtomicInteger nextPages = new AtomicInteger();
        BackendServer.start().route("/teacher_lifetime_info", r -> {
            // A missing lasttime counts as "0", the first page, which is always served unchanged;
            // any other value is a next-page request.
            if ("0".equals(r.param("lasttime", "0"))) {
                return album.handle(r);
            }
            // Only the first next-page request fails, with HTTP 500; every later one gets the real
            // page.
            if (nextPages.incrementAndGet() == 1) {
                throw new BackendServer.Failure(500, "busy");
            }
            return album.handle(r);
        });
        try {
            BabyMemoryAty a = Robolectric.buildActivity(BabyMemoryAty.class).setup().get();
            View root = a.getWindow().getDecorView();
            assertTrue(Screens.waitFor(() -> {
                ClassTimelineListActivityTest.waitFor(root, "");
                return root.findViewById(com.ralvodor.teacher.R.id.img_item) != null;
            }, 5000));
            RefreshListView list = (RefreshListView) a.findViewById(com.ralvodor.teacher.R.id.list_babymemory);

            list.startLoadMore();
            assertTrue(Screens.waitFor(() -> nextPages.get() == 1, 5000));
            // startLoadMore is called again on each poll, so the test passes only if the list lets
            // a new pull through after the failed one, bringing the count to 2.
            assertTrue("a later pull asks for the page again", Screens.waitFor(() -> {
                list.startLoadMore();
                return nextPages.get() == 2;
            }, 5000));
        } finally {
            // Puts the original handler back even on failure, so later tests see the normal route.
            BackendServer.start().route("/teacher_lifetime_info", album);
        }
    }
}
