/*
 * Builds a discovery screen: a pull-to-refresh list whose header holds a banner carousel, four
 * habit shortcuts, a featured expert card, up to four expert slots and a hot-topic section, and
 * whose rows are paged hot-topic posts. initViews builds and caches the header and footer views,
 * initListeners wires clicks and pull actions, and initData starts the first load through
 * DiscoveryPresenter. Results arrive through the DiscoveryListView callbacks, which fill the
 * cached views and store data in fields and view tags. The page field is shared by refresh (reset
 * to 1), load-more (incremented) and the hot-topic callback, which clears the article list only on
 * page 1. A single onClick dispatches by view id, and banner auto-scroll follows pause and hidden
 * state.
 */
package com.ralvodor.module.discovery.fragment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.UiUtils;

import com.ralvodor.fragment.FrameBaseFragment;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoveryExpertBean;
import com.ralvodor.bean.DiscoveryGoodHabitBean;
import com.ralvodor.bean.DiscoveryHotTopicListBean;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.module.discovery.DiscoveryListView;
import com.ralvodor.module.discovery.adapter.HotTopicAdapter;
import com.ralvodor.module.discovery.presenter.DiscoveryPresenter;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.tracker.worker.TrackerWorker;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.BannerView;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the presenter's view callbacks and the banner's selection listener, and is passed as
 * the click listener for habit slots, expert slots, the featured expert card, the hot-topics
 * "more" bar and hot-topic rows.
 */
public class DiscoveryFragment extends FrameBaseFragment implements DiscoveryListView, BannerView.OnSelectedListener {

    //banner view
    private BannerView bannerView;
    private RelativeLayout expertOnLiveLayout;
    private LinearLayout articleListLayout;
    private LinearLayout expertListLayout;

    //article
    private HotTopicAdapter articleAdapter;
    private HotTopicAdapter spareAdapter;

    //main content list
    private CusRelativeLayout refreshLayout;//contains listview and error/loading layout
    private RefreshListView refreshListView;
    /**
     * Set from getContext() in initViews; used for inflation, image loading and routing, and cast
     * to Activity in setupBanner.
     */
    private Context context;
    private DiscoveryPresenter presenter;

    /**
     * Current hot-topic page, 1-based. Reset to 1 by refreshData(boolean), incremented by
     * onLoadMore, and read by onHotTopicsLoaded and appendHotTopicPosts when a response arrives,
     * to tell a first page from a later one.
     */
    private int page = 1;

    //article data
    private List<DiscoveryHotTopicListBean.HotTopicArticle> articles = new ArrayList<>();
    private List<DiscoveryHotTopicListBean.HotTopicArticle> spareArticles = new ArrayList<>();
    private TextView noContentText;
    /**
     * Number of posts asked for in every loadData call.
     */
    private static final int PAGE_SIZE = 20;
    private static final int DEFAULT_TYPE = 0;
    /**
     * The page value on which the article list is cleared and the top list and plate id are
     * refreshed.
     */
    private static final int FIRST_PAGE = 1;

    //header
    private View headerView;//listview header
    private View noContentView;
    private View spareView;
    private View extraView;
    private RoundedCornerImageView spareCoverA;
    private RoundedCornerImageView spareCoverB;
    private String extraValue;
    //the view in header
    //expert on live
    private RoundedCornerImageView expertOnLiveCover;
    private TextView expertOnLiveTitle;
    private TextView expertOnLiveName;
    private TextView expertOnLiveDesc;
    private View articleItemView;
    private View expertItemLayout1;
    private View expertItemLayout2;
    private View expertItemLayout3;
    private View expertItemLayout4;
    private RoundedCornerImageView expertCover1;
    private RoundedCornerImageView expertCover2;
    private RoundedCornerImageView expertCover3;
    private RoundedCornerImageView expertCover4;
    private TextView expertName1;
    private TextView expertName2;
    private TextView expertName3;
    private TextView expertName4;
    private TextView expertDesc1;
    private TextView expertDesc2;
    private TextView expertDesc3;
    private TextView expertDesc4;
    private View expertMoreLayout;
    //hot topics
    private LinearLayout hotTopicsMoreLayout;
    private TextView hotTopicMoreText;
    //banner init==begin
    private BannerView.BannerAdapter bannerAdapter;
    //banner init end
    private DiscoveryBannerBean bannerData;

    /**
     * Ad bar width and height saved by renderBanner, even when zero or negative; onSelected passes
     * them with each selected ad.
     */
    private int bannerWidth;
    private int bannerHeight;

    //banner click,it will init on first time
    private View.OnClickListener bannerClickListener;

    /**
     * Cached from the latest responses that carried data; updateSectionVisibility uses only these
     * three fields, and each is assigned only when its data is present, so an empty later response
     * leaves earlier content shown.
     */
    private DiscoveryExpertBean.ExpertOnLiveBean expertOnLive;
    private List<DiscoveryExpertBean.ExpertBean> experts;
    private List<DiscoveryHotTopicListBean.HotTopicArticle> hotTopicArticles;
    private LinearLayout expertBarLayout;
    private LinearLayout hotTopicsBarLayout;
    private View habitView1;
    private View habitView2;
    private View habitView3;
    private View habitView4;
    private TextView expertTitleText;
    private TextView hotTopicsTitleText;
    private String expertPhoto;
    /**
     * Plate id of the hot list, set on each first-page hot-topic response; it is an empty string
     * when the response has none, and then the hot-topics "more" click does nothing.
     */
    private String hotPlateId;

