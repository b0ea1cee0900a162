/*
 * Shows one discussion board's topic list: a header with the board's name, avatar and post and
 * reply counts, an optional header banner of notices, and a paged list of topics. The lifecycle
 * hooks find the views, attach listeners and, in processBiz, issue the first page request. Every
 * page request goes through requestTopics and comes back through the single TopicListCallback. A
 * successful page goes through handleTopicList, which refreshes the banner and board header and
 * appends rows to topicItems, the list the adapter displays. pageNumber is shared state: load-more
 * raises it, a failed request lowers it again, and reloadFirstPage resets it to 1.
 */
package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prefs.UiUtils;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.TopicListAdapter;
import com.ralvodor.teacher.adapter.v3.TopicBannerAdapter;
import com.ralvodor.teacher.newteacher.writeposts.WritePostsTeacherActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.ViewStateHelper;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.view.BannerView;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题列表
 * 发帖
 */

public class HuatiListActivity extends FrameBaseActivity {
    /**
     * 版块ID
     */
    private String plateId;
    private View homeButton;
    private TextView titleView;
    private RefreshListView listView;
    /**
     * Next page to request, starting at 1; the callback relies on a value of 1 or less meaning a
     * first page whose rows replace the list.
     */
    private int pageNumber = 1;
    private View emptyView;
    private View loadFailView;
    /**
     * One callback instance serves every page request, so the request id tells responses apart.
     */
    private HttpCallback httpCallback = new TopicListCallback();
    private ImageView iv_loading;
    /**
     * Sent as the request code when opening the post editor; onActivityResult compares requestCode
     * against it.
     */
    private final static int REQUEST_WRITE = 1011;
    /**
     * Compared against the result code, not the request code, in onActivityResult.
     */
    private final static int REQUEST_REPLY = 1012;
    private View writeTopicButton;
    private Intent intent;
    /**
     * Board details from the latest successful page; the write and essence buttons do nothing but
     * log until it is set.
     */
    private TopicListParseBean.Info info;
    /**
     * 讨论区头像
     */
    private ImageView plateImage;
    private View essenceButton;
    private View ruleButton;
    /**
     * 讨论区详情--发帖数
     */
    private TextView topicCountView;
    /**
     * 讨论区详情--回复数
     */
    private TextView replyCountView;
    private TopicListAdapter adapter;
    /**
     * Backing list handed to the adapter when the adapter is created, so clearing or appending
     * here changes what the list shows once the adapter is notified.
     */
    private ArrayList<Object> topicItems;
    /**
     * Its left padding doubles as a flag: greater than zero while the banner is attached as a list
     * header, zero once it has been removed.
     */
    private BannerView bannerView;//顶置

    @Override
    protected void loadLayout() {
        setContentView(R.layout.huati_list_activity);
    }

    @Override
    protected void findViewById() {
        listView = (RefreshListView) findViewById(R.id.listClassList);
        // Pull-to-refresh stays off until the first page has loaded; handleTopicList turns it on.
        listView.setPullRefreshEnable(false);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        loadFailView = findViewById(R.id.ly_loading_fail);
        loadFailView.setBackgroundResource(R.color.translucent);
        // Kept so processBiz can read the board extras later.
        intent = getIntent();
        homeButton = findViewById(R.id.imgToHome);
        titleView = (TextView) findViewById(R.id.textClassName);
        writeTopicButton = findViewById(R.id.tv_write_topic);
        writeTopicButton.setVisibility(View.GONE);
        plateImage = (RoundedCornerImageView) findViewById(R.id.iv_plate);
        essenceButton = findViewById(R.id.tv_essence_topic);
        ruleButton = findViewById(R.id.tv_rule_description);
        topicCountView = (TextView) findViewById(R.id.tv_topic_count);
        replyCountView = (TextView) findViewById(R.id.tv_reply_count);
        // Adds the banner header now, before showPlateInfo sets the adapter, because older
        // ListView versions reject addHeaderView after setAdapter.
        initBanner();
        listView.setAutoLoadEnable(true);
        PublicUtils.bindScrollToTop(findViewById(R.id.rel_title_navibar),listView);
    }

