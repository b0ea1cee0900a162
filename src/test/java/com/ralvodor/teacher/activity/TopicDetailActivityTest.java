package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.DiscoverRoutes;
import com.ralvodor.helper.AppState;
import com.ralvodor.http.HttpClient;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.view.MyWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import app.prefs.PrefsHelper;
import com.ralvodor.teacher.Screens;

import static com.ralvodor.teacher.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A topic opened from the discovery list shows its replies from the backend; the like buttons
 * like the post and a reply on the backend; its author can share it and finds 删除.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    @Before
    public void setUp() {
        BackendServer.start();
        DiscoverRoutes.reset();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
    }

    static void await(Callable<Boolean> done) throws Exception {
        assertTrue("timed out", Screens.waitFor(done, 30000));
    }

    static boolean listed(ListView list, String content) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof TopicReplyListParseBean.Reply && content.equals(((TopicReplyListParseBean.Reply) item).content)) {
                return true;
            }
        }
        return false;
    }

    /** The post's topic page, opened by the post's author. */
    private static Activity openPost(DiscoverRoutes.Post post) {
        PrefsHelper.putStringSync("openid", String.valueOf(post.memberid));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra("COMMUNITY_POST_SOURCE", "post_source_4").putExtra("post_id", post.postId)
                .putExtra("plate_id", post.plateId);
        return Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
    }

    /** The post body sits in a list header, which the list attaches only when laid out. */
    static <T> T header(ListView list, Class<T> type) {
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            T found = find(list.getAdapter().getView(i, null, list), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void showsRepliesAndLikesThePost() throws Exception {
        final DiscoverRoutes.Post post = DiscoverRoutes.posts.get(0);
        Activity activity = openPost(post);
        final ListView list = (ListView) activity.findViewById(com.ralvodor.teacher.R.id.listDetail);
        // The post page, once shown, tells the app through its JS bridge (the WebView's pageVisible).
        await(() -> header(list, MyWebView.class) != null);
        MyWebView page = header(list, MyWebView.class);
        Method visible = page.getClass().getMethod("pageVisible");
        visible.setAccessible(true);
        visible.invoke(page);
        await(() -> listed(list, "可以午睡前讲一个安静的故事。"));

        // share and 删除 read the post from the replies answer
        activity.findViewById(com.ralvodor.teacher.R.id.layout_interact_share).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(com.ralvodor.teacher.R.id.grid_share) != null);
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(com.ralvodor.teacher.R.id.right_btn).performClick();
        await(() -> Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(com.ralvodor.teacher.R.string.pop_shanchu)));
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(com.ralvodor.teacher.R.id.layout_like).performClick();
        await(() -> !post.likes.isEmpty());

        // the user scrolls to the reply and likes it: the backend keeps the like, and the reply's
        // row, laid out again, counts it
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof TopicReplyListParseBean.Reply) {
                list.setSelection(i);
            }
        }
        await(() -> replyRow(list) != null);
        replyRow(list).findViewById(com.ralvodor.teacher.R.id.layout_like).performClick();
        await(() -> !post.replies.get(0).likes.isEmpty());
        await(() -> replyRow(list) != null
                && "1".equals(((TextView) replyRow(list).findViewById(com.ralvodor.teacher.R.id.tv_like)).getText().toString()));
    }

    @Test
    public void onlyTheTopicPageOnTheAppsHostsGetsTheUser() throws Exception {
        final DiscoverRoutes.Post post = DiscoverRoutes.posts.get(0);
        // the hosts the restart answer names as the app's own
        AppState.mainTabs = new String[]{"127.0.0.1", ".appserver.example"};
        Activity activity = openPost(post);
        final ListView list = (ListView) activity.findViewById(com.ralvodor.teacher.R.id.listDetail);
        await(() -> header(list, MyWebView.class) != null);
        MyWebView page = header(list, MyWebView.class);
        assertTrue(page.getUrl(), page.getUrl().startsWith("http://127.0.0.1:" + BackendServer.PORT + "/"));
        assertTrue(page.jsGetData(0, ""), page.jsGetData(0, "").contains("\"openid\":\"" + post.memberid + "\""));
        Method userInfo = page.getClass().getMethod("getUserInfo");
        userInfo.setAccessible(true);
        assertTrue(userInfo.invoke(page).toString().contains("\"openid\":\"" + post.memberid + "\""));

        // a link in the post opens its page in place
        page.loadUrl("http://news.example/article/1");
        assertEquals("", page.jsGetData(0, ""));
        assertEquals("", userInfo.invoke(page));
    }

    @Test
    public void aTopicWithoutAPostIdShowsThePostIsDeleted() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra("COMMUNITY_POST_SOURCE", "post_source_4");
        Activity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        Screens.idle(500);
        assertTrue(find(activity.getWindow().getDecorView(), activity.getString(com.ralvodor.teacher.R.string.chatdetail_tip3)).isShown());
        assertTrue(!activity.findViewById(com.ralvodor.teacher.R.id.listDetail).isShown());
    }

    /** The shown row of the reply "可以午睡前讲一个安静的故事。", or null. */
    static View replyRow(ListView list) {
        View row = find(list, "可以午睡前讲一个安静的故事。");
        while (row != null && row.getId() != com.ralvodor.teacher.R.id.rel_chatdetail_item) {
            row = (View) row.getParent();
        }
        return row;
    }
}
