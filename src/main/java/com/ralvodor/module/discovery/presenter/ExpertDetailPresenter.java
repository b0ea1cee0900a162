/*
 * Relays expert home loads between an ExpertArticleCallback and ExpertDetailApi.
 * requestExpertDetail forwards to the api created in the constructor, and each result is passed to
 * the callback unchanged. The presenter also opens a topic's detail screen.
 */
package com.ralvodor.module.discovery.presenter;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.bean.ExpertPersonalHomeBean;
import com.ralvodor.module.discovery.ExpertArticleCallback;
import com.ralvodor.module.discovery.api.ExpertDetailApi;
import com.ralvodor.module.discovery.api.ExpertDetailView;
import com.ralvodor.teacher.activity.TopicDetailActivity;

public class ExpertDetailPresenter implements ExpertDetailView {

    private ExpertArticleCallback view;
    private ExpertDetailApi api;

    public void requestExpertDetail(boolean needCache, int expertId, int page, int pageSize) {
        api.loadExpertDetail(needCache, expertId, page, pageSize);
    }

    public ExpertDetailPresenter(ExpertArticleCallback view) {
        this.view = view;
        initApi();
    }

    private void initApi() {
        api = new ExpertDetailApi(this);
    }

    @Override
    public void onExpertDetailLoaded(boolean success, ExpertPersonalHomeBean data) {
        view.onGetExpertArticleListFinish(success, data);
    }

    /**
     * Only the post and plate ids go into the intent; unlike the discovery presenter, no source or
     * post detail extras are set.
     */
    public void openTopicDetail(Context context, String plateId, String postId) {
        Intent intent = new Intent();
        intent.setClass(context, TopicDetailActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("plate_id", plateId);
        context.startActivity(intent);
    }
}