    private void initBanner() {
        // With a 15dp padding the banner height below is five times that, about 75dp, and the
        // padding insets it on the left, top and right only.
        bannerPadding = getResources().getDimensionPixelOffset(R.dimen.dp15);
        bannerView = new BannerView(this);
        bannerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, bannerPadding * 5));
        bannerView.setPadding(bannerPadding, bannerPadding, bannerPadding, 0);
        listView.addHeaderView(bannerView);
        bannerView.setVisibility(View.GONE);
        // Keeps swipes on the banner from being taken as the swipe-back gesture.
        mSwipeBackLayout.addIgnoredView(bannerView);       // 避免banner引起侧滑返回失败
        mSwipeBackLayout.setScrollView(listView);  // 滑动消除
    }

    /**
     * Inflates the empty-view stub on the first call only; later calls just switch the cached
     * view's visibility.
     */
    private void showEmptyView(boolean show) {
        if (emptyView == null) {
            View emptyViewStub = findViewById(R.id.vstub_empty);
            emptyViewStub.setVisibility(View.VISIBLE);
            emptyView = findViewById(R.id.view_empty);
            emptyView.setBackgroundResource(R.color.translucent);
            TextView tv_empty = (TextView) emptyView.findViewById(R.id.tv_empty);
            tv_empty.setText(R.string.outbox_empty_content);
        }
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setListener() {
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(this);
        essenceButton.setOnClickListener(this);
        ruleButton.setOnClickListener(this);
        writeTopicButton.setOnClickListener(this);
        // Load-more moves to the next page and asks for cached data, while pull-to-refresh starts
        // over from page 1 without the cache.
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onLoadMore() {
                pageNumber++;
                requestTopics(true);
            }

            @Override
            public void onRefresh() {
                reloadFirstPage();
            }
        });
    }

    @Override
    protected void processBiz() {
        ViewStateHelper.showLoading(iv_loading, true);
        // An explicit plate_id is used for the first request as it stands; without one the board
        // comes from a parcelable extra, which also fills plateId.
        plateId = intent.getStringExtra("plate_id");
        String backString = intent.getStringExtra("backString");
        UiUtils.setBackText(this, TextUtils.isEmpty(backString) ? getString(R.string.back) : backString);
        if (TextUtils.isEmpty(plateId)) {
            showPlateInfo((CommunityParseBean.Plate) intent.getParcelableExtra("COMMUNITY_PLATE"), null);
        }
        // Always requests the current page, page 1 at this point, with the cache flag on; the list
        // adapter is created only when this response arrives.
        requestTopics(true);
        ViewStateHelper.setupListLoadFail(adapter, loadFailView, null);

        IntentFilter uploadImageIntent = new IntentFilter();
        uploadImageIntent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        uploadImageIntent.addAction(DEL_TOPIC_RECEIVER_ACTION);
    }

    /**
     * 显示讨论区信息
     */
    private void showPlateInfo(CommunityParseBean.Plate plate, TopicListParseBean.Info info) {
        // Response info takes priority over the parcelable plate; only info creates the adapter
        // and sets the write button, so a plate alone fills the header but leaves the list without
        // an adapter.
        if (info == null && plate == null) {
            return;
        }
        int postCount = 0, replyCount = 0;
        String headPic = "";
        String plateName = "";
        if (info != null) {
            postCount = info.post_count;
            replyCount = info.reply_count;
            headPic = info.photo;
            plateName = info.name;
            plateId = info.plate_id;
            writeTopicButton.setVisibility(info.canAddPost() ? View.VISIBLE : View.GONE);
            // The adapter is created once, on the first info received, and the expert flag
            // (plate_expert equal to 1) is fixed from that first response.
            if (adapter == null) {
                topicItems = new ArrayList<>();
                adapter = new TopicListAdapter(HuatiListActivity.this, topicItems, (info.plate_expert == 1));
                listView.setAdapter(adapter);
            }
            // Refreshed on every page because info can carry a different plate_id than the one the
            // screen was opened with.
            adapter.setPlateId(plateId);
            adapter.setBackString(info.name);
        } else if (plate != null) {
            postCount = plate.post_count;
            replyCount = plate.reply_count;
            headPic = plate.photo;
            plateName = plate.name;
            plateId = plate.plate_id;
        }
        // The counts fall back to 0, and the image and title to empty text, when no source
        // supplied them.
        topicCountView.setText(getString(R.string.huatilist_huatitext, postCount));
        replyCountView.setText(getString(R.string.huatilist_huifutext, replyCount));
        ImageLoadHelper.displayImageWithNothingPlaceholder(HuatiListActivity.this, headPic, plateImage);
        titleView.setText(plateName);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    protected void onDestroy() {
        ViewStateHelper.showLoading(iv_loading, false);
        // Nulled after release so that no later call reaches a released banner through this field.
        if (bannerView != null) {
            bannerView.release();
            bannerView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A single intent is built up by whichever case runs; the home and rule cases leave it
        // unused.
        Intent toWrite = new Intent();
        switch (v.getId()) {
            case R.id.imgToHome:
                finish();
                break;
            case R.id.tv_write_topic:
                // The analytics event below is recorded even when info is still null and nothing
                // opens.
                if (info != null) {
                    toWrite.setClass(HuatiListActivity.this, WritePostsTeacherActivity.class);
                    toWrite.putExtra("PUBLISH_TYPE", "TYPE_HUATI");
                    toWrite.putExtra("COMMUNITY_INFO", info);
                    ActivityLauncher.startActivityForResult(HuatiListActivity.this, toWrite, REQUEST_WRITE);
                }
                // 行为统计
                EventTracker.getInstance().trackMeCommunity(HuatiListActivity.this, 2);
                break;
            case R.id.tv_essence_topic:
                if (info != null) {
                    toWrite.putExtra("COMMUNITY_INFO", info);
                    toWrite.setClass(HuatiListActivity.this, EssenceTopicAty.class);
                    ActivityLauncher.startActivity(HuatiListActivity.this, toWrite);
                }
                // 行为统计
                EventTracker.getInstance().trackMeCommunity(HuatiListActivity.this, 5);
                break;
            case R.id.tv_rule_description:
                // The rules page URL is built by substituting plate_id into the instruct API
                // template and handing it to the protocol router.
                if (!TextUtils.isEmpty(plateId)) {
                    Map<String, String> replace = new HashMap<>();
                    replace.put("plate_id", plateId);
                    ProtocolRouter.createIntent(HuatiListActivity.this, HttpClient.getInstance().buildUrl(R.string.api_teacher_plate_instruct, replace));
                }
                break;
        }
    }

    /**
     * 打开话题详情
     */
    private void openTopicDetail(View v) {
        // The tag holds the post id; a view with no tag does nothing.
        if (!TextUtils.isEmpty((String) v.getTag())) {
            Intent in = new Intent(v.getContext(), TopicDetailActivity.class);
            in.putExtra("COMMUNITY_POST_SOURCE", "post_source_10");
            in.putExtra("post_id", (String) v.getTag());
            in.putExtra("plate_id", plateId);
            in.putExtra("COMMUNITY_PLATE", true);
            in.putExtra("backString", titleView.getText().toString().trim());
            // Passes the current title as back text so the detail screen's back label names this
            // board.
            ActivityLauncher.startActivityForResult(((Activity) v.getContext()), in, 888);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 after returning from writing a post, or when the result code equals
        // REQUEST_REPLY. A result code of 999 also reloads from page 1 without the
        // cache.
        if (resultCode == REQUEST_REPLY || requestCode == REQUEST_WRITE) {
            reloadFirstPage();
        } else if (resultCode == 999) {
            reloadFirstPage();
        }
    }

    private class TopicListCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int id, String content) {
            // Parsed before the id check, so a null result, such as an unparseable body, is
            // handled inside the case.
            TopicListParseBean parseBean = GsonUtil.fromJson(content, TopicListParseBean.class);
            switch (id) {
                case R.string.api_teacher_plate_list_revision:
                    AppLogger.logInfo("parseBean==" + parseBean);
                    // A null parse returns before hideLoading, leaving the loading indicators as
                    // they are.
                    if (null == parseBean) {
                        return;
                    } else if (parseBean.errcode == 0) {
                        handleTopicList(parseBean);
                    } else if (parseBean.errcode == 10001) {
                        if (adapter == null || adapter.getCount() == 0) {
                            showEmptyView(true);
                            listView.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            ToastUtils.showCenterToastRes(getApplicationContext(), R.string.listnomore);
                            listView.setPullLoadEnable(false);
                            listView.setNoMoreData(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
            hideLoading();
        }

        @Override
        public void onFailure(int id, Throwable errMsg) {
            hideLoading();
            // Undoes the increment made by onLoadMore, so a failed request for page 3 sets it back
            // to 2 and the next load-more asks for 3 again; page 1 is never lowered.
            if (pageNumber > 1) {
                pageNumber--;
            }
            // The load-fail view only appears when the list has nothing to show. A failed
            // load-more just stops the loading indicators and steps the page number back.
            if (adapter == null || adapter.getCount() < 1) {
                listView.setVisibility(View.GONE);
                ViewStateHelper.setupListLoadFail(adapter, loadFailView,
                        new ViewStateHelper.LoadFailCallback() {
                            @Override
                            public void onRetry() {
                                reloadFirstPage();
                                ViewStateHelper.showLoading(iv_loading, true);
                            }
                        });
            }
        }
    }

    /**
     * Added to the filter built in processBiz.
     */
    private static final String DEL_TOPIC_RECEIVER_ACTION = "android.ralvodor.publishdetail.ENDUPDATE";

    private void hideLoading() {
        ViewStateHelper.showLoading(iv_loading, false);
        // Stops both indicators whichever gesture started the request, since the callback doesn't
        // know which one it was.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * The flag is passed straight to setLoadCache: initial and load-more requests pass true, while
     * reloadFirstPage passes false.
     */
    private void requestTopics(boolean last) {
        RequestParams params = new RequestParams();
        params.addParamValue("page", pageNumber);
        params.addParam("plate_id", plateId);
        params.setLoadCache(last);
        HttpClient.getInstance().request(R.string.api_teacher_plate_list_revision,
                params, httpCallback);
    }


    private void handleTopicList(TopicListParseBean parseBean) {
        // Replaced on every successful page, so the buttons always use the latest board details.
        info = parseBean.info;
        updateBanner(parseBean);
        showPlateInfo(null, info);
        ArrayList<TopicListParseBean.Top> tops = parseBean.top;
        ArrayList<TopicListParseBean.Main> mains = parseBean.main;
        ArrayList<TopicListParseBean.Recommend> recommends = parseBean.recommend;
        // A first page replaces the rows instead of appending to them, and from then on
        // pull-to-refresh is allowed.
        if (pageNumber <= 1) {
            topicItems.clear();
            listView.setPullRefreshEnable(true);
        }
        // Pinned topics come before main topics in each page's batch; recommended entries are read
        // but not added.
        topicItems.addAll(tops);
        topicItems.addAll(mains);
        adapter.notifyDataSetChanged();
        // no more data once the list has items but this page brought no main topics
        listView.setNoMoreData(!(ClickUtil.isEmpty(topicItems) || !ClickUtil.isEmpty(mains)));
        // Brings the list back after an earlier failure or empty response hid it.
        if (listView.getVisibility() == View.GONE) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void updateBanner(TopicListParseBean parseBean) {
        // With no notices, the banner is detached only while its padding shows it attached, so
        // repeated empty responses don't remove the header twice.
        if (null == parseBean.notice || parseBean.notice.isEmpty()) {
            if (null != bannerView && bannerView.getPaddingLeft() > 0) {
                bannerView.setPadding(0, 0, 0, 0);
                bannerView.setVisibility(View.GONE);
                listView.removeHeaderView(bannerView);
                bannerView.stopAutoScroll();
            }
            return;
        }
        if (null != bannerView) {
            // Zero padding means an earlier empty response detached the banner, so this restores
            // the padding, re-adds the header and restarts scrolling.
            if (bannerView.getPaddingLeft() == 0) {
                bannerView.setPadding(bannerPadding, bannerPadding, bannerPadding, 0);
                listView.addHeaderView(bannerView);
                bannerView.startAutoScroll();
            }
            bannerView.setVisibility(View.VISIBLE);
            // A new adapter is built for every successful page, so the banner always shows the
            // latest notice list.
            TopicBannerAdapter bannerAdapter = new TopicBannerAdapter(bannerView.getContext(), parseBean.notice,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (!TextUtils.isEmpty((String) v.getTag())) {
                                openTopicDetail(v);
                            }
                        }
                    });
            // Each setAdapter call comes with a new indicator provider, whose dots are built from
            // the notice count.
            bannerView.setAdapter(bannerAdapter, new BannerIndicatorAdapter());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws existing rows on return, since another screen may have changed data they show.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The banner is only started or stopped when it reports itself initialized. It is cleared
        // in onDestroy, after the last resume or pause.
        if (bannerView.isInitialized()) {
            bannerView.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        if (bannerView.isInitialized()) {
            bannerView.stopAutoScroll();
        }
        super.onPause();
    }

    /**
     * Banner inset in pixels, set once in initBanner and reused when updateBanner re-attaches the
     * banner.
     */
    private int bannerPadding;

    private class BannerIndicatorAdapter implements BannerView.IndicatorProvider {

        /**
         * The dots built by the last createIndicatorView call, in order; setCurrentIndicator
         * indexes into it.
         */
        private List<ImageView> dots = new ArrayList<ImageView>();

        @Override
        public View createIndicatorView(int count) {
            LinearLayout indicators = new LinearLayout(HuatiListActivity.this);
            // The dots are rebuilt on every call, so setCurrentIndicator always refers to the current
            // set.
            dots.clear();
            indicators.removeAllViews();
            // 8dp is both the gap between dots and the bottom inset; 10dp is the right inset.
            int off = DensityUtil.dip2px(HuatiListActivity.this, 8.0F);
            int roff = DensityUtil.dip2px(HuatiListActivity.this, 10.0F);
            for (int i = 0; i < count; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ImageView dot = new ImageView(HuatiListActivity.this);
                dot.setBackgroundResource(R.drawable.point_bg_orange);
                // The first dot gets no left margin and starts enabled; with a count of 3, the
                // second and third get an 8dp left margin and start disabled.
                if (i == 0) {
                    params.setMargins(0, 0, 0, 0);
                    dot.setEnabled(true);
                } else {
                    params.setMargins(off, 0, 0, 0);
                    dot.setEnabled(false);
                }
                dots.add(dot);
                indicators.addView(dot, params);
            }
            // Places the row of dots in the banner's bottom-right corner.
            indicators.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            indicators.setPadding(0, 0, roff, off);
            return indicators;
        }

        @Override
        public void setCurrentIndicator(int index) {
            int size = dots.size();
            // Clamps into range first: with 3 dots an index of 5 becomes 2 and -1 becomes 0, so
            // only the chosen dot stays enabled.
            index = index < 0 ? 0 : (index > size - 1 ? size - 1 : index);
            for (int i = 0; i < size; i++) {
                dots.get(index).setEnabled(true);
                if (index == i) {
                    continue;
                }
                dots.get(i).setEnabled(false);
            }
        }
    }

    /**
     * 重新获取第一页
     */
    private void reloadFirstPage() {
        // Resetting to 1 makes handleTopicList clear the list before adding the new page.
        pageNumber = 1;
        requestTopics(false);
    }

    public void onEvent(String tage) {
        // Only the string "5" triggers a reload; any other value is ignored.
        if ("5".equals(tage))
            reloadFirstPage();
    }

}
