/*
 * Runs the community requests through HttpClient against the local backend and keeps each
 * request's raw result in Replies, keyed by the request's string resource id. The main test writes
 * a post, likes it, reads its detail, adds two replies and lists them in both orders. The other
 * test shows a blank title is refused with errcode 1 and nothing stored. setUp resets
 * DiscoverRoutes, so each test starts from the seeded posts alone; the refusal test counts three.
 */
package com.ralvodor.community.writepost;

import android.app.Application;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.DiscoverRoutes;
import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.discovery.mvp.request.TopicRequest;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

import org.json.JSONObject;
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
 * The community requests: a rich post is written to a plate and then read
 * back as a topic, liked, and its replies listed oldest first or newest first; an empty title is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpPostSenderTest {

    /** The last reply of each request, by its API key. */
    static class Replies extends HttpCallback2 {
        /**
         * A later result for the same key replaces the earlier one. Only onSuccess records, so a
         * request that doesn't succeed shows up as a timeout in await.
         */
        final Map<Integer, String> by = new HashMap<>();

        @Override
        public void onSuccess(int task, String result) {
            by.put(task, result);
        }
    }

    @Before
    public void setUp() {
        BackendServer.start();
        DiscoverRoutes.reset();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Polls the condition for up to 30 s and fails with "timed out".
     */
    static void await(Callable<Boolean> done) throws Exception {
        assertTrue("timed out", Screens.waitFor(done, 30000));
    }

    @Test
    public void writtenPostIsReadBackLikedAndReplied() throws Exception {
        final Replies replies = new Replies();
        // Writes to plate "11" with a content array holding one text block. The result's JSON
        // carries the new post_id.
        new HttpPostSender().sendPost(R.string.api_teacher_post_add, "11", "春游去哪里",
                "[{\"type\":\"text\",\"content\":\"推荐几个适合小班的地方\"}]", replies);
        await(() -> replies.by.containsKey(R.string.api_teacher_post_add));
        String postId = new JSONObject(replies.by.get(R.string.api_teacher_post_add)).getString("post_id");
        // The new post is expected first in the store, with its author nick filled in by the
        // server.
        assertEquals("王老师", DiscoverRoutes.posts.get(0).nick);

        TopicRequest topics = new TopicRequest();
        topics.likePost(postId, "11", replies);
        await(() -> replies.by.containsKey(R.string.api_like_post));
        // The like comes before the detail read, so the detail's isLike is expected to be true.
        topics.requestPostDetail(false, postId, "11", replies);
        await(() -> replies.by.containsKey(R.string.api_teacher_post_data));
        TopicDetailBean topic = GsonUtil.fromJson(replies.by.get(R.string.api_teacher_post_data), TopicDetailBean.class);
        assertEquals("春游去哪里", topic.post.title);
        assertEquals("育儿交流", topic.post.plate_name);
        assertTrue(topic.post.isLike());
        assertTrue("the writer may delete it", topic.post.canDelete());

        // two replies as the reply screen sends them
        for (String text : new String[]{"第一条", "第二条"}) {
            RequestParams reply = new RequestParams();
            reply.addParam("post_id", postId);
            reply.addParam("content", text);
            // Removing the key before each request makes await wait for this reply, not the
            // previous one.
            replies.by.remove(R.string.api_teacher_reply_add);
            HttpClient.getInstance().request(R.string.api_teacher_reply_add, reply, replies);
            await(() -> replies.by.containsKey(R.string.api_teacher_reply_add));
        }
        final Replies older = new Replies(), newer = new Replies();
        // Both calls pass both callbacks and differ only in the fifth argument. The assertions
        // expect the true call's result in older (oldest first) and the false call's in newer
        // (newest first), one result each.
        topics.requestReplies(false, postId, null, 1, true, 0, true, older, newer);
        topics.requestReplies(false, postId, null, 1, false, 0, true, older, newer);
        await(() -> older.by.size() == 1 && newer.by.size() == 1);
        TopicReplyListParseBean asc = GsonUtil.fromJson(older.by.get(R.string.api_teacher_post_replies), TopicReplyListParseBean.class);
        TopicReplyListParseBean desc = GsonUtil.fromJson(newer.by.get(R.string.api_teacher_post_replies), TopicReplyListParseBean.class);
        // Both replies are counted. Oldest first puts "第一条" at the top, and newest first puts
        // "第二条" there.
        assertEquals(2, asc.total_count);
        assertEquals("第一条", asc.replies.get(0).content);
        assertEquals("第二条", desc.replies.get(0).content);
    }

    @Test
    public void postWithoutATitleIsRefused() throws Exception {
        final Replies replies = new Replies();
        // A title of one space counts as empty. The refusal still arrives through onSuccess,
        // carried as errcode 1 in the result.
        new HttpPostSender().sendPost(R.string.api_teacher_post_add, "11", " ", "[]", replies);
        await(() -> replies.by.containsKey(R.string.api_teacher_post_add));
        assertEquals(1, new JSONObject(replies.by.get(R.string.api_teacher_post_add)).getInt("errcode"));
        // Only the three posts restored by setUp's reset remain, so the refused post was not
        // stored.
        assertEquals(3, DiscoverRoutes.posts.size());
    }
}
