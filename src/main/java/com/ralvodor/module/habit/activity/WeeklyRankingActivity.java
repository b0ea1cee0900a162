/*
 * Shows the weekly ranking for one habit template in a kindergarten: a header with the habit name,
 * color band and cover image sits above a pull-to-refresh list. A WeeklyRankingPresenter receives
 * this activity as its WeeklyRankingView and is asked to load with the kindergarten id and
 * template id from the Intent. It reports back through showHabitInfo, showRankingListData,
 * stopLoadingView and setReTryView. Only pull-to-refresh and retry reload data, because load-more
 * is turned off and its handler is empty.
 */
package com.ralvodor.module.habit.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.WeeklyRankingBean;
import com.ralvodor.module.habit.adapter.WeeklyRankingAdapter;
import com.ralvodor.module.habit.presenter.WeeklyRankingPresenter;
import com.ralvodor.module.habit.view.WeeklyRankingView;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.TextFont;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 周排行.
 *
 */
public class WeeklyRankingActivity extends FrameBaseActivity implements WeeklyRankingView {
    private WeeklyRankingPresenter presenter;

    private CusRelativeLayout parentLayout;
    private TextView emptyTipView;

    private WeeklyRankingAdapter adapter;
    /**
     * Shared with the adapter and changed in place with clear and addAll, so the adapter sees new
     * rows after notifyDataSetChanged; assigning a new list here would detach it.
     */
    private List<WeeklyRankingBean.RankBean> rankingList = new ArrayList<>();

    //头部view
    private View headerView;
    private View topView;
    private TextView habitNameView;
    private TextFont aboutView;
    private ImageView coverView;

    private String kindergartenId;
    /**
     * Defaults to 0; loadIntentData passes the current value as the default, so a missing
     * "templateid" extra leaves it at 0.
     */
    private int templateId;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_good_habit_weekly_ranking);
    }

    @Override
    protected void findViewById() {
        presenter = new WeeklyRankingPresenter(this);

        parentLayout = (CusRelativeLayout) mFindViewById(R.id.rel_parent);
        emptyTipView = (TextView) mFindViewById(R.id.tv_empty_tip);

        parentLayout.backButtonView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        parentLayout.backButtonView.setOnClickListener(this);
        parentLayout.refreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the whole ranking with the same ids; no page number is involved.
                presenter.loadRanking(false, kindergartenId, templateId);
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    protected void processBiz() {
        loadIntentData();
        initTitle();
        initListView();

        showLoadingView();
        // The first request of the screen; the later refresh and retry calls use the same
        // arguments.
        presenter.loadRanking(false, kindergartenId, templateId);
    }

    @Override
    public void refresh(Object... objects) {
    }

    private void loadIntentData() {
        Intent _data = getIntent();
        kindergartenId = _data.getStringExtra("kindergartenid");
        // getIntExtra returns the default when the key is missing or holds a non-int value such as
        // a String.
        templateId = _data.getIntExtra("templateid", templateId);

        AppLogger.logInfo("kid-->" + kindergartenId + "  habitId-->" + templateId);
    }

    private void initTitle() {
        parentLayout.titleTextView.setText(R.string.title_weekly_ranking);
    }

    private void initListView() {
        // Load-more stays off for this screen, since the full ranking arrives in one request.
        parentLayout.refreshListView.setPullLoadEnable(false);
        parentLayout.refreshListView.setPullRefreshEnable(true);

        //头部
        headerView = View.inflate(this, R.layout.activity_good_habit_weekly_ranking_header, null);
        topView = mFindViewById(headerView, com.ralvodor.wallet.R.id.rel_top);
        habitNameView = (TextView) mFindViewById(headerView, R.id.tv_habit_name);
        aboutView = (TextFont) mFindViewById(headerView, R.id.tf_about);
        aboutView.setOnClickListener(this);
        coverView = (ImageView) mFindViewById(headerView, R.id.iv_habit_cover);
        // The header is a list header, so it scrolls with the ranking rows.
        parentLayout.refreshListView.addHeaderView(headerView);

        adapter = new WeeklyRankingAdapter(this, rankingList);
        parentLayout.refreshListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tf_about:
                // Asks the presenter to open the habit description page, then logs the
                // instructions analytics event.
                presenter.openDescUrl(this);
                UmengUtils.onEvent(this, this.getString(R.string.event_habit_habit_instructions_admin));
                break;
        }
    }

    @Override
    public void showRankingListData(List<WeeklyRankingBean.RankBean> list) {
        // Only a non-empty result replaces the rows. A null or empty result just shows the empty
        // tip and leaves earlier rows and list visibility as they were.
        if (list != null && list.size() > 0) {
            rankingList.clear();
            rankingList.addAll(list);
            adapter.notifyDataSetChanged();
            parentLayout.refreshListView.setVisibility(View.VISIBLE);
            emptyTipView.setVisibility(View.GONE);
        } else {
            emptyTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showHabitInfo(WeeklyRankingBean.InfoBean infoBean) {
        if (infoBean != null) {
            habitNameView.setText(infoBean.name);
            // Color.parseColor throws IllegalArgumentException for strings it cannot read. The
            // error is only logged and the top view keeps its layout background.
            if (!TextUtils.isEmpty(infoBean.color)) {
                try {
                    topView.setBackgroundColor(Color.parseColor(infoBean.color));
                } catch (IllegalArgumentException e) {
                    AppLogger.logInfo("color-->" + infoBean.color);
                }
            }
            Glide.with(this).load(infoBean.banner).into(coverView);
        }
    }

    @Override
    public void showLoadingView() {
        // Hides the list while the loading indicator shows; stopLoadingView reverses both.
        parentLayout.hideList();
        parentLayout.showLoadingView();
    }

    @Override
    public void stopLoadingView() {
        parentLayout.hideLoadingView();
        parentLayout.showListView();
        // Stops both indicators, because the call can end either a first load or a
        // pull-to-refresh.
        parentLayout.refreshListView.stopRefresh();
        parentLayout.refreshListView.stopLoadMore();
    }

    @Override
    public void setReTryView() {
        // Installs the retry handler on the layout. A retry shows the loading view and repeats the
        // same ranking request.
        parentLayout.setRetryListener(new CusRelativeLayout.RetryListener() {
            @Override
            public void onRetry() {
                parentLayout.showLoadingView();
                presenter.loadRanking(false, kindergartenId, templateId);
            }
        });
    }
}