    /**
     * Slot arrays indexed 0 to 3, filled in initHeader from the four expert layouts so
     * onExpertsLoaded can bind slots in a loop; the four arrays share one index per slot.
     */
    private TextView[] expertDescViews = new TextView[4];
    private TextView[] expertNameViews = new TextView[4];
    private View[] expertItemViews = new View[4];
    private RoundedCornerImageView[] expertCoverViews = new RoundedCornerImageView[4];
    private ImageView expertSectionIcon;
    private ImageView hotTopicSectionIcon;
    /**
     * expertId, expertNameOnLive and expertPhoto describe the featured expert and are passed to
     * openExpertHome when its cover is clicked; until onExpertsLoaded fills them the id is 0 and
     * the strings are null.
     */
    private int expertId = 0;
    private String expertNameOnLive;
    /**
     * Ad click details written by the banner click listener and passed to
     * presenter.reportStatistics on every onResume; each click overwrites the same keys.
     */
    private HashMap<String, String> trackingParams = new HashMap<String, String>();
    /**
     * Set in createContentView; chooses the layout with a title bar and makes initViews set that
     * title.
     */
    private boolean hasTitleBar;

    public DiscoveryFragment() {
    }

    /**
     * Picks one of two layouts from VersionRouter; hasTitleBar set here is read later by
     * initViews.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        hasTitleBar = VersionRouter.isVersion4User();
        View view = inflater.inflate(hasTitleBar ? com.ralvodor.teacher.R.layout.activity_new_discovery_has_title : com.ralvodor.teacher.R.layout.activity_new_discovery, container, false);
        return view;
    }

    @Override protected void initViews() {
        context = getContext();
        presenter = new DiscoveryPresenter(this);
        // refreshLayout must be assigned before initHeader and initFooter, which attach the header
        // and footer to its list.
        refreshLayout = (CusRelativeLayout) findContentView(com.ralvodor.teacher.R.id.rel_parent);

        initHeader();
        initFooter();

        // The list stays hidden until a load callback calls showListView; load-more starts off and
        // is only turned on by appendHotTopicPosts after a non-empty page.
        refreshLayout.hideList();
        refreshLayout.refreshListView.setPullLoadEnable(false);
        refreshLayout.refreshListView.setPullRefreshEnable(true);
        refreshLayout.refreshListView.setAutoLoadEnable(true);
        if (hasTitleBar) {
            refreshLayout.titleTextView.setText(com.ralvodor.wallet.R.string.home_discovery);
        }
    }

    /**
     * Inflates the list header, caches every view the load callbacks update and attaches the
     * header to the list. The habit slots get default icons that onGoodHabitsLoaded may replace
     * with loaded images.
     */
    private void initHeader() {

        headerView = View.inflate(context, com.ralvodor.teacher.R.layout.activity_discovery_header, null);
        //init banner
        bannerView = (BannerView) findChildView(headerView, com.ralvodor.teacher.R.id.bannerView);
        bannerView.setOnSelectedListener(this);

        habitView1 = findChildView(headerView,com.ralvodor.teacher.R.id.discovery_habit1);
        ViewHelper.from(habitView1)
                .setImageResource(com.ralvodor.teacher.R.id.img_habit_icon,com.ralvodor.teacher.R.drawable.icon_discovery_good_habit);
        habitView2 = findChildView(headerView,com.ralvodor.teacher.R.id.discovery_habit2);
        ViewHelper.from(habitView2)
                .setImageResource(com.ralvodor.teacher.R.id.img_habit_icon,com.ralvodor.teacher.R.drawable.icon_discovery_good_body);
        habitView3 = findChildView(headerView,com.ralvodor.teacher.R.id.discovery_habit3);
        ViewHelper.from(habitView3)
                .setImageResource(com.ralvodor.teacher.R.id.img_habit_icon,com.ralvodor.teacher.R.drawable.icon_discovery_good_ability);
        habitView4 = findChildView(headerView, com.ralvodor.teacher.R.id.discovery_habit4);
        ViewHelper.from(habitView4)
                .setImageResource(com.ralvodor.teacher.R.id.img_habit_icon,com.ralvodor.teacher.R.drawable.icon_visitruyuan);
        //article
        articleListLayout = (LinearLayout) findChildView(headerView, com.ralvodor.teacher.R.id.lin_article_list);
        //expert
        expertBarLayout = (LinearLayout) findChildView(headerView, com.ralvodor.teacher.R.id.lin_expert_bar);
        expertTitleText = (TextView) findChildView(expertBarLayout, com.ralvodor.teacher.R.id.tv_section_title);
        expertMoreLayout = findChildView(expertBarLayout, com.ralvodor.teacher.R.id.lin_more);
        expertSectionIcon = (ImageView) findChildView(expertBarLayout, com.ralvodor.teacher.R.id.iv_section_icon);
        expertSectionIcon .setImageResource(com.ralvodor.teacher.R.drawable.expert_bar_icon);
        // The expert bar's "more" view is hidden and gets no click listener, so lin_more clicks
        // reaching onClick come only from the hot-topics bar.
        expertMoreLayout.setVisibility(View.GONE);
        expertTitleText.setText(com.ralvodor.teacher.R.string.title_section_expert);
        //experts on live
        expertOnLiveLayout = (RelativeLayout) findChildView(headerView,com.ralvodor.teacher.R.id.rel_expert_on_live);
        // The featured cover shares the iv_cover id with the four slot covers, but only this cover
        // is given a click listener (in initListeners and onExpertsLoaded), so onClick treats
        // iv_cover as the featured expert.
        expertOnLiveCover = (RoundedCornerImageView) findChildView(expertOnLiveLayout,com.ralvodor.wallet.R.id.iv_cover);
        expertOnLiveTitle = (TextView) findChildView(expertOnLiveLayout,com.ralvodor.wallet.R.id.tv_title);
        expertOnLiveName = (TextView) findChildView(expertOnLiveLayout,com.ralvodor.teacher.R.id.tv_expert_name);
        expertOnLiveDesc = (TextView) findChildView(expertOnLiveLayout,com.ralvodor.teacher.R.id.tv_expert_desc);
        //expert list
        expertListLayout = (LinearLayout) findChildView(headerView,com.ralvodor.teacher.R.id.lin_expert_list);
        expertItemLayout1 = findChildView(headerView,com.ralvodor.teacher.R.id.lin_expert_1);
        expertItemLayout2 = findChildView(headerView,com.ralvodor.teacher.R.id.lin_expert_2);
        expertItemLayout3 = findChildView(headerView,com.ralvodor.teacher.R.id.lin_expert_3);
        expertItemLayout4 = findChildView(headerView,com.ralvodor.teacher.R.id.lin_expert_4);

        // Every slot layout holds the same child ids, so each lookup is scoped to its slot view
        // rather than the whole header.
        expertCover1 = (RoundedCornerImageView) findChildView(expertItemLayout1,com.ralvodor.wallet.R.id.iv_cover);
        expertName1 = (TextView)  findChildView(expertItemLayout1,com.ralvodor.teacher.R.id.tv_expert_name);
        expertDesc1 = (TextView)  findChildView(expertItemLayout1,com.ralvodor.teacher.R.id.tv_expert_desc);
        expertCover2 = (RoundedCornerImageView) findChildView(expertItemLayout2,com.ralvodor.wallet.R.id.iv_cover);
        expertName2 = (TextView)  findChildView(expertItemLayout2,com.ralvodor.teacher.R.id.tv_expert_name);
        expertDesc2 = (TextView)  findChildView(expertItemLayout2,com.ralvodor.teacher.R.id.tv_expert_desc);
        expertCover3 = (RoundedCornerImageView) findChildView(expertItemLayout3,com.ralvodor.wallet.R.id.iv_cover);
        expertName3 = (TextView)  findChildView(expertItemLayout3,com.ralvodor.teacher.R.id.tv_expert_name);
        expertDesc3 = (TextView)  findChildView(expertItemLayout3,com.ralvodor.teacher.R.id.tv_expert_desc);
        expertCover4 = (RoundedCornerImageView) findChildView(expertItemLayout4,com.ralvodor.wallet.R.id.iv_cover);
        expertName4 = (TextView)  findChildView(expertItemLayout4,com.ralvodor.teacher.R.id.tv_expert_name);
        expertDesc4 = (TextView)  findChildView(expertItemLayout4,com.ralvodor.teacher.R.id.tv_expert_desc);
        expertItemViews[0] = expertItemLayout1;
        expertItemViews[1] = expertItemLayout2;
        expertItemViews[2] = expertItemLayout3;
        expertItemViews[3] = expertItemLayout4;
        expertCoverViews [0] = expertCover1 ;
        expertCoverViews [1] = expertCover2 ;
        expertCoverViews [2] = expertCover3 ;
        expertCoverViews [3] = expertCover4 ;
        expertDescViews[0] = expertDesc1;
        expertDescViews[1] = expertDesc2;
        expertDescViews[2] = expertDesc3;
        expertDescViews[3] = expertDesc4;
        expertNameViews[0] = expertName1;
        expertNameViews[1] = expertName2;
        expertNameViews[2] = expertName3;
        expertNameViews[3] = expertName4;
        //hotTopic
        hotTopicsBarLayout = (LinearLayout) findChildView(headerView,com.ralvodor.teacher.R.id.lin_hot_topics_bar);
        hotTopicsTitleText = (TextView) findChildView(hotTopicsBarLayout,com.ralvodor.teacher.R.id.tv_section_title);
        hotTopicMoreText = (TextView) findChildView(hotTopicsBarLayout,com.ralvodor.teacher.R.id.tv_title_more);
        hotTopicsMoreLayout = (LinearLayout)findChildView(hotTopicsBarLayout,com.ralvodor.teacher.R.id.lin_more);
        hotTopicSectionIcon = (ImageView) findChildView(hotTopicsBarLayout, com.ralvodor.teacher.R.id.iv_section_icon);
        hotTopicSectionIcon.setImageResource(com.ralvodor.teacher.R.drawable.hot_topic_bar_icon);
        hotTopicMoreText.setText(com.ralvodor.wallet.R.string.more);
        hotTopicsTitleText.setText(com.ralvodor.teacher.R.string.title_section_hot_topics);
        hotTopicsMoreLayout.setOnClickListener(this);
        refreshLayout.refreshListView.addHeaderView(headerView);
    }

