/*
 * Shows a photo album list whose header holds an empty-state panel, add-photo buttons and a help
 * link, and hands loading, emptiness checks and adapter creation to a presenter that reports back
 * through the view methods such as refreshList, updateList, adjustHeaderView and judgeLoadMore.
 * Adding a photo takes two activity results: the picker returns 999, which opens a local add
 * screen with request 888, and a later 999 or 1003 result resets the presenter and reloads. Three
 * images rotate on a timer as a loading tip, and a refresh starts them only when it follows a
 * successful add. Manage mode turns the right button into a cancel button and shows a bottom
 * delete bar whose label follows selectedCount.
 */
package com.ralvodor.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.UiUtils;

import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.bean.Image;
import com.ralvodor.event.EventBus;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.parseBean.LifeListParseBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.common.babymemory.BabyMemoryInter;
import com.ralvodor.teacher.activity.common.babymemory.BabyMemoryPresenter;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.teacher.adapter.BabyMemoryAdapter;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.ImageRecycler;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.ActionPopup;
import com.ralvodor.view.LinkSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  宝宝成长的 宝宝时光相册
 *
 */

public class BabyMemoryAty extends FrameBaseActivity implements BabyMemoryInter.BabyMemoryView {
    /**
     * Used both as the message code the timer posts and as the timer period in milliseconds.
     */
    public static final int               AMIN_NUM                      = 200;
    private static final int              REQUEST_ADD_PHOTO             = 2;
    private              View             naviLeftBtn, relHeader, lyLine, rlTip;
    private              RefreshListView  listView;
    private              TextView         titleText, deleteText, tipText;
    private              Button           rightBtn;
    private              RelativeLayout   relEmpty, relBottom;
    private              LinearLayout     headerLayout, lyFirstAddPhoto;
    private              ImageView        ivFirstAddPhoto, ivAddPhoto, ivBlurBg, ivAnim1, ivAnim2, ivAnim3;
    private              Timer            animTimer;
    @SuppressLint("HandlerLeak") private Handler animHandler; // 动画Handler
    /**
     * The timer raises it before posting and puts it back to 0 after it reaches 3, so the posted
     * values run 1, 2, 3, 1, 2, 3.
     */
    private              int              animStep           = 0; //动画Step
    /**
     * Set in onActivityResult when the add screen reports success, and read and cleared by the
     * next refreshList.
     */
    private              boolean          refreshAfterAdd    = false; // 是否在添加成功以后刷新
    private              AbsListView.LayoutParams fullParams = null, headerParams = null; //全屏 ListView Header layoutParams
    /**
     * Set on load more; while it is true, judgeLoadMore leaves the header size alone.
     */
    private boolean loadingMore        = false; //是否正在加载更多,加载用参数
    /**
     * Raised just before a delete and cleared again by setNoMoreDataStatus.
     */
    public  boolean isnotLoadMore      = false; //删除的时候用参数
    /**
     * Kept by setDeleteText; handleBack asks for confirmation only when it is above zero.
     */
    private int     selectedCount      = 0; //选中数目
    private boolean needReload         = false; //是否需要重新加载
    private boolean             manageMode = false; //是否处于管理模式
    private BabyMemoryAdapter   adapter;
    private Dialog              dialog;
    private ActionPopup         popupMenu;
    private BabyMemoryInter.IBabyMemoryPresenter presenter; //搞个主持,用来做逻辑

