/*
 * Shows one user's profile page: avatar, name, phone, verification label, social count and a list
 * of check-in classes, with buttons for chat, free call and more settings. processBiz reads the
 * launching Intent, works out whether the viewer is looking at their own profile, then builds a
 * UserHomePresenter, calls init and asks it to load the user. refreshInfo fills the views from a
 * MemberInfoParseBean, and onActivityResult also feeds it an edited member through the presenter.
 * Every click goes through onClick and is handed to the presenter. Child-screen results and
 * ChatResultEvent posts become this activity's own result, so the caller learns when a chat was
 * sent.
 */
package com.ralvodor.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.event.ChatResultEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.sharelibrary.statusbar.StatusBarSetter;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.common.userhomeshow.UserHomePresenter;
import com.ralvodor.teacher.activity.common.userhomeshow.UserHomeShowInter;
import com.ralvodor.teacher.adapter.CheckinClassAdapter;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.BitmapBinder;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.ImageRecycler;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.CustomListView;
import com.ralvodor.view.NotifyingScrollView;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;
import com.lantemex.assist.FailReason;
import com.lantemex.listener.ImageLoadListener;

import java.util.ArrayList;

/**
 * The activity is its own click listener and also the UserInfoView that the presenter reports to.
 */
public class UserHomeShowAty extends FrameBaseActivity implements UserHomeShowInter.UserInfoView {
    private RoundedCornerImageView userhome_avatar;

    private TextView titleCenterText;
    private Button rightButton;
    private View leftBackButton;
    private TextView userhome_name, userhome_phone, userhome_verify, userhome_history, userhome_num;

    private View lin_homeshow, lin_homephone;

    /**
     * Assigned only in processBiz; every click action, the phone action dialog and the result
     * handling go through it.
     */
    private UserHomeShowInter.UserHomeActions presenter;
    private ImageLoaderManager imageLoader;
    /**
     * sourceType comes from the "sourceType" extra, defaults to 0 and is passed to presenter.init.
     */
    private int pendingState, sourceType = 0;
    /**
     * Both values come from the Intent, not from loaded data, and are reused for chat, free call
     * and the settings screen.
     */
    private String showName, showIconUrl;
    private Button btn_free_call, btn_send_msg;

    private View bottom, viewtoadd;
    private BottomMenuDialog actionDialog;
    private CustomListView timeListView;

    private Dialog loadingDialog;
    /**
     * Either empty or the class name followed by two spaces, and passed to startChat.
     */
    private String className;
    /**
     * phone is passed to the free call; identity is the fallback text for the verification label.
     */
    private String phone, identity;
    private String photo;
    private NotifyingScrollView scrollView;
    private String managerContent;
    private RelativeLayout rel_home_bg;
    private View view_home_bg;
    private DisplayOptions displayOptions;

    private Bitmap avatarBitmap;
    private AvatarLoadListener imageListener;
    /**
     * Read from the intent_imid and intent_mtype extras and passed to startChat unchanged.
     */
    private String imId;
    private String messageType;

    @Override
    public void onClick(View v) {
        // Only ids that carry this activity as their listener reach here; a rel_item_publish view
        // must carry its CheckinClassBean as the view tag.
        switch (v.getId()) {
            case R.id.img_avatar:
                presenter.showAvatar();
                break;
            case R.id.rel_item_publish:
                openTimeline((CheckinClassBean) v.getTag());
                break;
            case R.id.userhome_avatar:
                presenter.previewAvatar();
                break;
            case R.id.viewtoadd:
                presenter.onFollowClick(1);
                break;
            case R.id.lin_homephone:
                EventTracker.getInstance().trackDataPage(this, 1);
                this.showActionDialog();
                UmengUtils.onEvent(this, getString(R.string.event_class_member_click_phonenum));
                break;
            case R.id.lin_homeshow:
                presenter.openHistory();
                break;
            case R.id.btn_send_msg:
                presenter.startChat(messageType, imId, className, showName, showIconUrl, managerContent);
                break;

            case R.id.btn_free_call:
                EventTracker.getInstance().trackDataPage(this, 4);

                // Free calls need a stored CERTIFIED_TEACHER value above 0, so a missing key
                // (default 0) shows the no-permission toast.
                if (PrefsHelper.getInt("CERTIFIED_TEACHER", 0) > 0) {
                    presenter.startFreeCall(showName, phone, photo);
                } else {
                    ToastUtils.showCenterToastRes(getApplicationContext(), R.string.freecall_no_permission);
                }
                break;

            case R.id.navi_bar_leftbtn:
                EventTracker.getInstance().trackDataPage(this, 0);
                finish();
                break;
            case R.id.right_btn:
                // The settings screen gets null as its first argument and the icon URL from the
                // Intent.
                presenter.openMoreSettings(null, showIconUrl);
                break;
            default:
                break;
        }
    }

