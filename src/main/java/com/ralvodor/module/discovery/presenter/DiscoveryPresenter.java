/*
 * Sits between a DiscoveryListView and DiscoveryApi: request methods forward to the api, and the
 * api's callbacks are relayed to the list view. The combined index response is split into the
 * separate banner, expert, habit and topic beans the view already accepts, so one request can fill
 * several sections. The presenter also keeps the post detail string from the index, opens the
 * expert, topic and plate screens, and passes on ad clicks and timed statistics.
 */
package com.ralvodor.module.discovery.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.ad.AdStatistics;
import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoveryDataBean;
import com.ralvodor.bean.DiscoveryExpertBean;
import com.ralvodor.bean.DiscoveryGoodHabitBean;
import com.ralvodor.bean.DiscoveryHotTopicListBean;
import com.ralvodor.module.discovery.DiscoveryListView;
import com.ralvodor.module.discovery.activity.ExpertPersonalHomeActivity;
import com.ralvodor.module.discovery.api.DiscoveryApi;
import com.ralvodor.module.discovery.api.DiscoveryView;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.HuatiListActivity;
import com.ralvodor.teacher.activity.TopicDetailActivity;
import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.UmengUtils;

import java.util.HashMap;

public class DiscoveryPresenter implements DiscoveryView {

    private DiscoveryListView view;
    private DiscoveryApi api;
    /**
     * Holds the post detail from the latest index response that carried a non-empty one. It stays
     * null until such a response arrives.
     */
    private String postDetail;

    public DiscoveryPresenter(DiscoveryListView view) {
        this.view = view;
        initApi();
    }

    private void initApi() {
        api = new DiscoveryApi(this);
    }

    public void requestBanners(boolean needCache) {
        api.loadBanners(needCache);
    }

    public void requestHabits(boolean needCache) {
        api.loadHabits(needCache);
    }

    public void requestExperts(boolean needCache) {
        api.loadExperts(needCache);
    }

    public void requestPosts(boolean needCache, int page, int pageSize) {
        api.loadPosts(needCache, page, pageSize);
    }

    public void loadData(boolean needCache, int page, int pageSize) {
        api.loadDiscoverIndex(needCache, page, pageSize);
    }

    @Override
    public void onBannersLoaded(boolean success, DiscoveryBannerBean data) {
        view.onBannersLoaded(success, data);
    }

    @Override
    public void onExpertsLoaded(boolean success, DiscoveryExpertBean data) {
        view.onExpertsLoaded(success, data);
    }

    @Override
    public void onHotTopicsLoaded(boolean success, DiscoveryHotTopicListBean data) {
        view.onHotTopicsLoaded(success, data);
    }

    @Override
    public void onHabitsLoaded(boolean success, DiscoveryGoodHabitBean data) {
        view.onGoodHabitsLoaded(success, data);
    }

    @Override
    public void onDiscoverIndexLoaded(boolean success, DiscoveryDataBean data) {
        // On failure the api passes null, so an empty bean is created to keep the field checks
        // below from throwing. success is still forwarded as false.
        if (data == null) {
            data = new DiscoveryDataBean();
        }
        // An index response without post detail keeps the previously stored value instead of
        // clearing it.
        if (!TextUtils.isEmpty(data.postDetail)) {
            postDetail = data.postDetail;
        }
        // A section is forwarded only when its field is present. Each split bean copies errcode
        // and errmsg, so the view sees the index's status.
        if (data.adBars != null) {
            DiscoveryBannerBean adBars = new DiscoveryBannerBean();
            adBars.adBars = data.adBars;
            adBars.errcode = data.errcode;
            adBars.errmsg = data.errmsg;
            view.onBannersLoaded(success, adBars);
        }
        // Experts are sent if either the expert post or the expert list is present, and the
        // missing one is passed as null.
        if (data.expert_post != null || data.experts != null) {
            DiscoveryExpertBean expert = new DiscoveryExpertBean();
            expert.expert_post = data.expert_post;
            expert.experts = data.experts;
            expert.errcode = data.errcode;
            expert.errmsg = data.errmsg;
            view.onExpertsLoaded(success, expert);
        }
        if (data.habit != null) {
            DiscoveryGoodHabitBean habit = new DiscoveryGoodHabitBean();
            habit.habit = data.habit;
            habit.errcode = data.errcode;
            habit.errmsg = data.errmsg;
            view.onGoodHabitsLoaded(success, habit);
        }
        // Hot topics are sent unconditionally, even when hot and top are both null, so the topic
        // list is notified on every index result, failures included.
        DiscoveryHotTopicListBean topic = new DiscoveryHotTopicListBean();
        topic.hot = data.hot;
        topic.top = data.top;
        topic.errcode = data.errcode;
        topic.errmsg = data.errmsg;
        view.onHotTopicsLoaded(success, topic);
    }

    public void openExpertHome(Context context, int expertId, String name, String avatar) {
        Intent intent = new Intent(context, ExpertPersonalHomeActivity.class);
        intent.putExtra("expertid", expertId);
        intent.putExtra("expert_cover", avatar);
        intent.putExtra("expert_name", name);
        ActivityLauncher.startActivity(context, intent);
    }

    /**
     * Records an analytics event, then opens the topic screen with a fixed post source tag plus
     * the caller's source and postDetail. The activity is started through the context directly,
     * not through ActivityLauncher.
     */
    public void openTopicDetail(Context context, String plateId, String postId, int source, String postDetail) {
        UmengUtils.trackEventSafely(context, context.getString(R.string.event_explore_bottombroad));

        Intent intent = new Intent();
        intent.setClass(context, TopicDetailActivity.class);
        intent.putExtra("COMMUNITY_POST_SOURCE", "post_source_4");
        intent.putExtra("post_id", postId);
        intent.putExtra("plate_id", plateId);
        intent.putExtra("INTENT_TOPIC_POSTDETAIL", postDetail);
        intent.putExtra("INTENT_TOPIC_SOURCE", source);
        context.startActivity(intent);
    }

    public void openPlateList(Context context, CommunityParseBean.Plate plate) {
        // A null plate opens nothing.
        if (plate != null) {
            Intent it = new Intent(context, HuatiListActivity.class);
            it.putExtra("COMMUNITY_PLATE", plate);
            ActivityLauncher.startActivity(context, it);
        }
    }

    public String getPostDetail() {
        return postDetail;
    }

    public void trackAdClick(Context context, int appId, int sourc, DiscoveryBannerBean.AdBarsEntity.AdEntity adv) {
        AdStatistics.trackAdClick(context, appId, sourc, adv);
    }

    public void reportStatistics(Context context, HashMap<String, String> options) {
        // Reporting needs a non-empty start_time, and end_time is stamped with the current time in
        // seconds. With start_time "100" and a current time of 160, report gets start 100, end 160
        // and a copy of all options. The caller's map is then cleared, so a later call without a
        // new start_time reports nothing.
        if (options != null && !TextUtils.isEmpty(options.get("start_time"))) {
            options.put("end_time", "" + TrackCrypto.currentTimeSeconds());
            long start = StringUtils.parseLong(options.get("start_time"));
            long end = StringUtils.parseLong(options.get("end_time"));
            HashMap<String, String> param = new HashMap<String, String>();
            param.putAll(options);
            AdStatistics.report(context, start, end, param);
            options.clear();
        }
    }
}