    /**
     * Every click, whatever the button, ends by stopping the loading tip animation below.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                handleBack();
                break;

            case R.id.iv_first_add_photo:
            case R.id.iv_add_photo:
                // Clears the earlier picks so the picker opens empty; select_image_max of 1 means
                // only the first image is used later.
                SelectedImages.clearSelected();
                Intent intent = new Intent(getBaseContext(), MediaSelectActivity.class);
                intent.putExtra("select_mode", 0);
                intent.putExtra("select_image_max", 1);
                startActivityForResult(intent, REQUEST_ADD_PHOTO);

                UmengUtils.onEvent(this, getString(R.string.event_time_album_add));
                break;

            case R.id.right_btn:
                if (manageMode) {
                    toggleManageMode();
                } else {
                    showMorePopup();
                }
                break;

            case R.id.text_delete:
                if (adapter != null) {
                    // Leaving manage mode after the delete also triggers a fresh load in
                    // toggleManageMode.
                    isnotLoadMore = true;
                    adapter.deleteSelected();
                    toggleManageMode();
                }
                break;

            case R.id.popitemid:
                onPopupItemClick(v);
                break;
        }

        setLoadingAnim(false);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_babymemory);
    }

    @Override protected void findViewById() {
        naviLeftBtn = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        rightBtn = (Button) findViewById(R.id.right_btn);
        listView = (RefreshListView) findViewById(R.id.list_babymemory);
        // Lets the list ask for more rows on its own as the user nears the bottom.
        listView.setAutoLoadEnable(true);
        relBottom = (RelativeLayout) findViewById(R.id.rel_bottom);
        deleteText = (TextView) findViewById(R.id.text_delete);
        lyLine = findViewById(R.id.ly_line);
        rlTip = findViewById(R.id.rl_tip);
        ivAnim1 = (ImageView) findViewById(R.id.iv_anim1);
        ivAnim2 = (ImageView) findViewById(R.id.iv_anim2);
        ivAnim3 = (ImageView) findViewById(R.id.iv_anim3);
    }

    @Override protected void setListener() {
        naviLeftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        // ListView 的刷新及加载更多监听
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh resets the presenter's time marker before it loads, while load more
                // keeps the marker.
                presenter.resetLastTime();
                presenter.loadData(false, false);
                setLoadingAnim(false);
            }

            @Override
            public void onLoadMore() {
                loadingMore = true;
                presenter.loadData(false, false);
                setLoadingAnim(false);
            }
        });
        // ListView 的滚动状态监听
        listView.setOnScrollListener(new RefreshListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
                switch (scrollState) {
                    // A fling hides the tip and cancels its timer, and other scroll states leave
                    // it running.
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        // 快速滑动时关闭动画
                        setLoadingAnim(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            public void onScrolling(View view) {

            }
        });
    }

    /**
     * 设置动画的显示
     *
     * @param load true 全部显示 false 全部隐藏
     */
    private void setLoadingAnim(Boolean load) {
        // With true, a new Timer ticks right away and then every 200 ms on its own thread; with
        // false, the tip is hidden only if a timer exists.
        if (load) {
            rlTip.setVisibility(View.VISIBLE);
            animTimer = new Timer();
            animTimer.schedule(new TimerTask() {//开启定时器
                        @Override
                        public void run() {
                            // animHandler is null after onDestroy, so ticks that fire late do
                            // nothing.
                            if (animHandler != null) {
                                animStep++;
                                Message msg = new Message();
                                msg.what = AMIN_NUM;
                                msg.obj = animStep;
                                // The step is boxed into msg.obj before the reset, so the handler
                                // still gets 3 and the next tick sends 1.
                                if (animStep == 3) {
                                    animStep = 0;
                                }
                                animHandler.sendMessage(msg); //利用Handler 去改变图片
                            }
                        }
                    }, 0, AMIN_NUM);
        } else {
            if (animTimer != null) {
                rlTip.setVisibility(View.GONE);
                animTimer.cancel();
                animTimer = null;
            }
        }
    }

    /**
     * 动画线程Handler
     *
     */
    private class AnimHandler extends Handler {
        private WeakReference<Context> contextRef;

