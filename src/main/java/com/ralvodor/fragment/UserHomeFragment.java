/*
 * Drives the user's "me" screen: a header with avatar and name, a list of entry rows, and counters
 * for free calls and points. After createContentView inflates the layout, initViews finds the
 * views, initListeners wires taps to onClick, and initData registers for bus events and a local
 * broadcast, then shows either the logged-out layout or the logged-in one and requests member
 * info. MemberInfoCallback fills the header and counters from that response, with isRequesting
 * blocking a second request while one is pending. Screens opened from onClick report back through
 * onActivityResult, and bus events refresh the avatar, theme, member info, class list, or open a
 * class timeline.
 */
package com.ralvodor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.avatarclip.ClipImgActivity;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.Image;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.AvatarChangedEvent;
import com.ralvodor.event.CheckinEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.TabRefreshEvent;
import com.ralvodor.event.UserInfoChangedEvent;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.AppState;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivity;
import com.ralvodor.module.contact.contacts.ContactsClassActivity;
import com.ralvodor.module.discovery.activity.DiscoveryActivity;
import com.ralvodor.module.freecall.activity.FreeCallCenterActivity;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.module.setting.view.SettingAty;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.MemberInfoRankParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.publish.PublishParser;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;
import com.ralvodor.sharelibrary.model.ThemeChangeEvent;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.teacher.activity.BabyMemoryAty;
import com.ralvodor.teacher.activity.ClassTimelineListActivity;
import com.ralvodor.teacher.activity.UserSettingAct;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ImageUtils;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.wallet.R;
import com.ralvodor.wallet.mywallet.MyWalletActivity;
import com.lantemex.ImageLoadHelper;
import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UserHomeFragment extends FrameBaseFragment {
    private RoundedCornerImageView avatarView;
    public TextView settingDot, editTitle;
    private RelativeLayout settingLayout, memoryLayout, helpCenterLayout, extraLayout, walletLayout;
    private RelativeLayout freeCallLayout, userInfoLayout, beiliaoPointLayout, rankingLayout;
    private LinearLayout bottomBar;
    private RelativeLayout parentLayout;
    private TextView freeCallNumText, beiliaoPointNumText;
    private ImageView freeCallIcon, pointIcon;

    private TextView lifeNumText;
    /**
     * Size of the publish list as text, set by refreshPublishDot and compared with "0" there to
     * decide the setting-row dot.
     */
    private String publishCount;

    /**
     * Compressed copy of the picked image; when compression returns null, the original path is
     * sent to the clipper instead.
     */
    private File tempImageFile;
    /**
     * Read from the host activity's "targetid" extra in initData, with "0" when absent or empty,
     * and sent as the targetid of every member-info request.
     */
    private String targetId;

    private TextView userNameText;

    /**
     * Request code for image picking; a pick only counts when it comes back with result code 999
     * and data.
     */
    private static final int REQUEST_SELECT_IMAGE = 2;
    private static final int REQUEST_CLIP_IMAGE = 3;
    /**
     * Request code for user settings; the returned profile is handled by result code 1002,
     * whichever request produced it.
     */
    private static final int REQUEST_USER_SETTING = 9001;

    /**
     * Parsed from the "rank" object of the member-info response; a positive kindergartenid here
     * takes priority when opening the ranking page.
     */
    private MemberInfoRankParseBean rankBean;
    private View extraView, helpCenterLine, classLifeView;
    /**
     * Set when the baby-memory page is opened, when the host intent carries refresh=true, or when
     * the server's mobile differs from the stored one.
     */
    boolean needRefresh = false;
    /**
     * Decides whether an avatar tap opens user settings or the login screen; only
     * showLoggedInState and showLoggedOutState change it.
     */
    private boolean loggedIn = true;
    private HttpCallback memberInfoCallback = new MemberInfoCallback();
    /**
     * True from sending a member-info request until its success or failure callback, so repeated
     * triggers such as refreshData and UserInfoChangedEvent send only one request at a time.
     */
    private boolean isRequesting = false;

    /**
     * Created on the first successful response, replaced by the profile that user settings
     * returns, and passed back to user settings as "infoBean".
     */
    private MemberInfoParseBean memberInfo = null;

    /**
     * Handles member-info responses keyed by the string resource id used as the request id; other
     * ids fall through without touching isRequesting.
     */
    private class MemberInfoCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int requestId, String response) {
            BaseBean bean = GsonUtil.fromJson(response, BaseBean.class);
            // An unparseable body gives errcode -1, so header and counters keep their old values.
            int errcode = bean == null ? -1 : bean.errcode;
            String errmsg = bean != null ? bean.errmsg : null;
            switch (requestId) {
            case com.ralvodor.teacher.R.string.teacher_memberinfo:
                // Defaults shown when the response lacks these keys; optString also falls back to
                // "0" per key.
                String reward = "0";
                String freecall = "0";
                if (errcode == 0) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String rankStr = json.optString("rank");
                        rankBean = GsonUtil.fromJson(rankStr, MemberInfoRankParseBean.class);
                        reward = json.optString("reward", "0");
                        freecall = json.optString("freecall", "0");

                        if (memberInfo == null) {
                            memberInfo = new MemberInfoParseBean();
                        }
                        // getString throws when "userInfo" is missing, which skips showMemberInfo;
                        // reward and freecall are already read by then, so the counters below
                        // still update.
                        memberInfo.data = GsonUtil.fromJson(json.getString("userInfo"), MemberInfoParseBean.Data.class);
                        showMemberInfo(memberInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    freeCallNumText.setText(freecall);
                    beiliaoPointNumText.setText(reward);
                }
                // Cleared for any errcode, so a server error does not block later requests.
                isRequesting = false;
                break;
            default:

                break;
            }
        }

        @Override
        public void onFailure(int requestId, Throwable error) {
            // Only resets the guard; the screen keeps what it showed before.
            isRequesting = false;
        }
    }

    /**
     * Rebuilt from preferences in refreshData or replaced wholesale by the publish broadcast; only
     * its size feeds the setting dot.
     */
    protected ArrayList<ChatdetailPublish> publishList = new ArrayList<ChatdetailPublish>();

    /**
     * Zero hides the badge on the memory row; any other value, e.g. 3, shows "3".
     */
    private void showUnreadCount(int num) {
        if (num != 0) {
            lifeNumText.setVisibility(View.VISIBLE);
            lifeNumText.setText(num + "");
        } else {
            lifeNumText.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches taps for the views wired in initListeners; most branches also record an analytics
     * event after starting the target screen.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.navi_bar_leftbtn:
            ((Activity) getContext()).finish();
            break;
        case R.id.img_avatar:
            if (loggedIn) {
                // Before the first member-info response arrives, a logged-in avatar tap does
                // nothing.
                if (memberInfo != null && memberInfo.data != null) {
                    intent = new Intent(getContext(), UserSettingAct.class);
                    intent.putExtra("infoBean", memberInfo);
                    startActivityForResult(intent, REQUEST_USER_SETTING);

                    EventTracker.getInstance().trackMeClick(getActivity(), 0);
                }
            } else {
                intent = new Intent(getContext(), LoginActivity.class);
                // Login is opened with is_social set, and no result is awaited here.
                intent.putExtra("is_social", true);
                startActivity(intent);
            }

            break;
        case com.ralvodor.teacher.R.id.title_edit:
            // 个人设置
            if (memberInfo != null && memberInfo.data != null) {
                intent = new Intent(getContext(), UserSettingAct.class);
                intent.putExtra("infoBean", memberInfo);
                startActivityForResult(intent, REQUEST_USER_SETTING);

                // 统计：修改资料点击
                EventTracker.getInstance().trackMeClick(getActivity(), 1);
            }

            break;
        case com.ralvodor.teacher.R.id.rel_userhome_memory:// 宝宝时光
            // Uses request code 888; onActivityResult reads "lifenum" from a 999 result on that
            // code to update the badge.
            startActivityForResult(new Intent(getContext(), BabyMemoryAty.class), 888);
            EventTracker.onEvent(getContext(), com.ralvodor.teacher.R.string.event_entrance_mine_time);
            // Marks that the screen may need refreshing after returning from the memory page.
            needRefresh = true;
            break;

        case com.ralvodor.teacher.R.id.rel_userhome_setting://系统设置
            startActivity(new Intent(getContext(), SettingAty.class));

            EventTracker.onEvent(getContext(), com.ralvodor.teacher.R.string.event_entrance_mine_system);

            break;
        case com.ralvodor.teacher.R.id.rel_userhome_ranking: // 成长排行榜
            openRankingPage();
            EventTracker.getInstance().trackMeClick(getActivity(), 3);
            break;
        case com.ralvodor.teacher.R.id.rel_help_center: // 帮助中心
            openHelpCenter();
            EventTracker.onEvent(getContext(), com.ralvodor.teacher.R.string.event_entrance_mine_help);
            break;
        case com.ralvodor.teacher.R.id.rel_free_call:// 视频通话
            startActivity(new Intent(getContext(), FreeCallCenterActivity.class));

            // 统计：视频通话点击
            EventTracker.getInstance().trackMeClick(getActivity(), 2);
            break;

        case com.ralvodor.teacher.R.id.rel_beiliao_point://贝聊积分
            // Points open only when the stored CERTIFIED_TEACHER value is positive; otherwise a
            // centered toast explains the lack of permission.
            if (PrefsHelper.getInt("CERTIFIED_TEACHER", 0) > 0) {
                startActivity(new Intent(getContext(), BeiliaoPointActivity.class));
                EventTracker.onEvent(getContext(), com.ralvodor.teacher.R.string.event_entrance_mine_integral);
            } else {
                ToastUtils.showCenterToastRes(getContext(), com.ralvodor.teacher.R.string.beiliao_point_no_permission);
            }
            break;
        case com.ralvodor.teacher.R.id.rel_userhome_wallet://我的钱包
            intent = new Intent(getContext(), MyWalletActivity.class);
            ActivityLauncher.startActivity(getContext(), intent);
            EventTracker.onEvent(getContext(), com.ralvodor.teacher.R.string.event_myAccount);
            break;

        case com.ralvodor.teacher.R.id.rel_classlife:
            // Converts the shared kindergarten list into the contacts screen's beans; a null list
            // yields an empty screen rather than a crash.
            ArrayList<Kindergarten> list = KindergartenListManager.getInstance().kindergartens;
            if(list == null){
                list = new ArrayList<>();
            }

            //转换成ContactsKindergartenBean数据结构
            ArrayList<ContactsKindergartenBean> items = new ArrayList<>();

            for (Kindergarten kindergarten : list) {
                if(kindergarten == null){
                    continue;
                }

                ArrayList<ContactsClassBean> classBeans = new ArrayList<>();
                // Managers get every class of the kindergarten, others only the classes they
                // belong to.
                ArrayList<Kindergarten.KindergartenClass> clss = kindergarten.isManager()
                        ? kindergarten.classes : kindergarten.memberClasses;

                for (Kindergarten.KindergartenClass cls : clss) {
                    if(cls == null){
                        continue;
                    }

                    // A class without check-in info is passed with "0" as both class id and
                    // check-in id.
                    classBeans.add(new ContactsClassBean(cls.className, cls.checkinClass == null ? "0" : cls.checkinClass.classid, cls.checkinClass == null ? "0" : cls.checkinClass.checkinid));
                }

                // The member count is passed as text, e.g. 25 becomes "25".
                items.add(new ContactsKindergartenBean(kindergarten.name, String.valueOf(kindergarten.memberCount), classBeans));
            }

            ContactsClassActivity.start(getContext(), items, true);
            break;
        default:
            break;
        }
    }


    private void openDiscovery() {
        DiscoveryActivity.start(getContext());
    }

    /**
     * Needs a kindergarten id; with none it logs an error and opens nothing. The page URL is the
     * "kinder_rank" metadata string with account query parameters from preferences appended,
     * routed through ProtocolRouter.
     */
    private void openRankingPage() {
        String kindergartenId = getKindergartenId();
        if(TextUtils.isEmpty(kindergartenId)){
            AppLogger.logError("没有获取到幼儿园id");
            return;
        }

        String openId = PrefsHelper.getString("openid", "");
        String accessToken = PrefsHelper.getString("accesstoken", "");
        String clientId = PrefsHelper.getString("clientid", "1");
        String weburl = String.format(ConfigUtil.getMetaString(getContext(), "kinder_rank")
                + "&openid=%s&accesstoken=%s&clientid=%s&kindergartenid=%s",
                kindergartenId, openId, accessToken, clientId, kindergartenId);

        ProtocolRouter.createIntent(getContext(), weburl);
    }

    /**
     * Uses the rank's kindergarten id when positive, e.g. 1024 gives "1024"; a zero or missing
     * rank falls back to the manager's current kindergarten id.
     */
    private String getKindergartenId() {
        return rankBean != null && rankBean.kindergartenid > 0
                ? String.valueOf(rankBean.kindergartenid)
                : KindergartenListManager.getInstance().getCurrentKindergartenId();
    }

    /**
     * Opens the help page in the in-app web view with an isApp=1 parameter map, the URL from
     * "userhome_help_center" metadata, the URL marked not encoded and the bar kept visible, then
     * records three analytics events.
     */
    private void openHelpCenter() {
        Intent intent = new Intent(getContext(), WebviewAct.class);

        String helpcenter_url = ConfigUtil.getMetaString(getContext(),
                "userhome_help_center");

        HashMap<String, String> WebViewParm = new HashMap<String, String>();
        WebViewParm.put("isApp", "1");
        intent.putExtra("WebViewParm", WebViewParm);

        intent.putExtra("weburl", helpcenter_url);
        intent.putExtra("encoded", false);
        intent.putExtra("hideBar", false);
        ActivityLauncher.startActivity(getActivity(), intent);

        // UMeng用户习惯统计事件：个人页点击帮助中心的次数
        UmengUtils.onEvent(getContext(),
                getString(com.ralvodor.teacher.R.string.event_1));
        UmengUtils.onEvent(getContext(),
                getString(com.ralvodor.teacher.R.string.event_help_center));

        UmengUtils.trackEventSafely(getContext(),getString(com.ralvodor.teacher.R.string.event_click_helpcenter));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching, leaving the container to take the view.
        return inflater.inflate(com.ralvodor.teacher.R.layout.activity_userhome_optimize, container, false);
    }

    @Override
    protected void initViews() {
        // 设置窗口背景
        setWindowBackground(R.color.background);

        // Views are looked up from rootView, so this must run after createContentView.
        parentLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_parent);
        settingLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_userhome_setting);
        memoryLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_userhome_memory);
        // Shows the divider inside the memory row; the wallet and help-center rows get the same
        // treatment below.
        ViewHelper.from(memoryLayout).setVisible(com.ralvodor.teacher.R.id.line, true);
        helpCenterLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_help_center);
        walletLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_userhome_wallet);
        ViewHelper.from(walletLayout).setVisible(com.ralvodor.teacher.R.id.line, true);
        classLifeView = rootView.findViewById(com.ralvodor.teacher.R.id.rel_classlife);

        avatarView = (RoundedCornerImageView) rootView.findViewById(R.id.img_avatar);
        // Default head shown until member info supplies a photo.
        ImageLoadHelper.displayImage(getContext(), Integer.valueOf(R.drawable.head_default), avatarView);
        editTitle = ((TextView) rootView.findViewById(com.ralvodor.teacher.R.id.title_edit));
        userNameText = (TextView) rootView.findViewById(com.ralvodor.teacher.R.id.tv_username);

        helpCenterLine = helpCenterLayout.findViewById(com.ralvodor.teacher.R.id.line);
        helpCenterLine.setVisibility(View.VISIBLE);
        // The memory row's right-hand text is reused as the unread badge driven by
        // showUnreadCount.
        lifeNumText = (TextView) memoryLayout.findViewById(R.id.tv_right);

        // Dot on the setting row, toggled by refreshPublishDot.
        settingDot = (TextView) settingLayout.findViewById(com.ralvodor.teacher.R.id.tv_circle_dot);

        userInfoLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_user_info);
        freeCallLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_free_call);
        beiliaoPointLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_beiliao_point);
        rankingLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_userhome_ranking);
        bottomBar = (LinearLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_bootom_bar);

        freeCallNumText = (TextView) rootView.findViewById(com.ralvodor.teacher.R.id.tv_free_call_num);
        beiliaoPointNumText = (TextView) rootView.findViewById(com.ralvodor.teacher.R.id.tv_beiliao_point_num);

        freeCallIcon = (ImageView) rootView.findViewById(com.ralvodor.teacher.R.id.iv_freecall_icon);
        pointIcon = (ImageView) rootView.findViewById(com.ralvodor.teacher.R.id.iv_point_icon);

        // 取经当前选中的皮肤id
        int kid = SkinStyleManager.getCurrentSelectedKid();
        // 获取皮肤风格
        KindergartenStyleBean bean = SkinStyleManager.getKindergartenStyleByKid(getContext(), kid);
        // 设置导航条与头部皮肤
        applyHeaderStyle(bean);

    }

    /**
     * Casts the context to Activity and sets the whole window's background, not just this
     * fragment's.
     */
    @Override
    protected void setWindowBackground(int res) {
        ((Activity) getContext()).getWindow().setBackgroundDrawableResource(res);
    }

    @Override
    protected void initListeners() {
        // The fragment itself is the listener for every row, so each tap ends in onClick's switch.
        editTitle.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        memoryLayout.setOnClickListener(this);
        helpCenterLayout.setOnClickListener(this);
        freeCallLayout.setOnClickListener(this);
        rankingLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        classLifeView.setOnClickListener(this);
        beiliaoPointLayout.setOnClickListener(this);
    }

    @Override
    @SuppressLint("ShowToast")
    protected void initData() {
        // Paired with the unregister in onDestroy, so bus events can arrive while the view is
        // being torn down or recreated.
        EventBus.register(this);
        editTitle.setVisibility(View.VISIBLE);

        // Each row gets its icon and title here; the ids come from two R classes, so the drawable
        // and string must exist in the matching module.
        UiUtils.bindListItemWithIcon(this.memoryLayout, R.drawable.bm_icon_time_album, getString(com.ralvodor.teacher.R.string.userhome_memory));
        UiUtils.bindListItemWithIcon(this.settingLayout, R.drawable.bm_icon_system_setting, getString(com.ralvodor.teacher.R.string.userhome_setting));
        UiUtils.bindListItemWithIcon(this.helpCenterLayout, R.drawable.bm_icon_help_center, getString(com.ralvodor.teacher.R.string.help_center));
        UiUtils.bindListItemWithIcon(this.rankingLayout, R.drawable.icon_user_home_ranking, getString(com.ralvodor.teacher.R.string.userhome_ranking));
        UiUtils.bindListItemWithIcon(this.walletLayout, R.drawable.bm_icon_my_wallet, getString(com.ralvodor.teacher.R.string.userhome_my_wallet));
        UiUtils.bindListItemWithIcon(this.classLifeView, R.drawable.bm_icon_class_feed, getString(com.ralvodor.teacher.R.string.userhome_classlife));

        // Connectivity changes also reach the receiver, but it acts only on the publish-update
        // action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.ralvodor.publishdetail.viewUpdate");
        // Unregistered in onDestroyView, so registration and removal follow the view's lifetime.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(publishReceiver, intentFilter);

        targetId = ((Activity) getContext()).getIntent().getStringExtra("targetid");
        if (TextUtils.isEmpty(targetId)) {
            targetId = "0";
        }

        // A host intent with refresh=true marks the screen for refreshing.
        if (getActivity().getIntent().getBooleanExtra("refresh", false)) {
            needRefresh = true;
        }

        // An account state of zero or below counts as logged out, and no member info is requested.
        if (LoginStateHelper.getAccountState() <= 0) {
            showLoggedOutState();
        } else {

            // 设置用户信息
            showLoggedInState();
            requestMemberInfo(targetId);

        }

    }

    /**
     * A null bean or an unparseable color keeps the defaults: the yellow header background and
     * dark text.
     */
    private void applyHeaderStyle(KindergartenStyleBean bean) {
        // 默认颜色
        int defaultColor = getResources().getColor(R.color._fddd33);
        int headerBgColor = defaultColor;
        if (bean != null) {
            // 解析颜色，防止异常
            headerBgColor = StringUtils.parseColor(bean.headerBgColor, defaultColor);
        }

        // 设置背景颜色
        userInfoLayout.setBackgroundColor(headerBgColor);

        int textColor = getResources().getColor(R.color._333333);
        if (bean != null) {
            textColor = StringUtils.parseColor(bean.navTextColor, textColor);
        }

        // 设置导航条字体颜色
        editTitle.setTextColor(textColor);
        userNameText.setTextColor(textColor);
    }

    /**
     * Hides the bottom bar and shows the memory row and edit title; the header name waits for
     * member info.
     */
    private void showLoggedInState() {
        memoryLayout.setVisibility(View.VISIBLE);
        PrefsHelper.getInt("formType", 0);
        bottomBar.setVisibility(View.GONE);
        editTitle.setVisibility(View.VISIBLE);
        loggedIn = true;
    }

    /**
     * Replaces the name with the not-logged-in text and hides the rows that need an account, so
     * avatar taps go to login.
     */
    private void showLoggedOutState() {
        bottomBar.setVisibility(View.GONE);
        userNameText.setVisibility(View.VISIBLE);
        userNameText.setText(com.ralvodor.teacher.R.string.userhome_notlogin);

        memoryLayout.setVisibility(View.GONE);
        editTitle.setVisibility(View.GONE);
        loggedIn = false;
    }

    @Override
    public void onDestroyView() {
        // Any exception from unregistering is printed so super.onDestroyView still runs.
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(publishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    };

    @Override
    public void refreshData(Object... param) {
        AppLogger.logDebug("", "refresh");
        if (this.getActivity() == null) {
            return;
        }

        if (LoginStateHelper.getAccountState() > 0) {
            requestMemberInfo(targetId);
        }

        if (LoginStateHelper.getAccountState() > 0) {
            showLoggedInState();

            publishList.clear();
            int index = PrefsHelper.getInt(AppConstants.PUBLISH_COUNT_KEY, 0);
            for (int i = 1; i <= index; i++) {
                ChatdetailPublish bean = PublishParser.parse(PrefsHelper.getString(AppConstants.PUBLISH_ITEM_KEY_PREFIX + i, ""));
                if (bean != null) {
                    publishList.add(bean);
                }
            }
            // Updates the setting dot from the rebuilt list.
            refreshPublishDot(publishList);

        } else if (LoginStateHelper.getAccountState() <= 0) {
            showLoggedOutState();
        }
    }

    /**
     * The dot shows whenever the version info has a non-empty url and latest; otherwise it shows
     * only if the list is non-empty, e.g. two entries show it and none hides it.
     */
    protected void refreshPublishDot(ArrayList<ChatdetailPublish> chatdetailPublishs) {
        publishCount = chatdetailPublishs.size() + "";
        int index = 0;
        // 查找第一条状态为-1的发布
        for (; index < chatdetailPublishs.size(); index++) {
            int statu = chatdetailPublishs.get(index).statu;
            if (statu == -1) {
                break;
            }
        }
        // Assumes AppState.versionBean is non-null; only its fields are null-checked.
        if (AppState.versionBean.url != null && AppState.versionBean.latest != null && !"".equals(AppState.versionBean.url)
                && !"".equals(AppState.versionBean.latest)) {
            settingDot.setVisibility(View.VISIBLE);
        } else {
            if (publishCount.equals("0")) {
                // 隐藏圆点
                settingDot.setVisibility(View.GONE);
            } else {
                settingDot.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A logged-out account only gets the logged-out layout, whatever the result. For a
        // logged-in one, several independent checks follow, so one result can match more than one
        // branch.
        super.onActivityResult(requestCode, resultCode, data);
        if (LoginStateHelper.getAccountState() <= 0) {
            showLoggedOutState();
        } else {
            AppLogger.logWarn("requestCode=" + requestCode + ",resultCode=" + resultCode + ",data="+data);
            if (resultCode == 1002) {
                if(data != null){
                    // With result 1002 but no data, the old profile is kept and redrawn.
                    memberInfo = (MemberInfoParseBean) data.getParcelableExtra("infoBean");
                }
                if (memberInfo != null && memberInfo.data != null) {
                    ImageLoadHelper.displayImageWithPlaceholder(getContext(), R.drawable.head_default, R.drawable.head_default, memberInfo.data.photo, this.avatarView);
                    this.userNameText.setText(memberInfo.data.name);
                }


            }

            // Takes only the first picked image, compresses it, and opens a 1:1 clip at 400 by
            // 400; the shared selection is cleared afterwards either way.
            if (requestCode == REQUEST_SELECT_IMAGE && resultCode == 999 && data != null) {
                // 被选中的图片
                ArrayList<Image> selectedImages = (ArrayList<Image>) data
                        .getSerializableExtra("selectImages");
                if (selectedImages != null && selectedImages.size() > 0) {

                    Image image = selectedImages.get(0);
                    tempImageFile = ImageUtils.compressImage(image.path);
                    // 启动裁剪
                    startClipImage(tempImageFile == null ? Uri.fromFile(new File(image.path))
                            : Uri.fromFile(tempImageFile), 400, 400, REQUEST_CLIP_IMAGE);
                }
                SelectedImages.clearSelected();

            } else if (requestCode == REQUEST_CLIP_IMAGE
                    && resultCode == Activity.RESULT_OK && data != null) {
                // 裁剪完成，此处无需处理
            } else if (resultCode == Activity.RESULT_CANCELED) {
                SelectedImages.clearSelected();
            }

            if (requestCode == 888 && resultCode == 999 && data != null) {
                String lifenum = data.getStringExtra("lifenum");

                // The memory page sends the unread count as a string, parsed here to an int.
                showUnreadCount(Integer.parseInt(lifenum));

            }

        }
    }

    /**
     * Returns at once while a request is pending; the callback clears the guard on success or
     * failure.
     */
    private void requestMemberInfo(String targetid) {

        if (isRequesting) {
            return;
        }

        isRequesting = true;
        RequestParams params = new RequestParams(true);
        params.addParam("targetid", targetid);
        HttpClient.getInstance().request(com.ralvodor.teacher.R.string.teacher_memberinfo, params, memberInfoCallback);
    }

    // 打开图片选择器
    private void openImagePicker() {
        // 启动选择图片列表
        Intent updataintent = new Intent(getContext(), MediaSelectActivity.class);
        updataintent.putExtra("select_mode", 0);
        updataintent.putExtra("select_image_max", 1);
        updataintent.putExtra("isChangImg", true);
        startActivity(updataintent);
    }

    /**
     * Opens the clipper with a 1:1 aspect and an output size of px by py; it is started with
     * startActivity, so no result comes back here.
     */
    public void startClipImage(Uri data, int px, int py, int code) {
        Intent intent = new Intent(getContext(), ClipImgActivity.class);
        intent.setData(data);
        /** 是否保留比例:true保留,false不保留 */
        intent.putExtra("scale", true);
        /**
         * 比例x:y 不是截取区域的像素比例<br>
         * 裁剪的图片像素为outputX:outputY<br>
         * eg:3:2，那么裁剪出来的就是3:2的图片
         */
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        /**
         * 裁剪后保存图片的像素大小
         */
        intent.putExtra("outputX", px);
        intent.putExtra("outputY", py);
        startActivity(intent);
    }

    /**
     * 更换头像
     */
    public void onEvent(AvatarChangedEvent event) {
        String photo = event.getContent();
        if (photo != null) {
            memberInfo.data.photo = photo;
            ImageLoadHelper.displayImageWithPlaceholder(getContext(), R.drawable.head_default, R.drawable.head_default, memberInfo.data.photo, this.avatarView);

            PrefsHelper.putStringSync("photo", photo);
            PrefsHelper.putStringSync("user_photo_temp", photo);

        }
    }

    /**
     * 皮肤切换
     */
    public void onEvent(ThemeChangeEvent event) {
        applyHeaderStyle(SkinStyleManager.getKindergartenStyleByKid(getContext(), event.index));
    }

    @Override
    public void onDestroy() {
        // Bus registration lasts until the fragment itself is destroyed.
        super.onDestroy();
        EventBus.unregister(this);
    }

    /**
     * Ignores a bean without data. It shows the name, photo and unread count, flags needRefresh
     * when the stored mobile differs from the server's, and saves province and city synchronously.
     */
    public void showMemberInfo(MemberInfoParseBean bean) {

        if (bean != null && bean.data != null) {
            userNameText.setVisibility(View.VISIBLE);
            userNameText.setText(bean.data.name);
            if (!PrefsHelper.getString("mobile", "").equals(bean.data.mobile)) {
                needRefresh = true;
            }

            ImageLoadHelper.displayImage(getContext(), bean.data.photo, avatarView);

            showUnreadCount(bean.data.lifenum);
            //保存省份市
            PrefsHelper.putIntSync("province", bean.data.province);
            PrefsHelper.putIntSync("city", bean.data.city);
        }
    }

    /**
     * On a publish-update broadcast with a list attached, it replaces publishList and refreshes
     * the setting dot; a missing list leaves everything unchanged.
     */
    private BroadcastReceiver publishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<ChatdetailPublish> chatdetailPublishs = null;
            String action = null;
            if (intent != null) {
                action = intent.getAction();
                chatdetailPublishs = (ArrayList<ChatdetailPublish>) intent
                        .getSerializableExtra("chatdetailPublishs");
            }
            if ("android.ralvodor.publishdetail.viewUpdate".equals(action)) {
                if (null != chatdetailPublishs) {
                    publishList.clear();
                    publishList.addAll(chatdetailPublishs);
                    refreshPublishDot(publishList);
                }
            }

        }
    };

    @Override
    protected View findContentView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public View findChildView(View v, int id) {
        return v.findViewById(id);
    }

    /**
     * Re-requests member info for the same target; skipped while a request is pending.
     */
    public void onEvent(UserInfoChangedEvent event) {
        requestMemberInfo(targetId);
    }

    /**
     * Reloads the kindergarten class list only when there are check-in classes.
     */
    public void onEvent(TabRefreshEvent event) {
        // 刷新幼儿园班级列表
        if (!ClickUtil.isEmpty(AppState.checkinClasses)) {
            KindergartenListManager.getInstance().requestClassList(true, false);
        }
    }

    /**
     * Builds the check-in bean for the class timeline: the member id comes from the stored openid,
     * and both check-in ids come from the event's class. A missing class or kindergarten leaves
     * those fields unset, and the timeline opens in style 2.
     */
    public void onEvent(CheckinEvent event) {
        // 查看班级
        CheckinClassBean checkinClass = new CheckinClassBean();
        checkinClass.memberid = PrefsHelper.getString("openid", "");

        if (event.classInfo != null) {
            checkinClass.mycheckinid = event.classInfo.checkinid;
            checkinClass.checkinid = event.classInfo.checkinid;
            checkinClass.classid = event.classInfo.classid;
            checkinClass.classname = event.classInfo.name;
        }

        if (event.kindergarten != null) {
            checkinClass.kindergartenid = event.kindergarten.id;
            checkinClass.kindergartenname = event.kindergarten.name;
        }

        // 启动班级timline列表页面
        Intent intent = new Intent(getContext(), ClassTimelineListActivity.class);
        intent.putExtra("Timeline_Style_Key", 2);
        intent.putExtra("checkin", checkinClass);
        startActivity(intent);
    }
}
