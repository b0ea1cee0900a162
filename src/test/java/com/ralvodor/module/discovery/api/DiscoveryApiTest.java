/*
 * Calls the discovery and expert-detail requests against the in-process backend and inspects the
 * parsed beans that reach the view callbacks. Tab stands in for both views and keeps only the
 * index and expert results. Each test clears the kept field before a new request, so await ends
 * only on the fresh reply. The index test shows a two-per-page split of three hot posts, newest
 * first, with banners and habits only on page 1. The expert test shows one article for expert 2
 * and errcode 404 for an unknown id.
 */
package com.ralvodor.module.discovery.api;

import android.app.Application;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.DiscoverRoutes;
import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoveryDataBean;
import com.ralvodor.bean.DiscoveryExpertBean;
import com.ralvodor.bean.DiscoveryGoodHabitBean;
import com.ralvodor.bean.DiscoveryHotTopicListBean;
import com.ralvodor.bean.ExpertPersonalHomeBean;
import com.ralvodor.http.HttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;
import com.ralvodor.teacher.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The discovery requests: the index brings banners, habits, experts and the hot posts
 * page by page, newest first; an expert's home page brings his articles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiscoveryApiTest {

    /**
     * Implements both view interfaces so one object can serve either API. The banner, expert,
     * hot-topic and habit callbacks are ignored because the tests read the combined index.
     */
    static class Tab implements DiscoveryView, ExpertDetailView {
        DiscoveryDataBean index;
        ExpertPersonalHomeBean expert;
        Boolean expertOk;

        public void onBannersLoaded(boolean success, DiscoveryBannerBean data) { }
        public void onExpertsLoaded(boolean success, DiscoveryExpertBean data) { }
        public void onHotTopicsLoaded(boolean success, DiscoveryHotTopicListBean data) { }
        public void onHabitsLoaded(boolean success, DiscoveryGoodHabitBean data) { }
        /**
         * Stores the bean whatever the success flag, so a failed load still ends the wait and then
         * fails on content.
         */
        public void onDiscoverIndexLoaded(boolean success, DiscoveryDataBean data) { index = data; }
        public void onExpertDetailLoaded(boolean success, ExpertPersonalHomeBean data) { expertOk = success; expert = data; }
    }

    @Before
    public void setUp() {
        BackendServer.start();
        DiscoverRoutes.reset();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Fails with "timed out" after 30 seconds instead of blocking the run.
        assertTrue("timed out", Screens.waitFor(done, 30000));
    }

    @Test
    public void indexPagesThroughTheHotPosts() throws Exception {
        final Tab tab = new Tab();
        DiscoveryApi api = new DiscoveryApi(tab);
        // Page 1 of size 2: three posts exist, so this page holds two and page 2 holds the
        // remaining one.
        api.loadDiscoverIndex(false, 1, 2);
        await(() -> tab.index != null);
        assertEquals(1, tab.index.adBars.ads.size());
        assertEquals(3, tab.index.habit.size());
        assertEquals("李专家", tab.index.experts.get(0).name);
        assertEquals(2, tab.index.hot.posts.size());
        assertEquals("入园焦虑的三个应对方法", tab.index.hot.posts.get(0).title);

        // Cleared so the wait below cannot end on page 1's reply.
        tab.index = null;
        api.loadDiscoverIndex(false, 2, 2);
        await(() -> tab.index != null);
        // Page 2 carries no banners, so adBars stays null in the parsed bean.
        assertNull("later pages carry the posts alone", tab.index.adBars);
        assertEquals(1, tab.index.hot.posts.size());
        assertEquals("孩子午睡总是不肯睡怎么办", tab.index.hot.posts.get(0).title);
    }

    @Test
    public void expertHomeListsHisArticles() throws Exception {
        final Tab tab = new Tab();
        ExpertDetailApi api = new ExpertDetailApi(tab);
        // Expert id 2, page 1, page size 10. Expert 2 is 赵专家, who has one article, the same post
        // the discovery index lists as newest.
        api.loadExpertDetail(false, 2, 1, 10);
        await(() -> tab.expert != null);
        assertEquals("赵专家", tab.expert.expert.name);
        assertEquals(1, tab.expert.main.size());
        assertEquals("入园焦虑的三个应对方法", tab.expert.main.get(0).title);

        tab.expert = null;
        api.loadExpertDetail(false, 99, 1, 10);
        await(() -> tab.expert != null);
        // An unknown expert, id 99, still reaches the callback, with errcode 404 set in the bean.
        assertEquals(404, tab.expert.errcode);
    }
}