    /**
     * Binds one habit slot: the URL is stored under tag_container for onClick, the slot name is
     * set from title, and the icon is loaded from the banner URL.
     */
    private void bindHabitItem(View view,String banner,String title,String tab,String url) {
        view.setTag(com.ralvodor.teacher.R.id.tag_container,url);
        view.setOnClickListener(this);
        ImageView target = (ImageView) ViewHelper.from(view).setText(com.ralvodor.teacher.R.id.tv_habit_name,title).findView(com.ralvodor.teacher.R.id.img_habit_icon);
        ImageLoadHelper.displayImage(getContext(), banner, target);
    }

    /**
     * Footer holding the "no more" message; appendHotTopicPosts and the errcode 10001 branch of
     * onHotTopicsLoaded toggle its visibility.
     */
    private void initFooter() {
        noContentView = LayoutInflater.from(context).inflate(com.ralvodor.teacher.R.layout.text_nocontent, null);
        noContentText = (TextView) findChildView(noContentView,com.ralvodor.teacher.R.id.text_nocontent);
        noContentText.setText(com.ralvodor.wallet.R.string.listnomore);
        refreshLayout.refreshListView.addFooterView(noContentView);
    }

    /**
     * Wires the expert slots and the featured cover to onClick; the slot layouts carry no expert
     * tag until onExpertsLoaded binds them.
     */
    @Override protected void initListeners() {
        expertItemLayout1.setOnClickListener(this);
        expertItemLayout2.setOnClickListener(this);
        expertItemLayout3.setOnClickListener(this);
        expertItemLayout4.setOnClickListener(this);
        expertOnLiveCover.setOnClickListener(this);
        refreshLayout.refreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 1 without forcing the progress dialog.
                refreshData(false);
            }

