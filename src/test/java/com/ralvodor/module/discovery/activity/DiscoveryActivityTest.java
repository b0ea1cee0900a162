/*
 * Opens DiscoveryActivity against the in-process backend and checks what the loaded index puts on
 * screen: the expert names, the expert column card, and the hot-post list. Clicks on a post, a
 * habit entry and the banner must start the matching screens. Each test waits on the asynchronous
 * load before reading views. setUp resets DiscoverRoutes so that state changed by other tests
 * cannot leak in. The last test checks that recreating the activity restores one DiscoveryFragment
 * and does not add a second one.
 */
package com.ralvodor.module.discovery.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.DiscoverRoutes;
import com.ralvodor.bean.DiscoveryHotTopicListBean;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.discovery.fragment.DiscoveryFragment;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.activity.CommunityActivity;
import com.ralvodor.teacher.activity.TopicDetailActivity;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.util.AppLinkOptions;
import com.ralvodor.util.ProtocolRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.prefs.PrefsHelper;

import static com.ralvodor.teacher.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discovery screen (opened by the home frame's community tab) loads the index from the
 * backend and shows the experts, the expert column's card and the hot posts; its habit entry and
 * banner open their pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiscoveryActivityTest {

    @Before
    public void setUp() {
        BackendServer.start();
        // Returns the backend's discovery data to its starting set, so the expected names and
        // titles hold whatever ran before.
        DiscoverRoutes.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Preferences are initialised before the HTTP client and the screens that read them.
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
        // Without a router factory, link clicks from the habit entry and banner would have nothing
        // to resolve them to screens.
        ProtocolRouter.setRouterFactory(new AppLinkOptions()); // as MyApplication does
    }

    @Test
    public void showsExpertsAndHotPostsAndOpensAPost() throws Exception {
        Activity activity = Robolectric.buildActivity(DiscoveryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscoveryActivity.class)).setup().get();
        // The wait result is not asserted here; the next assertion fails with the shown text as
        // its message if the load never came.
        Screens.waitFor(() -> Screens.texts(activity.getWindow().getDecorView()).contains("李专家"), 30000);
        String shown = Screens.texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("李专家") && shown.contains("热门话题"));
        // the expert column's card: the newest expert post, under its own author
        String column = Screens.texts(activity.findViewById(com.ralvodor.teacher.R.id.rel_expert_on_live));
        // The card must show the newest expert post under its own author, 赵专家. 李专家 is the first
        // expert of the list and must not appear there.
        assertTrue(column, column.contains("入园焦虑的三个应对方法") && column.contains("赵专家") && !column.contains("李专家"));

        ListView list = find(activity.getWindow().getDecorView(), RefreshListView.class);
        List<String> titles = new ArrayList<>();
        // Header and footer rows are skipped, so only adapter items, which are HotTopicArticle
        // beans, are cast.
        int first = list.getHeaderViewsCount();
        for (int i = first; i < list.getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((DiscoveryHotTopicListBean.HotTopicArticle) list.getItemAtPosition(i)).title);
        }
        assertTrue(titles.toString(), titles.contains("孩子午睡总是不肯睡怎么办") && titles.contains("入园焦虑的三个应对方法"));

        // getView with a null convert view inflates a row bound to the first item. Clicking its
        // inner article view starts the detail screen without needing laid-out list children.
        list.getAdapter().getView(first, null, list).findViewById(com.ralvodor.teacher.R.id.rel_topic_article_item).performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        // The detail intent carries the clicked post's post_id as a string extra.
        assertEquals(((DiscoveryHotTopicListBean.HotTopicArticle) list.getItemAtPosition(first)).post_id,
                topic.getStringExtra("post_id"));
    }

    @Test
    public void habitEntryAndBannerOpenTheirPages() throws Exception {
        Activity activity = Robolectric.buildActivity(DiscoveryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscoveryActivity.class)).setup().get();
        // The habit view and its click listener only exist after the index loads, so both are
        // waited on before clicking.
        assertTrue(Screens.waitFor(() -> activity.findViewById(com.ralvodor.teacher.R.id.discovery_habit1) != null
                && activity.findViewById(com.ralvodor.teacher.R.id.discovery_habit1).hasOnClickListeners(), 30000));
        View habit = activity.findViewById(com.ralvodor.teacher.R.id.discovery_habit1);
        habit.performClick();
        Intent page = Screens.nextStarted(activity, 30000);
        assertEquals(WebviewAct.class.getName(), Screens.target(page));
        String url = page.getStringExtra("weburl");
        // The "\A" delimiter makes the Scanner return the whole page as one token. The page served
        // at the intent's URL must name the first habit template.
        assertTrue(url, new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next()
                .contains(DiscoverRoutes.templates.get(0).name));

        assertTrue(Screens.waitFor(() -> activity.findViewById(com.ralvodor.teacher.R.id.iv_ads) != null, 30000));
        View banner = activity.findViewById(com.ralvodor.teacher.R.id.iv_ads);
        ((View) banner.getParent()).performClick();
        assertEquals(CommunityActivity.class.getName(), Screens.target(Screens.nextStarted(activity, 30000)));
    }

    @Test
    public void aRecreatedScreenHoldsOneDiscoveryFragment() {
        ActivityController<DiscoveryActivity> controller = Robolectric.buildActivity(DiscoveryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscoveryActivity.class)).setup();
        // recreate destroys and rebuilds the activity, restoring fragments from saved state.
        controller.recreate();
        int shown = 0;
        for (android.support.v4.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            shown += f instanceof DiscoveryFragment ? 1 : 0;
        }
        // Exactly one means the restored fragment was kept and the activity did not add another on
        // top.
        assertEquals(1, shown);
    }
}