    /**
     * A view without a tag does nothing; otherwise the timeline opens in TIMELINE_HIM style with
     * the bean under the "checkin" extra.
     */
    private void openTimeline(CheckinClassBean bean) {
        if (bean != null) {
            startActivity(new Intent(this, ClassTimelineListActivity.class)
                    .putExtra("Timeline_Style_Key", ClassTimelineListActivity.TIMELINE_HIM)
                    .putExtra("checkin", bean));
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_userhomeshow);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logInfo(currentPageName + ",onActivityResult()", "requestCode=" + requestCode + ",resultCode="
                + resultCode + ",data=" + data);
        // A result code of 1002 carries an edited member under "infoBean"; the presenter stores
        // it, and the bean it returns redraws the page.
        if (resultCode == 1002) {
            refreshInfo(presenter.setMemberInfo((MemberInfoParseBean) data.getParcelableExtra("infoBean")));
        } else if (resultCode == Activity.RESULT_OK && data != null
                && data.getBooleanExtra("hasSentChatData", false)) {
            setResult(999, data);
            finish();
        }
    }

    @Override
    protected void findViewById() {
        // Runs first because it sizes the header container and styles the title bar before the
        // other views are looked up.
        initTitleBar();
        btn_free_call = (Button) mFindViewById(R.id.btn_free_call);
        btn_send_msg = (Button) mFindViewById(R.id.btn_send_msg);

        view_home_bg = findViewById(R.id.img_home_bg);
        userhome_avatar = (RoundedCornerImageView) findViewById(R.id.userhome_avatar);
        // The default head image shows until loadAvatar finishes.
        ImageLoadHelper.displayImage(this, R.drawable.head_default, userhome_avatar);
        userhome_name = (TextView) findViewById(R.id.text_userhome_name);
        userhome_phone = (TextView) findViewById(R.id.text_userhome_phone);
        userhome_verify = (TextView) findViewById(R.id.text_userhome_verify);
        userhome_history = (TextView) findViewById(R.id.text_userhome_history);
        userhome_num = (TextView) findViewById(R.id.text_userhome_num);
        lin_homeshow = findViewById(R.id.lin_homeshow);
        lin_homephone = findViewById(R.id.lin_homephone);
        timeListView = (CustomListView) findViewById(R.id.timeListview);
        scrollView = (NotifyingScrollView) findViewById(R.id.scrollView);
        bottom = findViewById(R.id.bottom);
        ((TextFont) mFindViewById(bottom, R.id.text_left)).setTextSize(18);
        viewtoadd = findViewById(R.id.viewtoadd);
        viewtoadd.setBackgroundResource(R.drawable.cornerbtn_white_border);
        int textWhite = getResources().getColor(R.color.white);
    }

    private void initTitleBar() {
        View title_bar = mFindViewById(R.id.view_navi_title);
        rel_home_bg = (RelativeLayout) mFindViewById(R.id.rel_home_bg);

        rightButton = (Button) mFindViewById(title_bar, R.id.right_btn);
        leftBackButton = mFindViewById(title_bar, R.id.navi_bar_leftbtn);
        titleCenterText = (TextView) mFindViewById(title_bar, R.id.title_bar_center_text);

        // With a settable status bar, content is drawn under it: the root stops fitting system
        // windows, the bar turns transparent, a spacer takes the bar's height and the header grows
        // by that height. For example, a 72 px status bar and a dp228 value of 684 px give a 756
        // px header.
        if (canSetStatusBar) {
            if (rootView != null) {
                rootView.setClipToPadding(false);
                rootView.setFitsSystemWindows(false);
            }
            View viewBlock = mFindViewById(R.id.view_top_block);
            setStatusBarRescoure(android.R.color.transparent);

            int statusH = UiUtils.getStatusBarHeight(this);
            int homeHeight = getResources().getDimensionPixelOffset(R.dimen.dp228);

            viewBlock.setVisibility(View.VISIBLE);
            viewBlock.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    statusH));