            @Override
            public void onLoadMore() {
                // page is advanced before the request, so onHotTopicsLoaded sees a value above 1
                // and appends instead of clearing.
                page++;
                presenter.loadData(false, page, PAGE_SIZE);
            }
        });

    }

    /**
     * Resets to page 1 before loading so the hot-topic response replaces the article list.
     */
    private void refreshData (boolean isForceShowProgressDialog) {
        page = 1;
        presenter.loadData(isForceShowProgressDialog, page, PAGE_SIZE);
    }
    /**
     * Creates the adapter over the articles list, which appendHotTopicPosts changes in place
     * before calling notifyDataSetChanged, then shows the loading view and starts the first load
     * with page still 1 and the progress dialog forced.
     */
    @Override protected void initData() {
        setPageWorker(null);

        articleAdapter = new HotTopicAdapter(context, presenter, articles);
        refreshLayout.refreshListView.setAdapter(articleAdapter);
        refreshLayout.showLoadingView();
        presenter.loadData(true, page, PAGE_SIZE);
    }

    /**
     * Refresh hook from the base class; here it only restarts banner auto-scroll and loads no
     * data.
     */
    @Override
    public void refreshData(Object... obj) {
        toggleBannerPlayback(true);
    }

    /**
     * Holds the views of one hot-topic row while renderHotTopics fills it; a new holder is made
     * per row and not kept afterwards.
     */
    private class HotTopicViewHolder {
        TextView descriptionText;
        TextView titleText;
        TextView commentNumText;
        TextView viewNumText;
        ImageView avatarImage;
        ImageView replyIcon;
        ImageView pvIcon;
        View itemLayout;
        ImageView coverImage;
        int viewType;
        public View bottomLine;
        public View topLine;
    }

    /**
     * Each branch reads data the load callbacks stored in view tags or fields; habit slots, the
     * featured card layout and topic rows only get this listener when that data is bound.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Habit slots open the URL stored by bindHabitItem; each slot records its own
            // analytics event.
            case com.ralvodor.teacher.R.id.discovery_habit1:
                ProtocolRouter.createIntent(context, (String) v.getTag(com.ralvodor.teacher.R.id.tag_container));
                UmengUtils.trackEventSafely(context,getString(com.ralvodor.teacher.R.string.event_explore_habit));
                break;
            case com.ralvodor.teacher.R.id.discovery_habit2:
                ProtocolRouter.createIntent(context, (String) v.getTag(com.ralvodor.teacher.R.id.tag_container));
                UmengUtils.trackEventSafely(context,getString(com.ralvodor.teacher.R.string.event_explore_health));
                break;
            case com.ralvodor.teacher.R.id.discovery_habit3:
                ProtocolRouter.createIntent(context, (String) v.getTag(com.ralvodor.teacher.R.id.tag_container));
                UmengUtils.trackEventSafely(context,getString(com.ralvodor.teacher.R.string.event_explore_capacity));
                break;
            case com.ralvodor.teacher.R.id.discovery_habit4:
                ProtocolRouter.createIntent(context, (String) v.getTag(com.ralvodor.teacher.R.id.tag_container));
                UmengUtils.trackEventSafely(context,getString(com.ralvodor.teacher.R.string.event_visitruyuan));
                break;
            // A click on the featured card outside its cover opens the post URL that
            // onExpertsLoaded tagged under this same id.
            case com.ralvodor.teacher.R.id.rel_expert_on_live:
                String url = (String) v.getTag(com.ralvodor.teacher.R.id.rel_expert_on_live);
                ProtocolRouter.createIntent(context,url);
                UmengUtils.trackEventSafely(context,getString(com.ralvodor.teacher.R.string.event_explore_professorquestion));
                break;
            // Uses the featured-expert fields rather than a tag.
            case com.ralvodor.wallet.R.id.iv_cover:
                presenter.openExpertHome(context,expertId,expertNameOnLive,expertPhoto);
                break;
            // The row's tag holds the article bound in renderHotTopics; its plate id, post id and
            // source go to openTopicDetail.
            case com.ralvodor.teacher.R.id.rel_topic_article_item:
                DiscoveryHotTopicListBean.HotTopicArticle hotTopicArticle = (DiscoveryHotTopicListBean.HotTopicArticle)v.getTag(com.ralvodor.teacher.R.id.rel_topic_article_item);
                presenter.openTopicDetail(context,hotTopicArticle.plate_id,hotTopicArticle.post_id,hotTopicArticle.source,presenter.getPostDetail());
                UmengUtils.trackEventSafely(context,getString(com.ralvodor.teacher.R.string.event_explore_topbroad));
                break;
            // Opens the hot plate's list only when hotPlateId is non-empty, using a Plate that
            // carries just the id; the event is tracked only when the list is opened.
            case com.ralvodor.teacher.R.id.lin_more:
                if (!TextUtils.isEmpty(hotPlateId)) {
                    CommunityParseBean.Plate plate = new CommunityParseBean.Plate();
                    plate.plate_id = hotPlateId;
                    presenter.openPlateList(context,plate);
                    UmengUtils.trackEventSafely(context,getString(com.ralvodor.teacher.R.string.event_explore_morebottombroad));

                }
                break;
            case com.ralvodor.teacher.R.id.lin_expert_1:
            case com.ralvodor.teacher.R.id.lin_expert_2:
            case com.ralvodor.teacher.R.id.lin_expert_3:
            case com.ralvodor.teacher.R.id.lin_expert_4:
                // Only slots filled by onExpertsLoaded carry a tag; a slot with no tag is not
                // opened but the click is still tracked.
                DiscoveryExpertBean.ExpertBean bean = (DiscoveryExpertBean.ExpertBean)v.getTag(com.ralvodor.teacher.R.id.lin_expert_item);
                if (bean != null) {
                    presenter.openExpertHome(context,bean.id,bean.name,bean.photo);
                }
                UmengUtils.trackEventSafely(context,getString(com.ralvodor.teacher.R.string.event_explore_professorcolumn));
                break;
                default:
        }
    }

    /**
     * Ends loading and refresh indicators first, as do the expert and hot-topic callbacks. On
     * success the banner is drawn only for errcode 0 with at least one ad, but the list is shown
     * either way; on failure the network-error callback is installed.
     */
    @Override
    public void onBannersLoaded(boolean isSuccess, DiscoveryBannerBean bannerBean) {
        resetRefreshState();
        if (isSuccess) {
        if (null != bannerBean
                && bannerBean.errcode == 0
                && null != bannerBean.adBars
                && null != bannerBean.adBars.ads
                && bannerBean.adBars.ads.size() > 0) {
            this.bannerData = bannerBean;
            renderBanner(bannerData);
        }
        refreshLayout.showListView();
        } else {
            showNetworkError();
        }
    }

    /**
     * Saves the ad bar size, then hides the banner when width, height or ad count is not positive;
     * otherwise setupBanner sizes and fills it.
     */
    private void renderBanner(DiscoveryBannerBean bannerBean) {
        if (bannerBean == null || bannerBean.adBars == null) return;
        DiscoveryBannerBean.AdBarsEntity adBarBean = bannerBean.adBars;
        int width = adBarBean.width;
        int height = adBarBean.height;
        bannerWidth = width;
        bannerHeight = height;
        int size = adBarBean.ads.size();
        if (width <= 0 || height <= 0 || size == 0) {
            bannerView.setVisibility(View.GONE);
            return;
        }
        setupBanner(bannerBean, width, height);
    }

    /**
     * Fills the featured card when the response has an expert post with an expert, fills the
     * expert slots when the list is non-empty, then recomputes section visibility from the cached
     * fields.
     */
    @Override
    public void onExpertsLoaded(boolean isSuccess, DiscoveryExpertBean discoveryExpertBean) {
        resetRefreshState();
        if (isSuccess) {
            if (discoveryExpertBean.expert_post != null && discoveryExpertBean.expert_post.expert != null) {
                expertOnLive = discoveryExpertBean.expert_post;
                expertId = discoveryExpertBean.expert_post.expert.id;
                expertPhoto = discoveryExpertBean.expert_post.expert.photo;
                expertNameOnLive = discoveryExpertBean.expert_post.expert.name;
                ImageLoadHelper.displayImage(context,discoveryExpertBean.expert_post.expert.photo,expertOnLiveCover);
                expertOnLiveTitle.setText(discoveryExpertBean.expert_post.title);
                expertOnLiveName.setText(discoveryExpertBean.expert_post.expert.name);
                expertOnLiveDesc.setText(discoveryExpertBean.expert_post.expert.title);
                expertOnLiveCover.setOnClickListener(this);
                expertOnLiveLayout.setTag(com.ralvodor.teacher.R.id.rel_expert_on_live,discoveryExpertBean.expert_post.url);
                expertOnLiveLayout.setOnClickListener(this);
                expertOnLiveLayout.setVisibility(View.VISIBLE);
            }
            if (discoveryExpertBean.experts != null && discoveryExpertBean.experts.size() > 0) {
                experts = discoveryExpertBean.experts;
                // Slots are first made INVISIBLE, which keeps their space in the row; with 2
                // experts, slots 0 and 1 are shown and slots 2 and 3 stay blank but laid out.
                for (int i = 0;i < expertItemViews.length;i++) {
                    expertItemViews[i].setVisibility(View.INVISIBLE);
                }
                // Binds one slot per expert by index, bounded by the four slot arrays; experts
                // beyond the fourth are not shown.
                for (int i = 0; i < discoveryExpertBean.experts.size() && i < expertItemViews.length;i++) {
                   DiscoveryExpertBean.ExpertBean bean = discoveryExpertBean.experts.get(i);
                    ImageLoadHelper.displayImage(context,bean.photo,expertCoverViews[i]);
                    expertNameViews[i].setText(bean.name);
                    expertDescViews[i].setText(bean.title);
                    expertItemViews[i].setTag(com.ralvodor.teacher.R.id.lin_expert_item,bean);
                    expertItemViews[i].setVisibility(View.VISIBLE);
                }
            }
            updateSectionVisibility();

            refreshLayout.showListView();
        } else {
            showNetworkError();
        }
    }
    /**
     * Each section is GONE when its cached field is null or empty: the expert slots follow
     * experts, the top hot-topic rows follow hotTopicArticles and the featured card follows
     * expertOnLive.
     */
    private void updateSectionVisibility(){
        boolean visible = !((experts == null || experts.size() <= 0));
        expertListLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        articleListLayout.setVisibility((hotTopicArticles == null || hotTopicArticles.size() <= 0) ? View.GONE : View.VISIBLE);
        expertOnLiveLayout.setVisibility((expertOnLive == null) ? View.GONE : View.VISIBLE);
    }

    /**
     * Installs a LoadCallback on the refresh layout instead of showing an error view here: hasData
     * reports whether any article is loaded, onRetry shows the loading view and reloads page 1,
     * and onDataReady shows a network-unavailable toast.
     */
    private void showNetworkError(){
        refreshLayout.setLoadCallback(new CusRelativeLayout.LoadCallback() {
            @Override
            public boolean hasData() {
                return articles != null && articles.size() > 0;
            }

            @Override
            public void onRetry() {
                refreshLayout.showLoadingView();
                refreshData(false);
            }

            @Override
            public void onDataReady() {
                ToastUtils.showCenterToastRes(context, com.ralvodor.wallet.R.string.network_unavailable);
            }
        });
    }
    /**
     * On success with errcode 0 and a posts list, appends the posts, and on page 1 also refreshes
     * hotPlateId and the top rows. Errcode 10001 ends paging by turning load-more off and showing
     * the "no more" footer. Any success shows the list; failure installs the network-error
     * callback.
     */
    @Override
    public void onHotTopicsLoaded(boolean isSuccess, DiscoveryHotTopicListBean discoveryHotTopicListBean) {
        resetRefreshState();
        if (isSuccess) {
        if (discoveryHotTopicListBean != null &&discoveryHotTopicListBean.errcode == 0
                && discoveryHotTopicListBean.hot != null && discoveryHotTopicListBean.hot.posts != null ) {
            appendHotTopicPosts(discoveryHotTopicListBean.hot.posts);
            if (page == FIRST_PAGE) {
                // Falls back to an empty string so the isEmpty check in onClick skips the "more"
                // click.
                hotPlateId = discoveryHotTopicListBean.hot != null
                        && !TextUtils.isEmpty(discoveryHotTopicListBean.hot.plate_id)?discoveryHotTopicListBean.hot.plate_id:"";
                renderHotTopics(discoveryHotTopicListBean.top);
            }
        } else if (discoveryHotTopicListBean != null && discoveryHotTopicListBean.errcode == 10001){
            refreshLayout.refreshListView.setPullLoadEnable(false);
            noContentView.setVisibility(View.VISIBLE);
        }
            refreshLayout.showListView();
        } else {
            showNetworkError();
        }
    }

    /**
     * Binds habits to the four header slots by index, using large_icon when present and icon
     * otherwise; a fifth habit or later maps to no view and is skipped. Unlike the other callbacks
     * it does not reset refresh state and does nothing on failure.
     */
    @Override
    public void onGoodHabitsLoaded(boolean isSuccess, DiscoveryGoodHabitBean discoveryGoodHabitBean) {
        if (isSuccess) {
            if (discoveryGoodHabitBean != null && discoveryGoodHabitBean.habit != null
                    && !discoveryGoodHabitBean.habit.isEmpty()) {
                for (int i = 0; i < discoveryGoodHabitBean.habit.size(); i++) {
                    View targetView = null;
                    switch (i) {
                        case 0:
                            targetView = habitView1;
                            break;
                        case 1:
                            targetView = habitView2;
                            break;
                        case 2:
                            targetView = habitView3;
                            break;
                        case 3:
                            targetView = habitView4;
                            break;
                        default:
                            break;
                    }
                    if (targetView != null) {
                        DiscoveryGoodHabitBean.HabitBean habitBean = discoveryGoodHabitBean.habit.get(i);
                        bindHabitItem(targetView,TextUtils.isEmpty(habitBean.large_icon) ? habitBean.icon : habitBean.large_icon,
                                habitBean.name, habitBean.des,
                                habitBean.url);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the top hot-topic rows only for a non-empty list, so null or empty input keeps the
     * rows from the last call; section visibility is recomputed either way.
     */
    public void renderHotTopics(List<DiscoveryHotTopicListBean.HotTopicArticle> hotTopics){
        if (hotTopics != null && hotTopics.size() > 0) {
            hotTopicArticles = hotTopics;
            articleListLayout.removeAllViews();
            boolean hasThumbnail;
            int length = hotTopics.size();
            for (int i = 0; i < length; i++) {
            DiscoveryHotTopicListBean.HotTopicArticle item = hotTopics.get(i);
            HotTopicViewHolder holder = new HotTopicViewHolder();
                // A row counts as having a picture only when its first thumbnail is a non-empty
                // string; this picks between two row layouts, and only the picture layout's cover
                // is looked up and loaded.
                hasThumbnail = item != null &&  item.thumbnail != null && item.thumbnail.size()>0 &&
                        !TextUtils.isEmpty(item.thumbnail.get(0));
                if (hasThumbnail) {
                    articleItemView = View.inflate(context, com.ralvodor.teacher.R.layout.layout_discovery_home_section_hot_topics_item, null);
                    holder.coverImage = (RoundedCornerImageView) articleItemView.findViewById(com.ralvodor.wallet.R.id.iv_cover);
                } else {
                    articleItemView = View.inflate(context, com.ralvodor.teacher.R.layout.layout_discovery_home_section_hot_topics_without_pic_item, null);
                }
                holder.bottomLine =  articleItemView.findViewById(com.ralvodor.teacher.R.id.line_bottom);
                holder.topLine =  articleItemView.findViewById(com.ralvodor.teacher.R.id.line_top);
                holder.itemLayout = articleItemView.findViewById(com.ralvodor.teacher.R.id.rel_topic_article_item);
                holder.descriptionText = (TextView) articleItemView.findViewById(com.ralvodor.teacher.R.id.tv_description);
                holder.titleText = (TextView) articleItemView.findViewById(com.ralvodor.wallet.R.id.tv_title);
                holder.commentNumText = (TextView) articleItemView.findViewById(com.ralvodor.teacher.R.id.tv_comment_num);
                holder.viewNumText = (TextView) articleItemView.findViewById(com.ralvodor.teacher.R.id.tv_view_num);
                holder.replyIcon = (ImageView) articleItemView.findViewById(com.ralvodor.teacher.R.id.tv_reply_icon);
                holder.pvIcon = (ImageView) articleItemView.findViewById(com.ralvodor.teacher.R.id.tv_pv_icon);
                holder.avatarImage = (RoundedCornerImageView) articleItemView.findViewById(com.ralvodor.wallet.R.id.iv_avater);
                holder.pvIcon.setImageResource(com.ralvodor.teacher.R.drawable.discovery_view_icon);
                holder.replyIcon.setImageResource(com.ralvodor.teacher.R.drawable.discovery_comment_icon);
                holder.itemLayout.setTag(com.ralvodor.teacher.R.id.rel_topic_article_item,item);
                holder.itemLayout.setOnClickListener(this);
                holder.titleText.setText(item.title);
                holder.descriptionText.setText(item.nick);
                // pv and replys become text by string concatenation, since setText with a bare int
                // would be read as a string resource id.
                holder.viewNumText.setText(item.pv + "");
                holder.commentNumText.setText(item.replys + "");
                ImageLoadHelper.displayImage(context, item.photo, holder.avatarImage);
                if (hasThumbnail) {
                    ImageLoadHelper.displayImage(context, item.thumbnail.get(0), holder.coverImage);
                    holder.coverImage.setVisibility(View.VISIBLE);
                }
                // The top line is always hidden and the bottom line is shown on every row but the
                // last; with 3 rows, rows 0 and 1 show it and row 2 does not.
                if (i == length -1) {
                    holder.bottomLine.setVisibility(View.GONE);
                    holder.topLine.setVisibility(View.GONE);
                } else {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                    holder.topLine.setVisibility(View.GONE);
                }
                articleListLayout.addView(articleItemView);
                articleListLayout.requestLayout();
            }
        }
        updateSectionVisibility();
    }

    /**
     * Page 1 replaces the article list and later pages append, then the adapter is notified. An
     * empty page turns load-more off and shows the "no more" footer; a non-empty one turns it on
     * and hides the footer. Example: pages 1 and 2 return 20 posts each and page 3 none, so paging
     * stops at 40 posts.
     */
    private void appendHotTopicPosts(List<DiscoveryHotTopicListBean.HotTopicArticle> result) {
        if (null != result) {
            int resultSize = result.size();
            if (page == FIRST_PAGE) {articles.clear();}
            articles.addAll(result);
            articleAdapter.notifyDataSetChanged();
            refreshLayout.showListView();
            if (resultSize == 0) {
                refreshLayout.refreshListView.setPullLoadEnable(false);
                noContentView.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.refreshListView.setPullLoadEnable(true);
                noContentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sizes the banner to full screen width with the ad bar's aspect ratio, builds the shared
     * click listener once, and installs an adapter that inflates one view per ad; nothing happens
     * when context is null.
     */
    private void setupBanner(final DiscoveryBannerBean bannerBean, final int width, final int height) {
        if (this.context != null) {
            // Relies on the context being an Activity to read the screen width.
            int screenWidth = UiUtils.getScreenWidth((Activity) this.context);
            // Height keeps the ad bar's ratio using integer division: a 750 by 300 ad bar on a
            // 1080-pixel screen gives 1080 * 300 / 750 = 432.
            int bannerHeight = (screenWidth * height) / width;
            LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(screenWidth, bannerHeight);
            bannerView.setLayoutParams(bannerParams);
            // Built only on the first call and reused, so it keeps the bannerBean, width and
            // height captured by that first call.
            if (bannerClickListener == null) {
                bannerClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DiscoveryBannerBean.AdBarsEntity.AdEntity bannerInfo = (DiscoveryBannerBean.AdBarsEntity.AdEntity) view.getTag(com.ralvodor.teacher.R.id.img_item);
                        // Fills trackingParams for the clicked ad; presenter.reportStatistics
                        // sends the map from onResume.
                        trackingParams.put("start_time", "" + TrackCrypto.currentTimeSeconds());
                        trackingParams.put("ad_action", 1 + "");
                        trackingParams.put("ad_id", bannerInfo.id + "");
                        trackingParams.put("ad_size", width + "*" + height);
                        trackingParams.put("ad_position", 1 + "");
                        trackingParams.put("ad_source", 0 + "");
                        trackingParams.put("ad_type", 1 + "");
                        trackingParams.put("ad_url", bannerInfo.url);
                        // ad_sort is the 1-based position found with equals: the third ad gives
                        // "3", and an ad not found leaves sort at 0 and reports "1".
                        int sort = 0;
                        for (int i = 0; i < bannerBean.adBars.ads.size(); i++) {
                            if (bannerInfo.equals(bannerBean.adBars.ads.get(i))) {
                                sort = i;
                                break;
                            }
                        }
                        trackingParams.put("ad_sort", String.valueOf(sort + 1));
                        ProtocolRouter.createIntent(context, bannerInfo.url, true, "post_source_3");
                    }
                };
            }
            bannerAdapter = new BannerView.BannerAdapter<DiscoveryBannerBean.AdBarsEntity.AdEntity>(context, bannerBean.adBars.ads,
                    new BannerView.BannerItemFactory() {
                        @Override
                        public View createView(Object obj) {
                            // Returns no view once the fragment is detached.
                            if(DiscoveryFragment.this.isDetached()) return null;
                            DiscoveryBannerBean.AdBarsEntity.AdEntity entity = (DiscoveryBannerBean.AdBarsEntity.AdEntity) obj;
                            View view = LayoutInflater.from(context).inflate(com.ralvodor.teacher.R.layout.layout_banner_view, null);
                            ImageView bannerImageView = (ImageView) view.findViewById(com.ralvodor.teacher.R.id.iv_ads);
                            bannerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            view.setOnClickListener(bannerClickListener);
                            // The ad is tagged on its view so the shared click listener can
                            // recover it.
                            view.setTag(com.ralvodor.teacher.R.id.img_item, obj);
                            if (entity != null && getContext() != null) {
                                // The picture URL goes through appendOriginalSuffix before
                                // loading; loading is skipped when the ad or the context is null.
                                ImageLoadHelper.displayImage(getContext(), ImageUrlUtil.appendOriginalSuffix(entity.pic), bannerImageView);
                            }
                            return view;
                        }
                    });
            bannerView.setAdapter(bannerAdapter);
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * isInitialized guards both directions, so start and stop are no-ops before the banner is set up.
     */
    private void toggleBannerPlayback(boolean isOpen) {
        AppLogger.logInfo("isOpen=" + isOpen);
        if (isOpen) {
            if (bannerView.isInitialized()) {
                bannerView.startAutoScroll();
            }
        } else {
            if (bannerView.isInitialized()) {
                bannerView.stopAutoScroll();
            }
        }
    }

    /**
     * Both branches pass !hidden: hiding stops auto-scroll and showing starts it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            toggleBannerPlayback(!hidden);
        } else {
            toggleBannerPlayback(!hidden);
        }
    }

    /**
     * Releases the banner, detaches the header from the list and drops the header and footer
     * references before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (bannerView != null) bannerView.release();
        if (headerView != null) {refreshLayout.refreshListView.removeHeaderView(headerView);headerView = null;}
        if (noContentView != null) {refreshLayout.refreshListView.removeHeaderView(noContentView);noContentView = null;}
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Sends the banner click parameters each time the fragment resumes, before super.onResume.
        presenter.reportStatistics(context,trackingParams);
        super.onResume();

    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-scroll after the base pause.
        toggleBannerPlayback(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Hides the loading view and ends any pull-refresh or load-more in progress; called by the
     * banner, expert and hot-topic callbacks.
     */
    private void resetRefreshState() {
        refreshLayout.hideLoadingView();
        if (refreshLayout.refreshListView != null) {
            refreshLayout.refreshListView.stopRefresh();
            refreshLayout.refreshListView.stopLoadMore();
        }
    }

    /**
     * BannerView selection callback registered in initHeader; for ad items it passes the ad and
     * the size saved by renderBanner to presenter.trackAdClick, and ignores other objects.
     */
    @Override
    public void onSelected(int i, Object object) {
        if (object != null && object instanceof  DiscoveryBannerBean.AdBarsEntity.AdEntity) {
            DiscoveryBannerBean.AdBarsEntity.AdEntity bannerInfo = (DiscoveryBannerBean.AdBarsEntity.AdEntity)object;
            presenter.trackAdClick(context,bannerWidth,bannerHeight,bannerInfo);

        }

    }

    /**
     * Looks up ids in the base class's rootView, which holds the layout from createContentView.
     */
    @Override
    protected View findContentView(int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * Searches only inside the given view, so identical ids in different slots resolve to their
     * own children.
     */
    @Override
    public View findChildView(View view, int viewId) {
        return view.findViewById(viewId);
    }
}
