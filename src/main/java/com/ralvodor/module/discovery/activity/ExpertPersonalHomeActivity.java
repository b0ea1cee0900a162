/*
 * Shows an expert's profile header (cover, avatar, name, description) above a paged list of that
 * expert's articles. processBiz reads the expert id, name and cover from the intent and shows what
 * it can at once. It then asks ExpertDetailPresenter for page 1. The presenter answers through
 * onGetExpertArticleListFinish, which fills the header and appends articles, or rolls the page
 * back on failure; load-more requests share that callback. A scroll listener measures how much of
 * the list header is on screen and resizes and fades the fixed header to match, swapping the title
 * bar in or out.
 */
package com.ralvodor.module.discovery.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.ExpertPersonalHomeBean;
import com.ralvodor.module.discovery.ExpertArticleCallback;
import com.ralvodor.module.discovery.adapter.ExpertArticleAdapter;
import com.ralvodor.module.discovery.presenter.ExpertDetailPresenter;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.BitmapBinder;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.sharelibrary.view.TextFont;
import app.prefs.UiUtils;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoaderManager;
import com.lantemex.assist.FailReason;
import com.lantemex.listener.ImageLoadListener;

import java.util.ArrayList;
import java.util.List;

public class ExpertPersonalHomeActivity extends FrameBaseActivity implements ExpertArticleCallback {
    private ExpertDetailPresenter articlePresenter;

    private RefreshListView listView;
    private View headerView;
    private ImageView headView;
    private ImageView headBgView;
    private TextView titleView;
    private TextView descView;
    private TextView nameView;

