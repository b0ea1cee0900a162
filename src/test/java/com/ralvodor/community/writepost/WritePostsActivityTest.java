/*
 * Drives the teacher's post-writing screen end to end against a local backend. Before each test,
 * setUp starts the server, resets DiscoverRoutes and initialises prefs and the HTTP client on the
 * Robolectric application. The test fills the title and text fields and taps the title bar's
 * rightmost button. It then waits for the screen to finish, picks the stored post by its title
 * from DiscoverRoutes.posts, and checks its plate and content.
 */
package com.ralvodor.community.writepost;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.DiscoverRoutes;
import com.ralvodor.http.HttpClient;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.newteacher.writeposts.WritePostsTeacherActivity;

import org.junit.Before;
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
 * A teacher writes a post (title and text) to a plate; sending stores it on the backend and
 * closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WritePostsActivityTest {

    @Before
    public void setUp() {
        BackendServer.start();
        DiscoverRoutes.reset();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
    }

    /**
     * Asserts rather than returning: if Screens.waitFor gives false within 30 000 ms, the test
     * fails with "timed out".
     */
    static void await(Callable<Boolean> done) throws Exception {
        assertTrue("timed out", Screens.waitFor(done, 30000));
    }

    @Test
    public void sendsAPostToThePlate() throws Exception {
        // The plate info reaches the screen as the COMMUNITY_INFO extra, and its plate_id "11" is
        // what the stored post must carry as plateId.
        TopicListParseBean.Info plate = new TopicListParseBean.Info();
        plate.plate_id = "11";
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        final Activity activity = Robolectric.buildActivity(WritePostsTeacherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WritePostsTeacherActivity.class)
                        .putExtra("COMMUNITY_INFO", plate)).setup().get();
        ((EditText) activity.findViewById(com.ralvodor.teacher.R.id.et_title)).setText("午睡故事推荐");
        ((EditText) activity.findViewById(com.ralvodor.teacher.R.id.et_content)).setText("推荐三本适合午睡前读的绘本。");
        ((CusRelativeLayoutOnlyTitle) activity.findViewById(com.ralvodor.teacher.R.id.rel_content)).rightMostButton.performClick();

        // The screen finishing is the sign that the send is done; only after that is the posts
        // list read.
        await(activity::isFinishing);
        // Starts from the last stored post, then the loop switches to any post with the expected
        // title, so a later unrelated post isn't checked. If several match, the last match wins.
        // An empty list makes get(-1) throw.
        DiscoverRoutes.Post post = DiscoverRoutes.posts.get(DiscoverRoutes.posts.size() - 1);
        for (DiscoverRoutes.Post p : DiscoverRoutes.posts) {
            if ("午睡故事推荐".equals(p.title)) {
                post = p;
            }
        }
        assertEquals("午睡故事推荐", post.title);
        assertEquals("11", post.plateId);
        // Uses contains rather than equals, so content with extra text around it still passes; on
        // failure the message shows the actual content.
        assertTrue(post.content, post.content.contains("推荐三本适合午睡前读的绘本。"));
    }
}
