/*
 * Issues the discovery screen's HTTP requests and turns each response into a typed bean for a
 * DiscoveryView. Every load method builds RequestParams with the caching flag, sometimes adds
 * paging, and hands them to the shared HttpClient under a string resource id. All requests share
 * one handler, which switches on that same id to choose the bean class to parse into and the view
 * method to call. Success sends true with the parsed bean, and failure sends false with null.
 */
package com.ralvodor.module.discovery.api;

import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoveryDataBean;
import com.ralvodor.bean.DiscoveryExpertBean;
import com.ralvodor.bean.DiscoveryGoodHabitBean;
import com.ralvodor.bean.DiscoveryHotTopicListBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class DiscoveryApi {
    private DiscoveryView view;
    /**
     * One handler instance serves all five requests and tells them apart only by the id each
     * request was issued with. A new endpoint therefore needs a matching case in both onSuccess
     * and onFailure, or its result is dropped.
     */
    private HttpCallback2 callback = new DiscoveryResponseHandler();

    public DiscoveryApi(DiscoveryView view) {
        this.view = view;
    }

    public void loadBanners(boolean needCache) {
        RequestParams params = new RequestParams();
        // needCache is passed through unchanged; what it does is decided inside RequestParams and
        // HttpClient.
        params.setLoadCache(needCache);
        HttpClient.getInstance().request(R.string.api_teacher_discover_banner,
                params,
                callback);
    }

    public void loadExperts(boolean needCache) {
        RequestParams params = new RequestParams();
        params.setLoadCache(needCache);
        HttpClient.getInstance().request(R.string.api_teacher_discover_expert,
                params,
                callback);
    }

    public void loadPosts(boolean needCache, int page, int pageSize) {
        RequestParams params = new RequestParams();
        params.setLoadCache(needCache);
        // Paging values go out as strings, so page 3 with pageSize 20 becomes page="3" and
        // page_size="20". No range check is made here.
        params.addParam("page", "" + page);
        params.addParam("page_size", "" + pageSize);
        HttpClient.getInstance().request(R.string.api_teacher_discover_posts,
                params,
                callback);
    }

    public void loadHabits(boolean needCache) {
        RequestParams params = new RequestParams();
        params.setLoadCache(needCache);
        HttpClient.getInstance().request(R.string.api_teacher_discover_habit,
                params,
                callback);
    }

    /**
     * Fetches the combined index, parsed into a DiscoveryDataBean, which carries several sections
     * in one response instead of one section per request.
     */
    public void loadDiscoverIndex(boolean needCache, int page, int pageSize) {
        RequestParams params = new RequestParams();
        params.setLoadCache(needCache);
        params.addParam("page", "" + page);
        params.addParam("page_size", "" + pageSize);
        HttpClient.getInstance().request(R.string.api_teacher_discover_discoverIndex,
                params,
                callback);
    }

    /**
     * Routes both outcomes by request id. Ids not listed fall to default and are ignored without
     * notifying the view.
     */
    private class DiscoveryResponseHandler extends HttpCallback2 {
        @Override
        public void onSuccess(int what, String response) {
            switch (what) {
                case R.string.api_teacher_discover_banner: {
                    DiscoveryBannerBean data = GsonUtil.fromJson(response, DiscoveryBannerBean.class);
                    view.onBannersLoaded(true, data);
                    break;
                }
                case R.string.api_teacher_discover_expert: {
                    DiscoveryExpertBean data = GsonUtil.fromJson(response, DiscoveryExpertBean.class);
                    view.onExpertsLoaded(true, data);
                    break;
                }
                case R.string.api_teacher_discover_posts: {
                    DiscoveryHotTopicListBean data = GsonUtil.fromJson(response, DiscoveryHotTopicListBean.class);
                    view.onHotTopicsLoaded(true, data);
                    break;
                }
                case R.string.api_teacher_discover_habit: {
                    DiscoveryGoodHabitBean data = GsonUtil.fromJson(response, DiscoveryGoodHabitBean.class);
                    view.onHabitsLoaded(true, data);
                    break;
                }
                case R.string.api_teacher_discover_discoverIndex: {
                    DiscoveryDataBean data = GsonUtil.fromJson(response, DiscoveryDataBean.class);
                    view.onDiscoverIndexLoaded(true, data);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int what, Throwable throwable) {
            // Failures carry no data: each case sends false with a null bean of that endpoint's
            // type. The throwable is not passed on, so the view cannot tell why the request
            // failed.
            switch (what) {
                case R.string.api_teacher_discover_banner: {
                    DiscoveryBannerBean data = null;
                    view.onBannersLoaded(false, data);
                    break;
                }
                case R.string.api_teacher_discover_expert: {
                    DiscoveryExpertBean data = null;
                    view.onExpertsLoaded(false, data);
                    break;
                }
                case R.string.api_teacher_discover_posts: {
                    DiscoveryHotTopicListBean data = null;
                    view.onHotTopicsLoaded(false, data);
                    break;
                }
                case R.string.api_teacher_discover_habit: {
                    DiscoveryGoodHabitBean data = null;
                    view.onHabitsLoaded(false, data);
                    break;
                }
                case R.string.api_teacher_discover_discoverIndex: {
                    DiscoveryDataBean data = null;
                    view.onDiscoverIndexLoaded(false, data);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
