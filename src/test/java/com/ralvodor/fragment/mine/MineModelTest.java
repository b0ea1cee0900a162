/*
 * Checks MineModel.requestCourses against the local backend, page by page. setUp starts the server
 * and initialises prefs and the HTTP client. Each request's callback stores its Object[] result in
 * a one-slot box, and waitFor pumps the main looper until the box is filled. Element 0 is the
 * application link and element 1 the course list: page 1 of size 10 holds two courses, page 2
 * none.
 */
package com.ralvodor.fragment.mine;

import android.app.Application;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.CourseInfo;
import com.ralvodor.http.HttpClient;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The "Mine" tab's course list, page by page with the course application link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MineModelTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
    }

    /**
     * Polls for up to 5000 ms, idling the Robolectric main looper every 10 ms so callbacks posted
     * there can run. A slot still null after that fails with "no answer in time".
     */
    private static void waitFor(Object[] box) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (box[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no answer in time", box[0]);
    }

    @Test
    public void coursesComePageByPageWithTheApplicationLink() throws Exception {
        // A one-slot array held in a final variable lets the anonymous callback hand its result
        // out, which assigning a local could not.
        final Object[][] first = new Object[1][];
        final Object[][] second = new Object[1][];
        new MineModel().requestCourses(1, 10, new SimpleRequestCallback<Object[]>() {
            @Override
            public void onSuccess(Object[] objects) {
                first[0] = objects;
            }
        });
        waitFor(first);
        assertTrue(((String) first[0][0]).endsWith("/course/apply"));
        // Unchecked cast: element 1 is taken to be a List<CourseInfo>.
        List<CourseInfo> courses = (List<CourseInfo>) first[0][1];
        assertEquals(2, courses.size());
        assertEquals("幼儿园安全教育", courses.get(0).name);

        // A new MineModel asks for page 2 of size 10, past the two courses, so its list must be
        // empty; a null list would throw at isEmpty.
        new MineModel().requestCourses(2, 10, new SimpleRequestCallback<Object[]>() {
            @Override
            public void onSuccess(Object[] objects) {
                second[0] = objects;
            }
        });
        waitFor(second);
        assertTrue(((List<CourseInfo>) second[0][1]).isEmpty());
    }
}
