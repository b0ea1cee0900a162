/*
 * Drives KuaixinApi against a local BackendServer that each test starts, and polls until the
 * expected reply arrives. Each reply body is stored in a map keyed by the task id handed to
 * onSuccess. The first test loads the templates for kindergarten "2001" and publishes a letter
 * that uses the first template's id. It then checks the record the server stored, and fetches the
 * share URL built from the returned timelineId to look for the title. The second test publishes
 * with empty class ids and expects errcode 1 and no stored newsletter.
 */
package com.ralvodor.module.kuaixin;

import android.app.Application;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.DiscoverRoutes;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.parseBean.KuaixinPublishParseBean;
import com.ralvodor.parseBean.KuaixinTemplateParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import com.ralvodor.teacher.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The newsletter requests: the templates and stages come from the server, a
 * newsletter is published to a class and its share page shows it; one without a class is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KuaixinApiTest {

    /**
     * Only onSuccess is overridden, so a failed request never adds a key and the await on it times
     * out. A second reply for the same task id would overwrite the first.
     */
    static class Replies extends HttpCallback2 {
        final Map<Integer, String> by = new HashMap<>();

        @Override
        public void onSuccess(int task, String result) {
            by.put(task, result);
        }
    }

    @Before
    public void setUp() {
        BackendServer.start();
        // Clears the stored newsletters so that index 0 in the assertions is this test's letter,
        // and so that isEmpty in the refusal test reflects only this test.
        DiscoverRoutes.reset();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Polls the condition through Screens.waitFor for up to 30000 ms and fails with "timed out" if
     * it never turns true.
     */
    static void await(Callable<Boolean> done) throws Exception {
        assertTrue("timed out", Screens.waitFor(done, 30000));
    }

    @Test
    public void newsletterIsPublishedAndShared() throws Exception {
        final Replies replies = new Replies();
        KuaixinApi api = new KuaixinApi();
        api.loadTemplates(RuntimeEnvironment.getApplication(), "2001", replies);
        // The task id passed to onSuccess is the string resource of the request, so this key shows
        // that the template reply in particular has arrived.
        await(() -> replies.by.containsKey(R.string.homelandapp_timeline_templatelist));
        KuaixinTemplateParseBean templates = GsonUtil.fromJson(replies.by.get(R.string.homelandapp_timeline_templatelist), KuaixinTemplateParseBean.class);
        assertEquals(2, templates.templates.size());
        assertEquals("晨间活动", templates.stages.get(0).name);

        KuaixinPublishBean letter = KuaixinPublishBean.build("2001", "3001", "3001", "阳光幼儿园", "大一班");
        letter.title = "春天来了";
        letter.content = "今天我们去公园找春天";
        // Takes the id from the server's own template list so the publish refers to a template the
        // server knows.
        letter.templateId = templates.templates.get(0).templateId;
        api.publish(letter, replies);
        await(() -> replies.by.containsKey(R.string.homelandapp_timeline_publish));
        KuaixinPublishParseBean published = GsonUtil.fromJson(replies.by.get(R.string.homelandapp_timeline_publish), KuaixinPublishParseBean.class);
        assertEquals(0, published.errcode);
        // The stored record's checkinIds equals the class id "3001" given to build, which shows
        // the class reached the server.
        assertEquals("3001", DiscoverRoutes.newsletters.get(0).getString("checkinIds"));

        // A one-element array lets the anonymous callback hand the page back, because captured
        // locals must be effectively final.
        final String[] page = new String[1];
        HttpClient.getInstance().request(api.getShareUrl(RuntimeEnvironment.getApplication(), "2001", published.timelineId), null,
                new HttpCallback2() {
                    @Override
                    public void onSuccess(int task, String result) {
                        page[0] = result;
                    }
                });
        await(() -> page[0] != null);
        assertTrue(page[0], page[0].contains("<h1>春天来了</h1>"));
    }

    @Test
    public void newsletterWithoutAClassIsRefused() throws Exception {
        final Replies replies = new Replies();
        // Both the class ids and the class name are empty, which the server answers with errcode
        // 1.
        KuaixinPublishBean letter = KuaixinPublishBean.build("2001", "", "", "阳光幼儿园", "");
        letter.title = "春天来了";
        new KuaixinApi().publish(letter, replies);
        await(() -> replies.by.containsKey(R.string.homelandapp_timeline_publish));
        assertEquals(1, GsonUtil.fromJson(replies.by.get(R.string.homelandapp_timeline_publish), KuaixinPublishParseBean.class).errcode);
        assertTrue(DiscoverRoutes.newsletters.isEmpty());
    }
}