        public AnimHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case AMIN_NUM:
                    // Each step moves the three drawables one place, which makes the highlight
                    // seem to travel across the three views.
                    switch ((Integer) msg.obj) {
                        case 1:
                            ivAnim1.setImageResource(R.drawable.babymemory_amin_fisrt);
                            ivAnim2.setImageResource(R.drawable.babymemory_amin_second);
                            ivAnim3.setImageResource(R.drawable.babymemory_amin_third);
                            break;
                        case 2:
                            ivAnim1.setImageResource(R.drawable.babymemory_amin_third);
                            ivAnim2.setImageResource(R.drawable.babymemory_amin_fisrt);
                            ivAnim3.setImageResource(R.drawable.babymemory_amin_second);
                            break;
                        case 3:
                            ivAnim1.setImageResource(R.drawable.babymemory_amin_second);
                            ivAnim2.setImageResource(R.drawable.babymemory_amin_third);
                            ivAnim3.setImageResource(R.drawable.babymemory_amin_fisrt);
                            break;
                    }
                    break;
            }
        }
    }

    @Override protected void processBiz() {
        // The presenter must exist before initHeader, which asks it for the adapter and for
        // isEmpty.
        presenter = new BabyMemoryPresenter(this, this);
        EventBus.register(this);
        animHandler = new AnimHandler(this);
        rlTip.setVisibility(View.GONE);
        // Pull-to-refresh starts off, and load more starts on without a footer.
        listView.setPullRefreshEnable(false);
        listView.setLoadMoreEnable(true, false);
        UiUtils.setBackTextRes(this, R.string.classguide4);
        naviLeftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        rightBtn.setText(R.string.babymemory_rightbtn);
        setLodingTitle(titleText, getString(R.string.babymemory_title));
        relBottom.setVisibility(View.GONE);
        deleteText.setEnabled(false);
        fullParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        int topBarHeight = getResources().getDimensionPixelSize(R.dimen.toptitle_height);
        int screenSize = UiUtils.getScreenSize(this)[1];
        // The header fills the screen below the title bar plus 30 pixels, e.g. a screen value of
        // 1920 with a 144 bar gives 1920 - 144 + 30 = 1806.
        int headerHeight = screenSize - topBarHeight + 30;
        headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
        // headerParams must be set before this call, because initHeader copies it into the header.
        initHeader();
        presenter.loadData(true, true);
        // Links the top bar to the list through the shared scroll-to-top helper.
        PublicUtils.bindScrollToTop(findViewById(R.id.rel_top), listView);

    }

    @Override public void refresh(Object... param) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a picker result with data goes here; a picker result of 999 without data falls
        // through to the reload branch.
        if (requestCode == REQUEST_ADD_PHOTO && resultCode == 999 && data != null) {
            ArrayList<Image> list = (ArrayList<Image>) data.getSerializableExtra("selectImages");
            if (list != null && list.size() > 0) {
                Image image = list.get(0);
                // 重新上传一张
                Intent intent = new Intent(this, BabyLocalAddActivity.class);

                intent.putExtra("Image", image);
                startActivityForResult(intent, 888);
            }
        } else if (resultCode == 1003 || resultCode == 999) {
            if (data != null) {
                String className = data.getStringExtra("className");
                // Only a result sent by the local add screen makes the next refreshList start the
                // loading tip.
                if (BabyLocalAddActivity.class.getSimpleName().equals(className)) {
                    refreshAfterAdd = true;
                }
            }
            presenter.setDeleteEnabled(false);
            presenter.resetLastTime();
            // Cleared again by setNoMoreDataStatus once the presenter reports the end of the data.
            needReload = true;
            presenter.loadData(false, false);
        }
    }

    @Override public void onBackPressed() {
        handleBack();
    }

    /**
     * 处理返回键
     *
     */
    private void handleBack() {
        // With items still selected, the dialog's confirm listener closes it and then finishes the
        // activity.
        if (selectedCount > 0) {
            dialog = DialogUtil.createConfirmDialog(this, getString(R.string.publish_dialog_title), getString(R.string.babymemory_dialog_selecttip), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * 初始化 ListView 的 HeaderView
     *
     */
    private void initHeader() {
        // Guards so the header, adapter and link span are built only once.
        if (headerLayout == null) {
            View headerView = getLayoutInflater().inflate(R.layout.activity_babymemory_list_header, null);
            ivBlurBg = (ImageView) headerView.findViewById(R.id.iv_blur_bg);
            relHeader = headerView.findViewById(R.id.rel_babymemory_header);
            headerLayout = (LinearLayout) headerView;
            // The header keeps one params object (the list marks it as a header's); later size
            // changes set its height, since swapped-in params would let the list reuse the
            // header as a row.
            headerLayout.setLayoutParams(new AbsListView.LayoutParams(headerParams));
            relEmpty = (RelativeLayout) headerView.findViewById(R.id.rel_babymemory_empty);
            tipText = (TextView) headerView.findViewById(R.id.text_tip3);
            ivAddPhoto = (ImageView) headerView.findViewById(R.id.iv_add_photo);
            ivFirstAddPhoto = (ImageView) headerView.findViewById(R.id.iv_first_add_photo);
            lyFirstAddPhoto = (LinearLayout) headerView.findViewById(R.id.ly_first_add_photo);
            lyFirstAddPhoto.setVisibility(View.GONE);
            ivFirstAddPhoto.setOnClickListener(this);
            ivAddPhoto.setOnClickListener(this);

            // 设置超链接色彩
            SpannableString sp = new SpannableString(getString(R.string.babymemory_tip3));
            // The link span covers the whole tip text, so a tap anywhere on it opens the about
            // page.
            sp.setSpan(new LinkSpan(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openAbout();
                }
            }, 3),
                       0,
                       sp.length(),
                       Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // Without LinkMovementMethod the span's click handler would never get touch events.
            tipText.setMovementMethod(LinkMovementMethod.getInstance());
            tipText.setText(sp);

            listView.addHeaderView(headerLayout);
            // 初始化Adapter

            adapter = presenter.createAdapter();
            listView.setAdapter(adapter);
            resetEmptyView();
        }
    }

    /**
     * An empty album shows the empty panel, hides the add button and turns off load more; the
     * other branch does not turn load more back on.
     */
    @Override public void resetEmptyView() {
        if (presenter.isEmpty()) {
            relEmpty.setVisibility(View.VISIBLE);
            lyFirstAddPhoto.setVisibility(View.GONE);
            lyLine.setVisibility(View.VISIBLE);
            listView.setLoadMoreEnable(false, false);
        } else {
            lyFirstAddPhoto.setVisibility(View.VISIBLE);
            relEmpty.setVisibility(View.GONE);
            lyLine.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the tip only after an add and otherwise stops it, then clears the flag so later
     * refreshes do not animate.
     */
    @Override public void refreshList(LifeListParseBean parseBean, ArrayList<BabyMemoryBean> firstIds) {
        resetEmptyView();
        adapter.setMemoryIds(firstIds);
        adapter.notifyDataSetChanged();
        setLoadingAnim(refreshAfterAdd);
        refreshAfterAdd = false;
    }

    @Override public void stopLoadMore() {
        listView.stopLoadMore();
    }

    @Override public void stopRefresh() {
        listView.stopRefresh();
    }

    @Override public void showEmptyView(boolean show) {
        relEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Outside load more, the header goes back to its tall height and the add button is hidden.
     */
    @Override public void judgeLoadMore() {
        if (!loadingMore) {
            headerLayout.getLayoutParams().height = headerParams.height;
            headerLayout.requestLayout();
            lyFirstAddPhoto.setVisibility(View.GONE);
        }
    }

    @Override public void setPullLoadEnable(boolean enable) {
        listView.setPullLoadEnable(enable);
    }

    @Override public void setPullLoadEnable(boolean enable, boolean enableFooter) {
        listView.setLoadMoreEnable(enable, enableFooter);
    }

    /**
     * Only clears the reload and delete flags, in one step.
     */
    @Override public void setNoMoreDataStatus() {
        if (needReload || isnotLoadMore) {
            needReload = false;
            isnotLoadMore = false;
        }
    }

    /**
     * fullParams.height is MATCH_PARENT, so this sets that value on the header's existing params
     * object.
     */
    @Override public void adjustHeaderView() {
        headerLayout.getLayoutParams().height = fullParams.height;
        headerLayout.requestLayout();
        lyFirstAddPhoto.setVisibility(View.VISIBLE);
    }

    @Override public void updateList(ArrayList<BabyMemoryBean> firstIds) {
        adapter.setBeans(firstIds);
        adapter.notifyDataSetChanged();
    }

    @Override public void updateAdaterBean(LifeListParseBean parseBean) {
        adapter.setLifeListBean(parseBean);
    }

    /**
     * 显示"更多"的弹出框
     *
     */
    private void showMorePopup() {
        popupMenu = new ActionPopup(this);
        popupMenu.setClickListener(this);
        popupMenu.addItems(new String[]{getString(R.string.babymemory_manage), getString(R.string.babymemory_about)});
        popupMenu.showDropDown(rightBtn);
    }

    /**
     * 处理"更多"的点击事件
     *
     */
    private void onPopupItemClick(View view) {
        // Items are matched by their visible text, so the strings must be the same ones passed in
        // showMorePopup.
        popupMenu.dismiss();
        TextView textView = (TextView) view.findViewById(R.id.textView);
        if (textView.getText().equals(getString(R.string.babymemory_manage))) {
            // Manage mode opens only when the album has items; otherwise the user sees a toast.
            if (!presenter.isEmpty()) {
                toggleManageMode();
            } else {
                ToastUtils.showCenterToast(this, getString(R.string.babymemory_manage_empty));
            }
        }
        if (TextUtils.equals(textView.getText(), getString(R.string.babymemory_about))) {
            openAbout();
        }
    }

    /**
     * 打开"关于"页
     *
     */
    private void openAbout() {
        // 跳转到WebView页面
        Intent intent = new Intent(this, WebviewAct.class);
        intent.putExtra("weburl", "http://m.album.example/about/life");
        intent.putExtra("encoded", false);
        ActivityLauncher.startActivity(this, intent);
        AppLogger.logDebug(currentPageName, "点击了时光相册是什么的帮助信息");
    }

    /**
     * 切换管理模式(删除模式)
     *
     */
    private void toggleManageMode() {
        PublicUtils.calcRemainingWidth(this, 48.0F);
        if (adapter != null) {
            // Flips the mode and tells the adapter so rows show or hide their selection state.
            manageMode = !manageMode;
            adapter.setEditMode(manageMode);
            if (manageMode) {
                rightBtn.setText(R.string.cancel);
                relBottom.setVisibility(View.VISIBLE);
            } else {
                rightBtn.setText(R.string.babymemory_rightbtn);
                relBottom.setVisibility(View.GONE);
                // Leaving manage mode reloads the list through the presenter.
                presenter.loadData(false, false);
            }
            listView.setPullRefreshEnable(false);
            // Load more stays off while managing and comes back on, with a footer, when managing
            // ends.
            listView.setLoadMoreEnable(!manageMode, true);
        }
    }

    /**
     * Cancels the timer before the handler is dropped, and removeCallbacksAndMessages throws away
     * frames already queued.
     */
    @Override protected void onDestroy() {
        EventBus.unregister(this);
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
        if (animHandler != null) {
            animHandler.removeCallbacksAndMessages(null);
            animHandler = null;
        }
        ImageRecycler.recycleImageView(ivAddPhoto);
        ImageRecycler.recycleImageView(ivFirstAddPhoto);
        super.onDestroy();
    }

    /**
     * 选中几个之后改变文案
     */
    public void setDeleteText(int selectedCount) {
        this.selectedCount = selectedCount;
        if (selectedCount == 0) {
            deleteText.setEnabled(false);
            deleteText.setText(R.string.delete);
        } else {
            deleteText.setEnabled(true);
            String text = String.format(getString(R.string.babymemory_delete), selectedCount);
            deleteText.setText(text);
        }
    }

    /**
     * Receives delete events through EventBus after the register call in processBiz and passes
     * them straight to the presenter.
     */
    public void onEvent(MemoryBabyDeleteParseBean event) {
        presenter.onEvent(event);
    }
}
