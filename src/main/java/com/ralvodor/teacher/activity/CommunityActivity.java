/*
 * Shows the community board: a pull-to-refresh list of plates with an ad banner as its header,
 * both filled from one server request. processBiz builds the adapter over the shared plates list
 * and issues the first request with the loading image shown. PlateResponseCallback parses the
 * reply and hands it to bindData, which replaces the plates and then builds or hides the banner.
 * Pull-to-refresh, and a return from the posting-history screen with result code 999, reload
 * without the loading image. Banner auto-scroll follows onResume and onPause once the banner is
 * initialized.
 */
package com.ralvodor.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.UiUtils;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.CommunityPlateAdapter;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewStateHelper;
import com.ralvodor.view.BannerView;
import com.lantemex.ImageLoadHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 微社区入口界面
 */
public class CommunityActivity extends FrameBaseActivity {

    private RefreshListView listView;
    private View loadFailView;
    private ImageView loadingImage;

    private View naviBar;
    private TextView titleText;
    private View leftButton; // 顶部导航条返回

    private Button historyButton; // 右上角文字按钮

    private CommunityPlateAdapter adapter;
    /**
     * Backing list shared with the adapter: bindData changes it in place and then notifies, so the
     * adapter must be built over this same instance.
     */
    private ArrayList<CommunityParseBean.Plate> plates = new ArrayList<>();
    /**
     * One callback instance serves every load: first load, refresh, retry and the reload after the
     * history screen.
     */
    private HttpCallback callback = new PlateResponseCallback();

    private String username;
    /**
     * Stays null until the first showBanner call, so its presence also marks that the banner size
     * has been set.
     */
    private View.OnClickListener adClickListener;
    private BannerView banner;
    /**
     * Only created in processBiz, which is why onDestroy checks it for null.
     */
    private Handler handler;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.btn_commit:
                // 打开我的发贴记录界面
                Intent intent = new Intent(this, UserHomeHistoryAty.class);
                // An absent username extra is sent as an empty string rather than null.
                intent.putExtra("username", username != null ? username : "");
                intent.putExtra("sourceType", 1);