            rel_home_bg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusH
                    + homeHeight));
        }

        ((TextView) mFindViewById(title_bar, R.id.text_left)).setTextColor(getColorById(R.color.white));
        ((TextView) mFindViewById(title_bar, R.id.text_back)).setTextColor(getColorById(R.color.white));
        rightButton.setTextColor(getColorById(R.color.white));
        // A translucent, borderless title bar lets the header image show through behind the white
        // title text.
        title_bar.setBackgroundResource(R.color.translucent);
        mFindViewById(title_bar, R.id.view_bottom_line).setVisibility(View.GONE);
    }

    @Override
    protected void initStatusBar() {
        if (rootView != null) {
            // No status bar setter is made when rootView is null.
            mBarsSetter = new StatusBarSetter(this, rootView);
            mBarsSetter.setupTranslucent();
            mBarsSetter.setDarkStyle();
        }
    }

    @Override
    protected void setListener() {
        // Neither img_avatar nor rel_item_publish is registered here.
        userhome_avatar.setOnClickListener(this);
        btn_free_call.setOnClickListener(this);
        btn_send_msg.setOnClickListener(this);
        leftBackButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        lin_homeshow.setOnClickListener(this);
        lin_homephone.setOnClickListener(this);
        viewtoadd.setOnClickListener(this);
    }

    @SuppressLint("ShowToast")
    @Override
    protected void processBiz() {
        // Registration lets onEvent receive ChatResultEvent; onDestroy undoes it.
        EventBus.register(this);

        this.imageLoader = ImageLoaderManager.getInstance();
        displayOptions = ImageOptions.avatarOptions();
        imageListener = new AvatarLoadListener();
        leftBackButton.setVisibility(View.VISIBLE);
        // The phone row stays disabled until refreshInfo finds a mobile number.
        lin_homephone.setEnabled(false);
        rightButton.setText(R.string.more);

        Intent data = getIntent();
        identity = data.getStringExtra("identity");
        String targetid = data.getStringExtra("targetid");
        managerContent = data.getStringExtra("manager_content");
        String checkinid = data.getStringExtra("checkinid");
        showName = data.getStringExtra("showName");
        showIconUrl = data.getStringExtra("showIconUrl");
        String classid = data.getStringExtra("classid");
        className = data.getStringExtra("classname");
        phone = data.getStringExtra("phone");
        photo = data.getStringExtra("photo");
        sourceType = data.getIntExtra("sourceType", 0);
        // Example: "Math" becomes "Math  ", and an absent extra becomes an empty string.
        if (null == className) {
            className = "";
        } else {
            className = className + "  ";
        }

        imId = data.getStringExtra("intent_imid");
        messageType = data.getStringExtra("intent_mtype");

        boolean bEditTeacher = false;
        // The viewer's own profile is detected by comparing the stored openid with targetid; a
        // null targetid never matches.
        if (PrefsHelper.getString("openid", "").equals(targetid)) {
            bEditTeacher = true;
        }

        // The icon URL from the Intent shows at once; refreshInfo reloads the avatar from the
        // fetched photo later.
        if (showIconUrl != null) {
            loadAvatar(showIconUrl);
        }

        // On one's own profile the message controls are hidden and the right button becomes the
        // edit button.
        if (bEditTeacher)
        {
            mViewGone(bottom);
            mViewGone(btn_send_msg);
            rightButton.setText(R.string.homeshow_edit_info);
        } else {
            mViewVisible(bottom);
            mViewVisible(btn_send_msg);
        }

        // Runs after the own-profile block so an account state of 0 or less hides the bottom bar
        // in every case.
        if (LoginStateHelper.getAccountState() <= 0) {
            mViewGone(bottom);
            mViewGone(rightButton);
        } else {
            mViewVisible(rightButton);
        }

        if ("1".equals(messageType)) {
        }

        // The presenter is built only after all extras are read, and init must come before
        // loadUserInfo so it knows the ids and the edit flag.
        presenter = new UserHomePresenter(this, this);
        presenter.init(targetid, classid, checkinid, bEditTeacher, sourceType);
        presenter.loadUserInfo(targetid);
        AppLogger.logInfo("targetid=" + targetid + ", checkinid=" + checkinid + ", imid=" + imId + ", mttype=" + messageType
                + ", showIconUrl=" + showIconUrl + ", showName=" + showName);
    }

    private void loadAvatar(String url) {
        // Every avatar load shares imageListener, so each finished load also repaints the header
        // background.
        imageLoader.displayImageWithOptionsAndListener(url, userhome_avatar, displayOptions, imageListener);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void refreshInfo(MemberInfoParseBean bean) {
        // A null bean or null data leaves the page as it is.
        if (bean == null) {
            return;
        }
        if (bean.data != null) {
            loadAvatar(bean.data.photo);

            // The check-in list becomes visible only when there is at least one entry.
            if (bean.data.checkins != null && bean.data.checkins.size() > 0) {
                timeListView.setVisibility(View.VISIBLE);
                CheckinClassAdapter adapter = new CheckinClassAdapter(this, bean.data.checkins);
                timeListView.setAdapter(adapter);
            }
            // A non-empty note wins over the real name. This local hides the field, so chat and
            // call still use the name from the Intent.
            String showName = TextUtils.isEmpty(bean.data.note) ? bean.data.name : bean.data.note;
            userhome_name.setText(showName);
            // With no mobile the number shows as secret and the row stays disabled, so the
            // call/SMS dialog can't open.
            if (TextUtils.isEmpty(bean.data.mobile)) {
                userhome_phone.setText(R.string.userhome_secret);
                lin_homephone.setEnabled(false);
            } else {
                userhome_phone.setText(bean.data.mobile);
                lin_homephone.setEnabled(true);
            }
            // Status "0", "1" and "3" use fixed texts; "2" and any other value show the identity
            // extra if present, else the text for "2" or for "0".
            if ("0".equals(bean.data.verified)) {
                userhome_verify.setText(R.string.homeshow_verify_0);
            } else if ("1".equals(bean.data.verified)) {
                userhome_verify.setText(R.string.homeshow_verify_1);
            } else if ("2".equals(bean.data.verified)) {

                if (TextUtils.isEmpty(identity)) {
                    userhome_verify.setText(R.string.homeshow_verify_2);
                } else {
                    userhome_verify.setText(identity);
                }
            } else if ("3".equals(bean.data.verified)) {
                userhome_verify.setText(R.string.homeshow_verify_3);
            } else {
                if (TextUtils.isEmpty(identity)) {
                    userhome_verify.setText(R.string.homeshow_verify_0);
                } else {
                    userhome_verify.setText(identity);
                }
            }

            if ("1".equals(bean.data.type)) {
            } else if ("2".equals(bean.data.type)) {
            }
            // social_count is formatted into the userhome_history string resource.
            userhome_history.setText(String.format(getResources().getString(R.string.userhome_history),
                    bean.data.social_count));
        }
    }

    /**
     * The dialog is built once, kept in actionDialog and only shown again later; item 0 dials the
     * number and item 1 sends an SMS through the presenter.
     */
    private void showActionDialog() {
        if (actionDialog == null) {
            actionDialog = new BottomMenuDialog(this);
            ArrayList<String> list = new ArrayList<String>();
            list.add(getString(R.string.userhome_call));
            list.add(getString(R.string.userhome_send));
            actionDialog.setItems(list);
            actionDialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    switch (position) {
                        case 0:
                            presenter.dialMobile();
                            break;
                        case 1:
                            presenter.sendSms();
                            break;
                        default:
                            break;
                    }
                }
            });
            // The dialog is also handed to the base class's addDialog.
            addDialog(actionDialog);
        }
        actionDialog.show();
    }

    private void reloadHome() {
        presenter.requestFollow();
    }

    private void editInfo() {
        presenter.updateChatUser();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the event bus and frees the avatar bitmap and header background image
        // before the base class tears down.
        EventBus.unregister(this);
        if (imageListener != null) {
            imageListener.recycleBitmap();
        }

        ImageRecycler.recycleView(view_home_bg);
        super.onDestroy();
    }

    /**
     * Negative result codes are ignored; otherwise the code is set as this activity's result, with
     * the event's Intent when it has one, and a later event overwrites an earlier one.
     */
    public void onEvent(ChatResultEvent event) {
        if (event != null && event.resultCode >= 0) {
            if (event.data != null) {
                setResult(event.resultCode, event.data);
            } else {
                setResult(event.resultCode);
            }
        }
    }

    /**
     * Ignores start, failure and cancel; only a finished load does anything.
     */
    private class AvatarLoadListener implements ImageLoadListener {

        @Override
        public void onLoadingStarted(String uri, View view) {
        }

        @Override
        public void onLoadingFailed(String uri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
            // The loaded avatar also serves as the header background
            if (loadedImage != null) {
                // A null bitmap leaves the background unchanged.
                BitmapBinder.bindBackground(loadedImage, view_home_bg);
            }
        }

        @Override
        public void onLoadingCancelled(String uri, View view) {
        }

        /**
         * Recycles the held bitmap at most once and clears the reference, so a second call does
         * nothing.
         */
        public void recycleBitmap() {
            if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
                avatarBitmap.recycle();
                avatarBitmap = null;
            }
        }
    }
}