    private RelativeLayout titleNameLayout;
    Animation hideTitleAnim;
    Animation showTitleAnim;
    /**
     * Paired flags that let showTitleBar and hideTitleBar start an animation only on a real
     * change; both start false.
     */
    private boolean titleShown;
    private boolean titleHidden;
    private ExpertArticleAdapter articleAdapter;
    private List<ExpertPersonalHomeBean.Article> articles;
    private ImageLoaderManager imageLoader;
    private DisplayOptions displayOptions;
    private ExpertBitmapListener bitmapListener;
    /**
     * Read from the "expertid" extra, 0 when absent, and sent with every page request.
     */
    private int expertId;
    private String expertName;
    private String coverUrl;
    /**
     * One-based page last requested; raised before each load-more request and lowered again when
     * that request fails.
     */
    private int page = 1;
    private int scrollOffset = 0;
    private static final int PAGE_SIZE = 20;
    private Matrix headMatrix;
    private float scale = 1.0f;
    private RelativeLayout expertLayout;
    private RelativeLayout textLayout;// 显示专家信息布局
    private int screenWidth;// 屏幕宽度
    private int headerHeight;// 头部高度
    /**
     * Header height range in pixels: expanded is the 250dp header height, collapsed is the dp45
     * dimension, and onScroll clamps the fixed header between them.
     */
    private int expandedHeight;
    private int collapsedHeight;
    /**
     * The avatar's own layout params, reused so onScroll can set its height to a third of the
     * header height.
     */
    ViewGroup.LayoutParams headLayoutParams;
    /**
     * Reused on every scroll step to set the fixed expert layout's height; the width stays
     * match-parent.
     */
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);

    private TextFont leftIconView;
    private TextView backTextView;
    private View backButton;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_expert_individual_home);
    }

    @Override
    protected void findViewById() {
        // Built with this activity as its ExpertArticleCallback, so every result comes back
        // through onGetExpertArticleListFinish.
        articlePresenter = new ExpertDetailPresenter(this);
        listView = (RefreshListView) mFindViewById(R.id.lv_expert_articles);
        listView.setPullRefreshEnable(false);

        headView = (ImageView) findViewById(R.id.iv_head);
        headBgView = (ImageView) findViewById(R.id.iv_head_bg);
        titleView = (TextView) findViewById(R.id.tv_titlename);
        descView = (TextView) findViewById(R.id.tv_desc);
        titleNameLayout = (RelativeLayout) findViewById(R.id.rl_title_name);
        nameView = (TextView) findViewById(com.ralvodor.wallet.R.id.tv_name);

        backButton = mFindViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        leftIconView = (TextFont) mFindViewById(backButton, com.ralvodor.wallet.R.id.text_left);
        backTextView = (TextView) mFindViewById(backButton, com.ralvodor.wallet.R.id.text_back);
        leftIconView.setTextColor(getResources().getColor(com.ralvodor.wallet.R.color.white));
        backTextView.setTextColor(getResources().getColor(com.ralvodor.wallet.R.color.white));

        headMatrix = headView.getMatrix();
        // Fetched before initHeaderView and before the scroll listener is attached, since that
        // listener resizes the avatar through these params.
        headLayoutParams = headView.getLayoutParams();
        initHeaderView();
        listView.setOnScrollListener(scrollListener);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request; a failed request lowers it again, so the
                // same page is asked for next time.
                page++;
                articlePresenter.requestExpertDetail(false, expertId, page, PAGE_SIZE);
            }
        });
    }


    public void initHeaderView() {
        // The inflated header has no parent and becomes the list's custom header at full header
        // height. It only gauges scrolling; expertLayout and textLayout, found in the activity
        // layout, are the views that resize and fade.
        headerView = LayoutInflater.from(this).inflate(R.layout.expertdetail_view_header, null);
        expertLayout = (RelativeLayout) findViewById(R.id.expert_rl);
        textLayout = (RelativeLayout) findViewById(R.id.text_rl);

        int[] size = UiUtils.getScreenSize(this);
        screenWidth = size[0];
        headerHeight = DensityUtil.dip2px(this, 250.0F);
        collapsedHeight = (int) getResources().getDimension(com.ralvodor.wallet.R.dimen.dp45);
        expandedHeight = headerHeight;
        listView.setCustomHeader(headerView, headerHeight);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
        // The fixed expert layout starts at the full expanded height, matching the list header.
        expertLayout.setLayoutParams(params);

        // Both animations are started on titleNameLayout, but their listeners change only
        // titleView's visibility.
        hideTitleAnim = AnimationUtils.loadAnimation(this, R.anim.amin_exertdetail_titledown);
        showTitleAnim = AnimationUtils.loadAnimation(this, R.anim.amin_exertdetail_titleup);
        // Hiding keeps the title text visible until the animation ends, then removes it.
        hideTitleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Showing makes the title text visible as the animation starts, so it is seen throughout.
        showTitleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                titleView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void processBiz() {
        expertId = getIntent().getIntExtra("expertid", 0);
        expertName = getIntent().getStringExtra("expert_name");
        coverUrl = getIntent().getStringExtra("expert_cover");
        imageLoader = ImageLoaderManager.getInstance();
        displayOptions = ImageOptions.avatarOptions();

        bitmapListener = new ExpertBitmapListener();
        articles = new ArrayList<ExpertPersonalHomeBean.Article>();
        articleAdapter = new ExpertArticleAdapter(this, articlePresenter, articles);
        // Load-more stays off until showArticles sees a page of at least 10 articles.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(true);
        listView.setAdapter(articleAdapter);
        // The intent's name and cover are shown before the request returns; bindExpert later
        // replaces them with the server's non-empty values.
        setTitle(expertName);
        if (!TextUtils.isEmpty(coverUrl)) {
            loadCover(coverUrl);
        }
        articlePresenter.requestExpertDetail(false, expertId, page, PAGE_SIZE);
        AppLogger.logInfo("expertId=" + expertId);
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onGetExpertArticleListFinish(boolean isLoad, ExpertPersonalHomeBean bean) {
        finishRefresh();
        // isLoad false takes the failure path: the page is rolled back and a connection toast is
        // shown. With a response, errcode 0 binds header and articles, and 10001 turns load-more
        // off. Any other code, or a null bean, only rolls the page back. For example, a failed
        // page 3 leaves page at 2, so the next load-more asks for page 3 again.
        if (isLoad) {
            if (bean != null && bean.errcode == 0) {
                bindExpert(bean.expert);
                showArticles(bean.main);
            } else if (bean != null && bean.errcode == 10001) {
                listView.setPullLoadEnable(false);
            } else if (page > 1) {
                page--;
            }
        } else {
            if (page > 1) {
                page--;
            }
            ToastUtils.showCenterToastRes(this, com.ralvodor.wallet.R.string.connect_failuer_toast);
        }
    }

    /**
     * A null expert bean leaves the header as the intent set it; an empty name or label keeps the
     * earlier text, since setTitle and setDescription skip empty values.
     */
    private void bindExpert(ExpertPersonalHomeBean.ExpertBean expertBean) {
        if (expertBean != null) {
            setTitle(expertBean.name);
            setDescription(expertBean.label);
            coverUrl = expertBean.photo;
            loadCover(coverUrl);
        }
    }

    /**
     * The same URL is loaded twice: plainly into the avatar, and into the background view with
     * ExpertBitmapListener, which passes the finished bitmap to BitmapBinder.
     */
    private void loadCover(String url) {
        if (!TextUtils.isEmpty(url)) {
            imageLoader.displayImageWithOptions(url, headView, displayOptions);
            imageLoader.displayImageWithOptionsAndListener(url, headBgView, displayOptions, bitmapListener);
        }
    }

    private void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            nameView.setText(title);
            titleView.setText(title);
        }
    }

    private void setDescription(String desc) {
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
        }
    }

    /**
     * Page 1 replaces the list and later pages append. Load-more is enabled when a page held 10 or
     * more articles, so 15 keeps it on and 9 turns it off. A null list changes nothing, not even
     * the load-more state.
     */
    private void showArticles(List<ExpertPersonalHomeBean.Article> newArticles) {
        if (newArticles != null) {
            int newCount = newArticles.size();
            if (page == 1) {
                articles.clear();
            }
            articles.addAll(newArticles);
            articleAdapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            if (newCount < 10) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
        }
    }

    /**
     * 显示标题栏
     */
    private void showTitleBar() {
        // Starts the show animation only when the bar is marked hidden, so repeated calls while
        // collapsed do nothing.
        titleShown = true;
        if (titleHidden) {
            titleNameLayout.startAnimation(showTitleAnim);
        }
        titleHidden = false;
    }

    /**
     * 隐藏标题栏
     */
    private void hideTitleBar() {
        // Animates only after a show. Called first, as at start-up, it just marks the bar hidden,
        // so the next show call animates.
        if (titleShown)
            titleNameLayout.startAnimation(hideTitleAnim);
        titleShown = false;
        titleHidden = true;
    }

    private void finishRefresh() {
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    private RefreshListView.RefreshScrollListener scrollListener = new RefreshListView.RefreshScrollListener() {
        @Override
        public void onLayoutReady(View rootLayout) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // 空闲状态
                    break;
                case SCROLL_STATE_FLING: // 滚动状态
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:// 触摸后滚动
                    break;
            }
        }

        int currentHeight;
        Rect visibleRect = new Rect();
        Point visibleOffset = new Point();
        float alpha = 1f;
        float halfAlpha = 1f;

        // getGlobalVisibleRect returns false once the list header is wholly off screen, and then
        // nothing updates, so the fixed header keeps its last size and alpha. Otherwise the header
        // counts as fully shown when its visible top equals its global offset, meaning nothing
        // above it is clipped.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 整个view展示在父布局的y坐标, 如果前面有填充view, 可能此坐标为基于父布局的负坐标
            if (headerView != null && headerView.getGlobalVisibleRect(visibleRect, visibleOffset)) {
                // 记录头部是否已经完整出现
                listView.setHeaderFullyShown(visibleOffset.y == visibleRect.top);
                // 自定义header的完整性
                listView.setHeaderFullyShown(visibleOffset.y == visibleRect.top);

                // The header's visible height picks one of three cases. At the top edge or below
                // collapsedHeight, it clamps to collapsed and shows the title bar. Above
                // expandedHeight or while pulled, it clamps to expanded and hides the bar. Between
                // the two, it keeps its height and hides the bar.
                currentHeight = visibleRect.height();
                if (visibleRect.top == 0 || currentHeight < collapsedHeight) {
                    currentHeight = collapsedHeight;
                    showTitleBar();
                } else if (currentHeight > expandedHeight || listView.getPullDistance() > 0) {
                    currentHeight = expandedHeight;
                    hideTitleBar();
                } else {
                    hideTitleBar();
                }

                //修改现实的区域
                layoutParams.height = currentHeight;
                expertLayout.setLayoutParams(layoutParams);

                // The avatar tracks a third of the fixed header height, for example 600px gives
                // 200px.
                headLayoutParams.height = layoutParams.height / 3;
                headView.setLayoutParams(headLayoutParams);

                // Alpha rises linearly from 0 at twice collapsedHeight to 1 at expandedHeight.
                // With collapsed 90px and expanded 600px, min is 180, and a height of 390 gives
                // (390-180)/(600-180) = 0.5. Heights below min, and a header at the top edge,
                // force 0.
                int max = expandedHeight;
                int min = collapsedHeight * 2;
                alpha = (currentHeight - min) * 1.0f / (max - min);
                halfAlpha = (currentHeight - min) * 1.0f / (max - min) / 2;
                if (visibleRect.top == 0) {
                    alpha = 0f;
                } else if (currentHeight > max) {
                    alpha = 1.0f;
                } else if (currentHeight < min) {
                    alpha = 0f;
                }
                headView.setAlpha(alpha);
                textLayout.setAlpha(alpha);
                AppLogger.logError("expert", "h--->" + currentHeight + "ch--->" + collapsedHeight);
            }
        }
    };

    /**
     * Only a completed non-null bitmap is acted on; failed or cancelled loads leave the background
     * view as the image loader left it.
     */
    private class ExpertBitmapListener implements ImageLoadListener {

        public ExpertBitmapListener() {
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                BitmapBinder.bind(loadedImage, headBgView);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }
}