                AppLogger.logInfo("username=" + username);
                intent.putExtra("targetid", "1");
                intent.putExtra("isMyself", true);
                intent.putExtra("backString", getString(R.string.classguide2));
                // Request code 888 is matched in onActivityResult, where a 999 result reloads the
                // plates.
                startActivityForResult(intent, 888);
                UmengUtils.onEvent(this, getString(R.string.event_community_history));
                EventTracker.getInstance().trackMeCommunity(this, 1);
                break;
            case R.id.rel_item:
                // Each row's tag carries its Plate; a row without one stops at openPlate's null
                // check.
                openPlate((CommunityParseBean.Plate) view.getTag());
                break;
        }
    }

    private void openPlate(CommunityParseBean.Plate plate) {
        if (plate == null) {
            return;
        }
        // Both branches mark the plate read and notify the adapter before leaving, so the row
        // shows its read state on return. A non-empty link goes through ProtocolRouter; otherwise
        // the topic list opens with the plate itself as an extra and the current title as back
        // text.
        if (!TextUtils.isEmpty(plate.link)) {
            // 有链接的版块，点击后直接访问链接
            plate.isRead = true;
            adapter.notifyDataSetChanged();
            ProtocolRouter.createIntent(this, plate.link);
        } else {
            plate.isRead = true;
            adapter.notifyDataSetChanged();

            Intent intent = new Intent(this, HuatiListActivity.class);
            // Passing a Plate through putExtra compiles only because the Plate type is Parcelable
            // or Serializable.
            intent.putExtra("COMMUNITY_PLATE", plate);
            intent.putExtra("backString", titleText.getText().toString().trim());
            ActivityLauncher.startActivity(this, intent);
            AppLogger.logDebug(currentPageName, "进入话题列表: plate = " + plate);
            EventTracker.getInstance().trackMeCommunity(this, 0);
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_community);
    }

    @Override
    protected void findViewById() {
        listView = (RefreshListView) findViewById(R.id.classhome_huatiList);
        loadFailView = findViewById(R.id.ly_loading_fail);
        loadFailView.setBackgroundResource(R.color.translucent);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);

        naviBar = findViewById(R.id.navibar);
        titleText = (TextView) naviBar.findViewById(R.id.title_bar_center_text);
        leftButton = naviBar.findViewById(R.id.navi_bar_leftbtn);
        leftButton.setVisibility(View.VISIBLE);

        historyButton = (Button) findViewById(R.id.btn_commit);
        historyButton.setVisibility(View.VISIBLE);

        // Built in code and added as a list header, so the banner scrolls together with the
        // plates.
        banner = new BannerView(this);
        listView.addHeaderView(banner);

        mSwipeBackLayout.setScrollView(listView);
        mSwipeBackLayout.addIgnoredView(banner);
    }

    @Override
    public void onResume() {
        // Auto-scroll is only started, or stopped in onPause, after the banner reports itself
        // initialized.
        if (banner.isInitialized()) {
            banner.startAutoScroll();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (banner.isInitialized()) {
            banner.stopAutoScroll();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops any queued messages so none is handled after the screen is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        if (banner != null) {
            banner.release();
            banner = null;
        }
        super.onDestroy();
    }

    @Override
    protected void setListener() {
        leftButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads without the loading image; hideLoading ends the pull
                // spinner when the reply or the failure arrives.
                loadPlates(false);
            }

            // Left empty because pull-up loading is disabled in processBiz.
            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    protected void processBiz() {
        username = getIntent().getStringExtra("username");
        ViewStateHelper.showLoading(loadingImage, true);
        listView.setPullLoadEnable(false);

        UiUtils.setBackTextRes(this, R.string.classguide4);
        titleText.setText(R.string.classguide2);
        historyButton.setText(R.string.community_history_text);

        handler = new WeakContextHandler(this);
        adapter = new CommunityPlateAdapter(this, plates);
        listView.setAdapter(adapter);
        // The list stays hidden until bindData receives a non-empty plate list.
        listView.setVisibility(View.GONE);

        loadPlates(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the history screen's request code with result 999 triggers a reload; any other
        // result is ignored.
        if (requestCode == 888 && resultCode == 999) {
            loadPlates(false); // 刷新页面
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * showLoading is true only for the first load and for retry; refreshes pass false.
     */
    private void loadPlates(boolean showLoading) {
        RequestParams params = new RequestParams();
        params.setActivityShowLoading(null, showLoading);
        HttpClient.getInstance().request(R.string.api_teacher_nation_community_trial, params, callback);
    }

    /**
     * An empty or null plate list leaves the current plates on screen. With no adBars the banner
     * is left as it is. A null adBars.ads counts as an empty ad list.
     */
    private void bindData(CommunityParseBean parseBean) {
        if (parseBean == null) {
            return;
        }
        // Plates are replaced as a whole rather than merged with the old ones.
        if (parseBean.plates != null && !parseBean.plates.isEmpty()) {
            plates.clear();
            plates.addAll(parseBean.plates);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
        }

        if (parseBean.adBars != null) {
            CommunityParseBean.AdBars adBars = parseBean.adBars;
            int width = adBars.width;
            int height = adBars.height;
            int count = adBars.ads != null ? adBars.ads.size() : 0;
            // showBanner divides by width, so a positive width and height and at least one ad are
            // all required; any other case hides the banner.
            if (width > 0 && height > 0 && count != 0) {
                showBanner(parseBean, width, height);
            } else {
                banner.setVisibility(View.GONE);
            }
        }
    }

    private void showBanner(CommunityParseBean parseBean, int width, int height) {
        // The size is fixed on the first call. With a 1080 px screen and 750x300 ads the height is
        // 1080*300/750 = 432 px. Later calls keep that size even if the server sends other
        // dimensions.
        if (adClickListener == null) { // init banner
            int screenWidth = UiUtils.getScreenWidth(this);
            int containerHeight = screenWidth * height / width;
            banner.setLayoutParams(new AbsListView.LayoutParams(screenWidth, containerHeight));

            adClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the Ads stored on each image in createView and routes its url with the
                    // source tag "post_source_3".
                    CommunityParseBean.Ads ads = (CommunityParseBean.Ads) v.getTag(R.id.img_item);
                    ProtocolRouter.createIntent(banner.getContext(), ads.url, "post_source_3");
                }
            };
        }

        // A new adapter is built on each call, so the banner always shows the latest ad list.
        BannerView.BannerAdapter bannerAdapter = new BannerView.BannerAdapter(this, parseBean.adBars.ads, new BannerView.BannerItemFactory() {
            @Override
            public View createView(Object item) {
                CommunityParseBean.Ads ads = (CommunityParseBean.Ads) item;

                ImageView img = new ImageView(CommunityActivity.this);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setOnClickListener(adClickListener);
                img.setTag(R.id.img_item, item);
                // A null entry still returns an image view, just without a picture.
                if (ads != null) {
                    ImageLoadHelper.displayImageWithNothingPlaceholder(CommunityActivity.this, ImageUrlUtil.appendOriginalSuffix(ads.pic), img);
                }
                return img;
            }
        });
        banner.setAdapter(bannerAdapter);

        if (banner.getVisibility() != View.VISIBLE) {
            banner.setVisibility(View.VISIBLE);
        }
    }

    private class PlateResponseCallback extends HttpCallback2 {
        @Override
        public void onSuccess(int requestCode, String response) {
            switch (requestCode) {
                case R.string.api_teacher_nation_community_trial:
                    CommunityParseBean parseBean = GsonUtil.fromJson(response, CommunityParseBean.class);
                    // An unparsable body or a nonzero errcode leaves the screen as it is; loading
                    // is still hidden below.
                    if (parseBean != null && parseBean.errcode == 0) {
                        bindData(parseBean);
                    }
                    break;
                default:
                    break;
            }
            hideLoading();
        }

        @Override
        public void onFailure(int requestCode, Throwable error) {
            // The load-fail view appears only when no plates are shown, so after a failed refresh
            // the existing plates stay. Retry shows the loading image again and repeats the
            // first-load request.
            if (adapter == null || adapter.getCount() <= 0) {
                ViewStateHelper.setupListLoadFail(adapter, loadFailView, new ViewStateHelper.LoadFailCallback() {
                    @Override
                    public void onRetry() {
                        ViewStateHelper.showLoading(loadingImage, true);
                        loadPlates(true);
                    }
                });
            }
            hideLoading();
        }
    }

    private void hideLoading() {
        ViewStateHelper.showLoading(loadingImage, false);
        // Also ends the pull animations, because refresh loads finish through this same method.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Holds the context only weakly and returns from handleMessage once it has been collected.
     */
    private static class WeakContextHandler extends Handler {
        private final WeakReference<Context> contextRef;

        public WeakContextHandler(Context ctx) {
            contextRef = new WeakReference(ctx);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
        }
    }
}
