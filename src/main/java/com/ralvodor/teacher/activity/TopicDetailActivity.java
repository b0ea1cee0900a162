/*
 * Shows one forum post with its replies: a RefreshListView whose header views stack the author
 * bar, a spacer handed to the presenter, the hot replies, the reply/newest tab strip and a loading
 * line, with a bottom bar for quick reply, like, comment jump and share. Loading, liking,
 * reporting and deleting are delegated to TopicDetailPresenter, which reports back through the
 * TopicDetailView callbacks implemented here. Replies are written in QuickReplyActivity, started
 * with request code 888; its unsent draft comes back in the result and is kept in
 * quickReplyContent and quickReplyImages so the next open restores it. screenState switches
 * between COVER and BACKSTAGE when the app leaves the foreground, and restoreCoverState passes it
 * to the presenter. Views are found in findViewById and the presenter is built in processBiz;
 * later callbacks such as onDestroy and onConfigurationChanged use presenter without a null check,
 * so it must exist by then.
 */
package com.ralvodor.teacher.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.bean.HomeListener;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.PostReplyEventBus;
import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.module.discovery.adapter.ChainedReplyAdapter;
import com.ralvodor.module.discovery.adapter.ReplyListAdapter;
import com.ralvodor.module.discovery.mvp.TopicContract.TopicDetailView;
import com.ralvodor.module.discovery.mvp.presenter.TopicDetailPresenter;
import com.ralvodor.module.discovery.view.TopicContentTitleBar;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.performance.timing.PerformanceMonitor;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ImageRecycler;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.ViewStateHelper;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopicDetailActivity extends FrameBaseActivity implements TopicDetailView {
    /**
     * The two values screenState takes; restoreCoverState hands the current one to
     * presenter.changeScreenState.
     */
    private static final String BACKSTAGE = "backstage";
    private static final String COVER = "cover";

    private View titleBar;
    private View leftButton;
    private Button rightButton;
    private Button shareButton;
    private TextView titleText;
    private AlertDialog deleteReplyDialog;
    private Dialog deleteDialog;
    private TextView quickReplyText;
    private Dialog quickReplyDialog;
    /**
     * Reply last tapped, set by onClick and onListClick and read by the menu actions (reply, copy,
     * delete, report), which do nothing while it is null.
     */
    private TopicReplyListParseBean.Reply selectedReply;
    private View noExitView;
    private BottomMenuDialog moreMenuDialog;
    private BottomMenuDialog ownReplyMenuDialog;
    private BottomMenuDialog otherReplyMenuDialog;
    /**
     * Draft text returned from QuickReplyActivity and sent back on the next openQuickReply;
     * resetQuickReply sets it to "".
     */
    private String quickReplyContent;
    private ArrayList<Image> quickReplyImages;
    private String[] reportReasons;
    /**
     * Set by onBackPressed so the following onPause or onStop skips restoreCoverState; whichever
     * of them runs first clears it again.
     */
    private boolean leavingPage;
    private TextView noDataText;
    private TextView loadingText;
    /**
     * Set by the home listener; onPause and onStop treat it like leavingPage and clear it.
     */
    private boolean homePressed;
    private Handler handler;
    private ImageView loadingImage;
    private TopicDetailPresenter presenter;
    private LinearLayout loadingLayout;
    private View bottomBar;
    /**
     * Starts as COVER and becomes BACKSTAGE on screen-off, home press or onStop in the background;
     * restoreCoverState returns it to COVER once the presenter accepts the change.
     */
    private String screenState = COVER;
    private TopicContentTitleBar titleContentBar;
    private LinearLayout hotListLayout;
    private HomeListener homeListener;
    private RefreshListView listView;
    private View headerSpacer;
    private View commentHeaderView;
    private ImageView backgroundImage;
    private View loadFailView;
    /**
     * Becomes true after any non-null quick-reply result; onBackPressed then returns result code
     * 999 to the caller.
     */
    private boolean replyPosted = false;
    private View deletedPlaceholder;
    private boolean quickReplyHandled = false;
    private View shareLayout;
    private View commentLayout;
    private TextView commentCountText;
    private View likeLayout;
    private ImageView likeIcon;
    private TextView likeCountText;
    /**
     * True on SDK 23 and above; then onStop detects backgrounding, and the home listener and
     * screen-off receiver are neither registered nor unregistered.
     */
    private boolean useBackstage = false;
    private TextView commentLikeCountText;
    private TextView replyCountText;
    private TextView newestTabText;
    private View replySlideView;
    private View newestSlideView;
    private TextView cornerText;

    /**
     * Registered only when useBackstage is false, with a filter for ACTION_SCREEN_OFF.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                //收到屏幕关闭的广播且app不在后台
                if (!UiUtils.isAppInBackground(TopicDetailActivity.this)) {
                    screenState = BACKSTAGE;
                    restoreCoverState();
                    AppLogger.logInfo("Intent.ACTION_SCREEN_OFF");
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                AppLogger.logInfo("Intent.ACTION_SCREEN_ON");
            }
        }
    };

    @Override
    protected void setSwipeFinishAty() {
    }

    @Override
    protected void loadLayout() {
        // Window flags are applied before setContentView, because the hardware-acceleration flag
        // is only honoured when set before the content view exists.
        applyWindowFlags();
        PerformanceMonitor.onTopicDetailStart();
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The SDK level read here decides which background-detection path the rest of the activity
        // uses.
        if (ConfigUtil.getSdkInt() >= 23) {
            useBackstage = true;
        }

        setContentView(R.layout.activity_topic_detail);
    }

    @Override protected void findViewById() {
        loadFailView = findViewById(R.id.ly_loading_fail);
        deletedPlaceholder = findViewById(R.id.vstub_post_no_exits);
        loadingLayout = findViewById(R.id.ly_loading);
        loadingImage = findViewById(R.id.iv_loading);

        // Title bar children are looked up inside titleBar rather than the whole window.
        titleBar = findViewById(R.id.view_title);
        leftButton = titleBar.findViewById(R.id.navi_bar_leftbtn);
        titleText = titleBar.findViewById(R.id.title_bar_center_text);
        titleText.setText(R.string.chatdetail_title);

        // The more and share buttons start hidden; loadComplete later shows the more button and
        // attaches its click handler.
        rightButton = titleBar.findViewById(R.id.right_btn);
        rightButton.setVisibility(View.GONE);
        rightButton.setText(getString(R.string.more));

        shareButton = titleBar.findViewById(R.id.btnShare);
        shareButton.setVisibility(View.GONE);
        shareButton.setText(R.string.share);

        likeLayout = findViewById(R.id.layout_like);
        likeLayout.setOnClickListener(this);

        shareLayout = findViewById(R.id.layout_interact_share);
        shareLayout.setOnClickListener(this);

        commentLayout = findViewById(R.id.layout_interact_comment);
        commentLayout.setOnClickListener(this);
        commentCountText = findViewById(R.id.tv_interact_comment);

        quickReplyText = findViewById(R.id.text_quick_reply);
        bottomBar = findViewById(R.id.rel_bottom);//底部快捷回复条
        likeCountText = findViewById(R.id.tv_like);
        likeIcon = findViewById(R.id.iv_like);

        // Pull-to-refresh stays off; pull-to-load starts off and is switched by the presenter
        // through setPullLoadEnable.
        listView = findViewById(R.id.listDetail);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.getFooterView().setVisibility(View.VISIBLE);

        mViewGone(loadFailView);
        mViewGone(bottomBar);

        mViewVisible(titleText);
        mViewVisible(leftButton);

        // Header order is the on-screen order: title bar, spacer, hot list, comment tabs, loading
        // line. The comment jump in onClick selects the last header, so with five headers it
        // selects index 4; after setHasReply(true) removes the loading line it selects index 3,
        // the tab strip.
        addTitleHeader();

        addSpacerHeader();

        addHotListHeader();

        addCommentHeader();

        addLoadingHeader();

    }


    private void addTitleHeader() {
        titleContentBar = new TopicContentTitleBar(this);
        listView.addHeaderView(titleContentBar);
    }

    /**
     * An empty FrameLayout that processBiz passes to presenter.setupListView as a ViewGroup for
     * the presenter to fill.
     */
    private void addSpacerHeader() {
        headerSpacer = new FrameLayout(this);
        listView.addHeaderView(headerSpacer);
    }

    private void addHotListHeader() {
        hotListLayout = createHotListLayout();
        listView.addHeaderView(hotListLayout);
    }

    private void addCommentHeader() {
        commentHeaderView = createCommentHeader();
        listView.addHeaderView(commentHeaderView);
    }

    private void addLoadingHeader() {
        loadingText = createLoadingText();
        listView.addHeaderView(loadingText);
    }

    private LinearLayout createHotListLayout() {
        // The field is assigned here and again by addHotListHeader with the same object.
        hotListLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.bm_community_layout_hot_list, null);
        return hotListLayout;
    }

    /**
     * Builds the tab strip: a reply tab and a newest tab, each with an underline view, plus a
     * corner badge that stays visible until the newest tab has been tapped once, a fact stored
     * under the prefs key below.
     */
    private View createCommentHeader() {
        commentHeaderView = getLayoutInflater().inflate(R.layout.bm_community_post_detail_layout_comment_header, null);
        replyCountText = commentHeaderView.findViewById(R.id.tv_reply);
        newestTabText = commentHeaderView.findViewById(R.id.tv_newest);
        commentLikeCountText = commentHeaderView.findViewById(R.id.tv_comment_like_count);
        cornerText = commentHeaderView.findViewById(R.id.tv_corner);
        replySlideView = commentHeaderView.findViewById(R.id.view_slide_reply);
        newestSlideView = commentHeaderView.findViewById(R.id.view_slide_newest);
        if (!PrefsHelper.getBoolean("TOPIC_DETAIL_TAB_NEWEAT", false)) {
            cornerText.setVisibility(View.VISIBLE);
        }
        replyCountText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tab 0 is the reply tab; colours, underline and reload change only when
                        // isReplyPosition(0) returns true.
                        if (presenter.isReplyPosition(0)) {
                            replyCountText.setTextColor(getColorById(R.color._333333));
                            newestTabText.setTextColor(getColorById(R.color.text_item_name2));
                            replySlideView.setVisibility(View.VISIBLE);
                            newestSlideView.setVisibility(View.GONE);
                            presenter.updateLoadState();
                        }
                    }
                }
        );
        newestTabText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tab 1 is the newest tab, handled the same way as tab 0 with the colours
                        // swapped.
                        if (presenter.isReplyPosition(1)) {
                            replyCountText.setTextColor(getColorById(R.color.text_item_name2));
                            newestTabText.setTextColor(getColorById(R.color._333333));
                            replySlideView.setVisibility(View.GONE);
                            newestSlideView.setVisibility(View.VISIBLE);
                            presenter.updateLoadState();
                        }
                        // The badge is dismissed on the first tap whether or not the tab switched,
                        // and the flag is written synchronously so the next header built, even in
                        // a new activity, skips it.
                        if (cornerText.getVisibility() == View.VISIBLE) {
                            cornerText.setVisibility(View.GONE);
                            PrefsHelper.putBooleanSync("TOPIC_DETAIL_TAB_NEWEAT", true);
                        }

                    }
                }
        );
        return commentHeaderView;
    }

    /**
     * Used as a list header, so it needs AbsListView.LayoutParams; padding is 40dp on top and 60dp
     * at the bottom.
     */
    private TextView createLoadingText() {
        TextView loadingText = new TextView(this);
        loadingText.setTextColor(Color.parseColor("#b2b3b5"));
        loadingText.setText(R.string.loading);
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setPadding(0, DensityUtil.dip2px(this, 40.0F), 0, DensityUtil.dip2px(this, 60.0F));
        loadingText.setBackgroundColor(Color.WHITE);
        loadingText.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return loadingText;
    }

    @Override protected void setListener() {
        leftButton.setOnClickListener(this);
        // onRefresh is empty because pull-to-refresh is disabled; onLoadMore asks the presenter
        // for the next page with false.
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                presenter.loadNextPage(false);
            }
        });
    }

    @Override protected void processBiz() {
        handler = new Handler();

        // The activity is both the context and the view passed to the presenter; the list and
        // spacer are handed over before start is called.
        presenter = new TopicDetailPresenter(this, this);
        presenter.setupListView(listView, (ViewGroup) headerSpacer);
        presenter.start();

        // Pre-23 devices watch the home key and screen-off; onDestroy tears both down under the
        // same condition, so homeListener is set there.
        if (!useBackstage) {
            registerHomeListener();
            registerScreenReceiver();
        }

        PublicUtils.bindScrollToTop(titleBar, listView);

        leftButton.setVisibility(View.VISIBLE);

        getIntent().getStringExtra("backString");

        // Four report reasons shared by the post and reply report dialogs; the tapped index is
        // passed with this array to presenter.reportReply.
        reportReasons = new String[] {
                getString(R.string.huatidetail_jubao_1), getString(R.string.huatidetail_jubao_2),
                getString(R.string.huatidetail_jubao_3), getString(R.string.huatidetail_jubao_4)
        };

        // An account state of zero or less is treated as logged out, and the more and share
        // buttons stay hidden.
        if (LoginStateHelper.getAccountState() <= 0) {
            rightButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
    }

    @Override public void refresh(Object... args) {

    }

    /**
     * One handler serves the title bar, the bottom bar and the reply row views; row views carry
     * their Reply as the view tag.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.right_btn:
                showMoreMenu();
                EventTracker.getInstance().trackHomepageDetailMore(this, 0);
                break;
            case R.id.btnShare:
                EventTracker.onEvent(this, getString(R.string.event_find_post_share));
                EventTracker.getInstance().trackHomepageDetailShare(this, 0);
                presenter.share();
                break;
            case R.id.text_quick_reply:
                if (quickReplyDialog != null && quickReplyDialog.isShowing()) {
                    quickReplyDialog.dismiss();
                }

                // Replying needs a logged-in account; otherwise the login dialog is shown instead.
                if (LoginStateHelper.getAccountState() <= 0) {
                    LoginStateHelper.showLoginDialog(this);
                } else {
                    // Reply id "0" with an empty nick addresses the post itself, as opposed to
                    // tv_reply, which passes the tapped reply's id and nick.
                    openQuickReply("0", "");
                }

                break;
            case R.id.rel_chatdetail_item:
            case R.id.imgIcon:
            case R.id.textUserNameFrom:
            case R.id.reply_img:
            case R.id.tv_reply:
                // One tag read serves every row sub-case below.
                TopicReplyListParseBean.Reply reply = (TopicReplyListParseBean.Reply) v.getTag();

                switch (v.getId()) {
                    case R.id.rel_chatdetail_item:
                        if (reply != null) {
                            selectedReply = reply;

                            // The menu differs by ownership: a reply by the current user gets the
                            // extra delete item.
                            if (presenter.isCurrentUser(reply.memberid)) {
                                showOwnReplyMenu();
                            } else {
                                showOtherReplyMenu();
                            }
                        }

                        AppLogger.logInfo(currentPageName + " 点击列表的item", "checkinid=,reply=" + reply);
                        break;
                    case R.id.imgIcon:
                    case R.id.textUserNameFrom:
                        if (LoginStateHelper.getAccountState() <= 0) {
                            LoginStateHelper.showLoginDialog(this);
                        } else {
                            openUserProfile(reply);
                        }

                        break;
                    case R.id.reply_img:
                        openBigImage(v);
                        break;
                    case R.id.tv_reply:
                        if (LoginStateHelper.getAccountState() <= 0) {
                            LoginStateHelper.showLoginDialog(this);
                        } else {
                            openQuickReply(reply.replyid, reply.nick);
                        }

                        break;
                    default:
                        break;
                }

                break;
            case R.id.layout_like:
                presenter.likePost();
                break;
            case R.id.layout_interact_comment:
                if (listView != null) {
                    // Selection is posted so it runs after any pending layout; it selects the last
                    // header, which puts the reply list at the top of the screen.
                    listView.post(new Runnable() {
                        @Override public void run() {
                            listView.setSelection(listView.getHeaderViewsCount() - 1);
                        }
                    });
                }
                break;
            case R.id.layout_interact_share:
                EventTracker.onEvent(this, getString(R.string.event_find_post_share));
                EventTracker.getInstance().trackHomepageDetailShare(this, 0);
                presenter.share();
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The presenter is told of the change before the framework handles it.
        presenter.onConfigChanged();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Teardown order: presenter, tracker flags, pre-23 listeners, duration tracking, handler
        // callbacks, dialogs, background image, draft.
        presenter.onDestroy();
        EventTracker.getInstance().homepageShareEnabled = 0;
        EventTracker.getInstance().homepageMoreEnabled = 0;

        if (!useBackstage) {
            homeListener.stopWatch();
            unregisterScreenReceiver();
        }

        presenter.trackDuration();

        if (handler != null) {
            // Passing null removes every callback, including the 200ms backstage runnable posted
            // by the home listener, so it cannot run after destroy.
            handler.removeCallbacksAndMessages(null);
        }

        addDialog(moreMenuDialog);
        addDialog(otherReplyMenuDialog);

        ImageRecycler.recycleImageView(backgroundImage);

        resetQuickReply();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving by back or home only clears the flags; any other pause passes the current
        // screenState, usually COVER, to the presenter.
        if (leavingPage || homePressed) {
            leavingPage = false;
            homePressed = false;
        } else {
            AppLogger.logInfo("onPause");
            restoreCoverState();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // On SDK 23 and above, a stop counts as backgrounding only when UiUtils reports the app in
        // the background; back and home exits are still skipped.
        if (useBackstage && UiUtils.isAppInBackground(this)) {
            if (leavingPage || homePressed) {
                leavingPage = false;
                homePressed = false;
            } else {
                AppLogger.logInfo("onStop");
                screenState = BACKSTAGE;
                restoreCoverState();
            }
        }
    }

    /**
     * Event-bus delivery of a posted reply; only replies whose post_id equals this page's post id
     * are added, and the draft is cleared because it was sent.
     */
    public void onEvent(PostReplyEventBus reply) {
        if (reply != null && quickReplyText != null && reply.getReply() != null && presenter.getPostId().equals(reply.getReply().post_id)) {
            resetQuickReply();
            presenter.addReply(reply.getReply());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both branches hand the request code to handleActivityResult, so only the request code
        // decides what happens.
        switch (resultCode) {
            case 999:
                handleActivityResult(requestCode, data);
                break;
            default://快捷回复
                handleActivityResult(requestCode, data);
                break;
        }

        // The share SDK gets every result as well so that share flows started by presenter.share
        // can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // Result 999 tells the opening screen that at least one reply was posted here.
        if (replyPosted) {
            setResult(999);
        }

        // The flag is set before finish so the onPause that follows skips restoreCoverState.
        leavingPage = true;
        finish();
    }

    private void applyWindowFlags() {
        // The model is lower-cased before the prefix test, so "MI 2S" and "mi 2" both skip the
        // flag; a null model still gets hardware acceleration.
        if (Build.MODEL == null || !Build.MODEL.toLowerCase().startsWith("mi 2")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    private void registerHomeListener() {
        homeListener = new HomeListener(this);
        homeListener.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // On home, the presenter first receives COVER, then BACKSTAGE 200ms later through
                // handler; homePressed makes the following onPause skip its own restore.
                if (!UiUtils.isAppInBackground(TopicDetailActivity.this)) {
                    homePressed = true;//标记按下HOME切后台
                    screenState = COVER;
                    restoreCoverState();
                    AppLogger.logInfo("onHomePressed");
                    handler.postDelayed(new Runnable() {
                        @Override public void run() {
                            screenState = BACKSTAGE;
                            restoreCoverState();
                        }
                    }, 200);
                }
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        homeListener.startWatch();
    }

    /**
     * The member id goes both as the string extra targetid and, parsed to long, as
     * INTENT_MEMBER_ID; routeToUserInfo receives the intent before startActivity.
     */
    private void openUserProfile(TopicReplyListParseBean.Reply reply) {
        Intent intent = new Intent();
        intent.putExtra("targetid", reply.memberid);
        intent.putExtra("showName", reply.nick);
        intent.putExtra("showIconUrl", reply.photo);
        intent.putExtra("sourceType", 1);

        Bundle bundle = new Bundle();
        bundle.putString("INTENT_USER_NAME", reply.nick);
        bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(reply.memberid));
        intent.putExtras(bundle);
        VersionRouter.routeToUserInfo(this, intent);
        startActivity(intent);
    }


    /**
     * The reply's single pics string is wrapped in a one-element list and opened at position 0,
     * with the reply and post ids alongside.
     */
    private void openBigImage(View v) {
        TopicReplyListParseBean.Reply reply = (TopicReplyListParseBean.Reply) v.getTag();

        Intent intent = new Intent(this, BigImageActivity.class);
        Bundle bundle = new Bundle();
        final String pics = reply.pics;
        ArrayList<String> singlePic = new ArrayList<String>();
        singlePic.add(pics);
        bundle.putSerializable("pics", singlePic);

        bundle.putString("replyid", reply.replyid);
        bundle.putInt("position", 0);
        bundle.putString("content", reply.content);
        bundle.putBoolean("ishuati", true);
        bundle.putString("post_id", presenter.getPostId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Request code 888 is the one handleActivityResult matches; the current draft is passed so the
     * composer can restore it.
     */
    private void openQuickReply(String replyId, String nick) {
        MobclickAgent.onEvent(this, "CLK_MESSAGE_REPLY");

        Intent intent = new Intent(this, QuickReplyActivity.class);
        intent.putExtra("replyid", replyId);
        intent.putExtra("nick", nick);
        intent.putExtra("post_id", presenter.getPostId());
        intent.putExtra("plate_id", presenter.getPlateId());
        intent.putExtra("isReplyHuati", true);
        intent.putExtra("quickReplyContent", quickReplyContent);
        intent.putExtra("quickReplyImages", quickReplyImages);
        startActivityForResult(intent, 888);

        EventTracker.getInstance().trackHomepageDetailMore(TopicDetailActivity.this, 3);
    }

    private void updateQuickReplyPreview(Intent intent) {
        // Rebuilds the bottom-bar preview from the draft in the result. With no text and no images
        // it shows the default reply label; otherwise a prefix goes first, "[图片] " when images
        // exist and "[草稿] " otherwise. For text "hi" with two images the preview is "[图片] hi" with
        // the first 5 characters red.
        if (intent != null && quickReplyText != null) {
            quickReplyContent = intent.getStringExtra("quickReplyContent");
            quickReplyImages = (ArrayList<Image>) intent.getSerializableExtra("quickReplyImages");

            if (TextUtils.isEmpty(quickReplyContent) && (quickReplyImages == null || quickReplyImages.size() == 0)) {
                quickReplyText.setText(R.string.reply);
            } else {
                String replyStr;

                if (quickReplyImages != null && quickReplyImages.size() > 0) {
                    replyStr = "[图片] ";
                } else {
                    replyStr = "[草稿] ";
                }

                SpannableStringBuilder str = new SpannableStringBuilder(replyStr);
                // A null quickReplyContent is appended as empty text when images exist and no
                // text was returned.
                str.append(quickReplyContent == null ? "" : quickReplyContent);
                // Only the prefix is coloured; the span covers 0 to replyStr.length().
                str.setSpan(new ForegroundColorSpan(Color.parseColor("#fe4444")), 0, replyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
                ExpressionUtil.getInstance(this).formatText(quickReplyText, str);
            }

            AppLogger.logDebug("quickReplyImages=" + quickReplyImages);
        }
    }

    /**
     * Only request 888 is handled; a null result intent clears the draft.
     */
    private void handleActivityResult(int requestCode, Intent data) {

        switch (requestCode) {
            case 888://快捷回复论坛贴
                if (data != null && quickReplyText != null) {
                    handleQuickReplyResult(data);
                } else {
                    resetQuickReply();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Every non-null quick-reply result marks the page as having a posted reply and refreshes the
     * preview from the draft fields in the result.
     */
    private void handleQuickReplyResult(Intent data) {
        replyPosted = true;
        quickReplyHandled = true;

        // Unless the result sets DO_NOT_LOAD_THE_LAST, the returned COMMUNITY_REPLY parcelable is
        // appended through the presenter.
        if (!data.getBooleanExtra("DO_NOT_LOAD_THE_LAST", false)) {
            TopicReplyListParseBean.Reply reply = data != null ? (TopicReplyListParseBean.Reply) data.getParcelableExtra("COMMUNITY_REPLY") : null;
            presenter.addReply(reply);
        }

        updateQuickReplyPreview(data);
    }


    private void showDeleteDialog() {
        // On confirm, the post is deleted through the presenter and the dialog is closed.
        deleteDialog = DialogUtil.createButtonDialog(this, getString(R.string.delete_post), getString(R.string.dialogTitle), 0, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.deletePost();
                deleteDialog.dismiss();
            }
        }, getString(R.string.cancel), getString(R.string.confirm), 4);
    }

    private void deleteSelectedReply() {
        if (selectedReply != null) {
            // The presenter receives both the reply and its id.
            presenter.deleteReply(selectedReply, selectedReply.replyid);
        }
    }

    /**
     * Resets the label and draft text; the image list is cleared in place rather than replaced.
     */
    private void resetQuickReply() {
        quickReplyText.setText(R.string.reply);
        quickReplyContent = "";

        if (quickReplyImages != null && quickReplyImages.size() > 0) {
            quickReplyImages.clear();
        }
    }

    @Override
    public void delDeadline() {
        // The three reasons map to 1, 2 and 3 for submitDeleteReason; the fourth item, cancel,
        // falls to default and does nothing.
        final String[] items = new String[] {
                getString(R.string.apply_delreason_1_tip), getString(R.string.apply_delreason_2_tip),
                getString(R.string.apply_delreason_3_tip), getString(R.string.cancel)
        };
        AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(getString(R.string.apply_del_tip)).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        submitDeleteReason(1);
                        break;
                    case 1:
                        submitDeleteReason(2);
                        break;
                    case 2:
                        submitDeleteReason(3);
                        break;

                    default:
                        break;
                }
            }
        });

        b.create().show();
    }

    @Override
    public void hideTitleBar() {
        // Runs on the UI thread whatever thread calls it, and removes the author bar header only
        // while both the list and the bar exist.
        runOnUiThread(new Runnable() {
            @Override
            public void run() { //隐藏标题，移除标题视图
                if (listView != null && titleContentBar != null) {
                    listView.removeHeaderView(titleContentBar);
                }
            }
        });
    }

    @Override
    public void showPostLike(TopicDetailBean topicDetailBean) {
        // The like controls stay enabled only while the post is not liked, so the disabled state
        // shows that it has been liked.
        if (topicDetailBean != null && topicDetailBean.post != null) {
            boolean isShow = false;

            if (!topicDetailBean.post.isLike()) {
                isShow = true;
            }

            likeIcon.setEnabled(isShow);
            likeLayout.setEnabled(isShow);
            likeCountText.setText(String.valueOf(topicDetailBean.post.likeCount));

            // The icon gets its own listener because it is a separate clickable view inside
            // likeLayout.
            likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.likePost();
                }
            });
        }

    }

    @Override public void addLike() {
        // Updates the controls optimistically and only once: the enabled check skips repeat calls.
        // Text "12" becomes 13; unparsable text counts as 0, so it becomes 1.
        if (likeIcon.isEnabled()) {
            likeIcon.setEnabled(false);
            likeLayout.setEnabled(false);
            int likeCount = StringUtils.parseInt(likeCountText.getText().toString(), 0) + 1;
            likeCountText.setVisibility(likeCount > 0 ? View.VISIBLE : View.GONE);
            likeCountText.setText(String.valueOf(likeCount));
        }
    }

    @Override
    public void showHotList(final ArrayList<TopicReplyListParseBean.Reply> replies) {
        // Rebuilds the hot section each call: a header, then either an empty-state line or one row
        // per non-null reply, then a 12dp spacer.
        if (hotListLayout != null) {
            hotListLayout.removeAllViews();
            View hotHeader = getLayoutInflater().inflate(R.layout.bm_community_layout_hot_header, null);
            hotListLayout.addView(hotHeader);

            if (replies == null || replies.isEmpty()) {
                TextView noView = new TextView(this);
                noView.setTextColor(Color.parseColor("#b2b3b5"));
                noView.setText(R.string.detail_reply);
                noView.setGravity(Gravity.CENTER);
                noView.setPadding(0, DensityUtil.dip2px(this, 40.0F), 0, DensityUtil.dip2px(this, 40.0F));
                noView.setBackgroundColor(Color.WHITE);
                hotListLayout.addView(noView);
            } else {
                // Maps replyid to its row holder so markLiked can rebind that row in place; a
                // duplicate replyid keeps only the last holder.
                final Map<String, ReplyListAdapter.ReplyViewHolder> holderMap = new HashMap<>();
                ReplyListAdapter listAdapter = presenter.getAdapter();
                // item点赞后在热门回复中更新数据
                ReplyListAdapter adapter = new ReplyListAdapter(this, replies) {
                    // Marks the hot copy of the reply liked and raises its count only if it was
                    // not liked yet, then rebinds with a null view using the stored holder;
                    // failures are printed and ignored.
                    @Override public void markLiked(int position, String replyid) {
                        int size = replies.size();

                        for (int i = 0; i < size; i++) {
                            TopicReplyListParseBean.Reply r = replies.get(i);

                            if (TextUtils.equals(replyid, r.replyid)) {
                                if (!r.isLike()) {
                                    r.isLike = 1;
                                    r.likeCount++;
                                }
                                try {
                                    bindReply(i, null, holderMap.get(replyid), r);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                };

                // The hot adapter is attached as delegate only when the list adapter is a
                // ChainedReplyAdapter; otherwise the hot rows are bound once and left unlinked.
                if (listAdapter instanceof ChainedReplyAdapter) {
                    ((ChainedReplyAdapter) listAdapter).setDelegate(adapter);
                }

                int size = replies.size();
                for (int i = 0; i < size; i++) {
                    TopicReplyListParseBean.Reply reply = replies.get(i);
                    if (reply != null) {
                        View v = getLayoutInflater().inflate(R.layout.item_huati_detail_message, null);
                        // The adapter is used only to create and bind holders for rows added
                        // directly to the LinearLayout; it is never set on a list.
                        ReplyListAdapter.ReplyViewHolder holder = adapter.createReplyViewHolder(v);
                        adapter.bindReply(i, v, holder, reply);
                        hotListLayout.addView(v);
                        holderMap.put(reply.replyid, holder);
                    }
                }
            }

            View line = new View(this);
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 12.0F)));
            hotListLayout.addView(line);
        }
    }

    private void submitDeleteReason(int reasonType) {
    }

    /**
     * Same reply-menu choice as the rel_chatdetail_item branch of onClick, for callers that pass
     * the Reply directly.
     */
    public void onListClick(TopicReplyListParseBean.Reply reply) {
        if (reply != null) {
            selectedReply = reply;

            if (presenter.isCurrentUser(reply.memberid)) {
                showOwnReplyMenu();
            } else {
                showOtherReplyMenu();
            }
        }

        AppLogger.logInfo(currentPageName + " 点击列表的item", "checkinid=,reply=" + reply);
    }

    /**
     * The listener keeps the position and reply so the presenter can update the right row.
     */
    public View.OnClickListener onLikeClick(final int position, final TopicReplyListParseBean.Reply reply) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.likeReply(position, reply);
            }
        };
    }

    private void restoreCoverState() {
        // When screenState is BACKSTAGE and the presenter accepts it, the state returns to COVER;
        // if the presenter returns false it stays BACKSTAGE and the next call sends it again.
        if (presenter.changeScreenState(screenState) && !(COVER.equals(screenState))) {
            screenState = COVER;
        }
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is swallowed here.
        if (screenReceiver != null) {
            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception e) {
            }
        }
    }

    public void setReplyVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void requireLyNoData() {
        // The empty-replies line used by setHasReply; it is added as a list header, hence
        // AbsListView.LayoutParams.
        noDataText = new TextView(this);//无数据时显示
        noDataText.setTextColor(Color.parseColor("#b2b3b5"));
        noDataText.setText(R.string.detail_reply);
        noDataText.setGravity(Gravity.CENTER);
        noDataText.setPadding(0, DensityUtil.dip2px(this, 40.0F), 0, DensityUtil.dip2px(this, 60.0F));
        noDataText.setBackgroundColor(Color.WHITE);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        noDataText.setLayoutParams(lp);
    }

    private void finishListRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    private void setNoDataVisible(boolean visible) {
        // The first call makes vstub_post_no_exits visible and then looks up
        // classchatdetail_no_exits_rl, cached in noExitView for later calls.
        if (noExitView == null) {
            findViewById(R.id.vstub_post_no_exits).setVisibility(View.VISIBLE);
            noExitView = findViewById(R.id.classchatdetail_no_exits_rl);
        }

        noExitView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showOtherReplyMenu() {
        // Built once and cached; items are 0 reply, 1 copy, 2 report, and each needs a logged-in
        // account.
        if (otherReplyMenuDialog == null) {
            otherReplyMenuDialog = new BottomMenuDialog(this);

            ArrayList<String> menuItems = new ArrayList<String>();
            menuItems.add(getString(R.string.chatdetail_reply));
            menuItems.add(getString(R.string.chatdetail_copy));
            menuItems.add(getString(R.string.pop_jubao));
            otherReplyMenuDialog.setItems(menuItems);

            BottomMenuDialog.BottomMenuClickListener listener = new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    Context context = v.getContext();

                    if (LoginStateHelper.getAccountState() <= 0) {
                        LoginStateHelper.showLoginDialog(context);
                    } else {
                        switch (position) {
                            case 0:
                                replyToSelected();
                                break;
                            case 1:
                                copySelectedReply(context);
                                break;
                            case 2:
                                showReportDialog(context);
                                break;
                            default:
                                break;
                        }
                    }
                }
            };

            otherReplyMenuDialog.setOnItemClickListener(listener);
            addDialog(otherReplyMenuDialog);
        }

        otherReplyMenuDialog.show();
    }

    private void showOwnReplyMenu() {
        // Built once and cached; items are 0 reply, 1 copy, 2 delete, 3 report, all behind the
        // login check.
        if (ownReplyMenuDialog == null) {
            ownReplyMenuDialog = new BottomMenuDialog(this);

            ArrayList<String> menuItems = new ArrayList<String>();
            menuItems.add(getString(R.string.chatdetail_reply));
            menuItems.add(getString(R.string.chatdetail_copy));
            menuItems.add(getString(R.string.delete));
            menuItems.add(getString(R.string.pop_jubao));
            ownReplyMenuDialog.setItems(menuItems);

            BottomMenuDialog.BottomMenuClickListener listener = new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    Context context = v.getContext();

                    if (LoginStateHelper.getAccountState() <= 0) {
                        LoginStateHelper.showLoginDialog(context);
                    } else {
                        switch (position) {
                            case 0:
                                replyToSelected();
                                break;
                            case 1:
                                copySelectedReply(context);
                                break;
                            case 2:
                                showDeleteReplyDialog(context);
                                break;
                            case 3:
                                showReportDialog(context);
                                break;
                            default:
                                break;
                        }
                    }
                }
            };

            ownReplyMenuDialog.setOnItemClickListener(listener);
            addDialog(ownReplyMenuDialog);
        }

        ownReplyMenuDialog.show();
    }

    private void showReportDialog(final Context context) {
        // The tapped index of reportReasons is sent with the selected reply's id.
        if (selectedReply != null) {
            new AlertDialog.Builder(context).setTitle(context.getString(R.string.usershow_jubao_tip)).setItems(reportReasons, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ToastUtils.showCenterToast(TopicDetailActivity.this, getString(R.string.huati_chatdetail_jubao_pop));
                    presenter.reportReply(reportReasons, selectedReply.replyid, which);
                }
            }).create().show();
        }
    }

    private void showDeleteReplyDialog(final Context context) {
        // On confirm, the selected reply is deleted and this dialog is dismissed; the dialog is
        // registered through addDialog.
        deleteReplyDialog = DialogUtil.createButtonDialog(context, getString(R.string.delete_timelinereply), getString(R.string.dialogTitle), 0, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedReply();
                deleteReplyDialog.dismiss();
            }
        }, getString(R.string.cancel), getString(R.string.confirm), 4);

        addDialog(deleteReplyDialog);
    }

    private void copySelectedReply(Context context) {
        // Copies the selected reply's content to the clipboard and confirms with a toast.
        if (selectedReply != null) {
            PublicUtils.copyText2(selectedReply.content, context);
            ToastUtils.showToastRes(context, R.string.chatdetail_copyed);
        }
    }

    private void replyToSelected() {
        if (selectedReply != null) {
            openQuickReply(selectedReply.replyid, selectedReply.nick);
        }
    }

    private void showMoreMenu() {
        // Built once, so whether the delete item appears is fixed by canDelete and isAuthor at the
        // first open.
        if (moreMenuDialog == null) {
            ArrayList<String> menuItems = new ArrayList<>();
            menuItems.add(getString(R.string.pop_jubao));

            if (presenter.canDelete() || presenter.isAuthor()) {
                menuItems.add(getString(R.string.pop_shanchu));
            }

            BottomMenuDialog.BottomMenuClickListener listener = new BottomMenuDialog.BottomMenuClickListener() {
                @Override public void onItemClick(View v, int position) {
                    // Position -1 is only tracked; 0 reports the post, 1 opens the delete dialog
                    // and exists only when the delete item was added.
                    switch (position) {
                        case -1:
                            EventTracker.getInstance().trackHomepageDetailMore(TopicDetailActivity.this, 2);
                            break;
                        case 0:
                            EventTracker.getInstance().trackHomepageDetailMore(TopicDetailActivity.this, 1);
                            jubaoHuatiDetail();
                            break;
                        case 1:
                            showDeleteDialog();
                            break;
                        default:
                            break;
                    }
                }
            };

            moreMenuDialog = new BottomMenuDialog(this);
            moreMenuDialog.setItems(menuItems);
            moreMenuDialog.setOnItemClickListener(listener);
            addDialog(moreMenuDialog);
        }

        moreMenuDialog.show();
    }

    /**
     * Reports the post itself, passing "0" as the reply id.
     */
    public void jubaoHuatiDetail() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.usershow_jubao_tip)).setItems(reportReasons, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ToastUtils.showCenterToast(TopicDetailActivity.this, getString(R.string.huati_chatdetail_jubao_pop));
                presenter.reportReply(reportReasons, "0", which);
            }
        }).create().show();
    }

    @Override
    public void showPostNoExit() {
        // For a post that does not exist, the whole list, the title buttons and the reply bar are
        // hidden and the not-found view is shown.
        mViewGone(listView);
        mViewGone(rightButton);
        mViewGone(shareButton);
        setReplyVisible(false);
        setNoDataVisible(true);
        setLoadingVisible(false);
    }

    @Override
    public void showPostDelete() {
        // For a deleted post, the deleted placeholder replaces the list and every action is
        // hidden.
        listView.setVisibility(View.GONE);
        deletedPlaceholder.setVisibility(View.VISIBLE);

        rightButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        ViewStateHelper.showLoading(loadingImage, visible);
    }

    @Override
    public void showTtitleBar(TopicDetailBean tiezi) {
        // Reads every field from tiezi.post, so the bean and its post must be non-null.
        titleContentBar.setData(
                new TopicContentTitleBar.Bean(
                        tiezi.post.nick,
                        tiezi.post.photo,
                        tiezi.post.mtype,
                        tiezi.post.plate_id,
                        tiezi.post.memberid,
                        tiezi.post.medalName,
                        tiezi.post.medalColor,
                        tiezi.post.plate_name,
                        tiezi.post.plate_url
                )
        );
    }

    @Override public void showFailView(final BaseAdapter adapter, boolean isEmpty, final ViewStateHelper.LoadFailCallback callback) {
        // Any running refresh or load-more and the loading spinner are stopped before the failure
        // is shown.
        finishListRefresh();
        setLoadingVisible(false);

        // With no adapter or a non-empty one, the full-page fail view is shown, and its retry runs
        // only when the network is connected and hides the view first; otherwise the list-level
        // fail helper is used.
        if (adapter == null || !isEmpty) {
            ViewStateHelper.setupLoadFail(loadFailView, new ViewStateHelper.LoadFailCallback() {
                @Override
                public void onRetry() {
                    if (UiUtils.isNetworkConnected(TopicDetailActivity.this)) {
                        loadFailView.setVisibility(View.GONE);

                        if (callback != null) {
                            callback.onRetry();
                        }
                    } else {
                        ToastUtils.showCenterToast(TopicDetailActivity.this, getString(R.string.network_unavailable));
                    }

                }
            });
        } else {
            ViewStateHelper.setupListLoadFail(adapter, loadFailView, callback);
        }
    }

    @Override public void setPullLoadEnable(boolean enable) {
        listView.setPullLoadEnable(enable);
    }

    @Override
    public void updateCommentCount(int count) {
        // The same count drives the tab label and the bottom-bar comment number.
        replyCountText.setText(getString(R.string.reply_count, count));
        commentCountText.setText(String.valueOf(count));
    }

    @Override
    public void updateCommentLikeCount(int count) {
        commentLikeCountText.setText(getString(R.string.reply_total_like_count, count));
    }

    @Override
    public void addCommentLikeCount() {
        // Recovers the current count by dropping the last two characters of the formatted text: a
        // 4-character text starting "15" gives substring(0, 2) = "15", and 16 is set. Text of one
        // character or less is left alone, and parse failures are printed.
        String text = commentLikeCountText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            int len = text.length();
            if (len > 1) {
                String number = text.substring(0, len - 2);
                try {
                    updateCommentLikeCount(Integer.valueOf(number) + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void showNoResultView(boolean visible) {
        // Passes the flag to the list so its footer can show that nothing more is loaded.
        listView.setNoMoreData(visible);
    }

    @Override
    public void setHasReply(boolean hasReply) {

        // The loading line is removed on the first call and nulled, so later calls skip it.
        if (loadingText != null) {
            listView.removeHeaderView(loadingText);
            loadingText = null;
        }

        if (noDataText != null) { //每次重新设置前判断哟没有NoDataText视图存在，有则去除，防止多次设置多次add
            listView.removeHeaderView(noDataText);
        }

        // noDataText is built once and re-added as the last header only when there are no replies.
        if (!hasReply) {
            if (noDataText == null) {
                requireLyNoData();
            }

            listView.addHeaderView(noDataText);
        }
    }

    @Override
    public void loadComplete() {
        // Runs on the UI thread; the more button and the quick-reply bar get their click handlers
        // only here, so taps before loading finishes do nothing.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(TopicDetailActivity.this);
                setReplyVisible(true);
                quickReplyText.setOnClickListener(TopicDetailActivity.this);
                setLoadingVisible(false);
            }
        });

    }

}
