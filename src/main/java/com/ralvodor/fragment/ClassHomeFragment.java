/*
 * Drives a teacher's class home screen. A KindergartenListEvent from the event bus is applied
 * after a short delay and picks either a single-class timeline or a kindergarten-wide timeline;
 * each choice builds a fresh ClassChatPresenter and a matching adapter on one shared expandable
 * list. The fragment is the presenter's view, so request results come back through the response
 * methods and redraw the list, headers and toasts. Headers stacked on the list show upload
 * progress fed by local broadcasts, a banner, a life header and pinned messages. managerFlag and
 * isNonManagerList choose the request style used by refresh, load-more and resume.
 */
package com.ralvodor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import com.ralvodor.ad.AdStatistics;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.CheckinKindergarten;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.bean.PushMessageBean;
import com.ralvodor.drawable.IconDrawable;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.ChildSelectEvent;
import com.ralvodor.event.ClassChatRefreshEvent;
import com.ralvodor.event.ClassTimelineEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.HomeInitEvent;
import com.ralvodor.event.KindergartenExpandEvent;
import com.ralvodor.event.PublishClickEvent;
import com.ralvodor.event.TimelineTitleEvent;
import com.ralvodor.fragment.classchat.ClassChatContract;
import com.ralvodor.fragment.classchat.ClassChatPresenter;
import com.ralvodor.fragment.live.LiveDisplayHolder;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.fragment.tab1.life_headview.LifeHeadView;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.ClassSwitchEvent;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.igexin.PushMessageHandler;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.kinder.KinderEntranceView;
import com.ralvodor.module.kuaixin.KuaixinEditActivity;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.parseBean.Info;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.event.ClassChangedEvent;
import com.ralvodor.sharelibrary.model.LiveProgrammeMessage;
import com.ralvodor.sharelibrary.model.ThemeChangeEvent;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.teacher.activity.ClassChatAllTopListAty;
import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import com.ralvodor.teacher.activity.ClassTimelineListActivity;
import com.ralvodor.teacher.activity.OutBoxActivity;
import com.ralvodor.teacher.activity.QuickReplyActivity;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.teacher.adapter.CommunityBannerAdapter;
import com.ralvodor.teacher.adapter.TopMessageAdapter;
import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewStateHelper;
import com.ralvodor.view.BannerView;
import com.ralvodor.view.CustomListView;
import com.ralvodor.view.ShadeProcessBar;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.ralvodor.view.feature.TimelineHomeHeader;
import com.ralvodor.viewopt.ClassChatAdapter;
import com.ralvodor.viewopt.ClassChatListAdapter;
import com.ralvodor.viewopt.ExpandableListAdapterBase;
import com.easemob.util.NetUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view contract and the banner's selection listener. Its onEvent methods
 * receive bus events between the EventBus.register call in initData and the unregister call in
 * onDestroy.
 */
public class ClassHomeFragment extends FrameBaseFragment implements ClassChatContract.ClassChatView, BannerView.OnSelectedListener {

    /**
     * Created once, around the life header view, by initFloatHelper. Live programme messages are
     * ignored until it exists.
     */
    private LiveDisplayHolder floatHelper;
    /**
     * Teachers of the class of the item whose manager menu is open, parsed by loadCheckinClass.
     * addCallTeacherItems and dialTeacher both index into this same list, so menu entries and list
     * positions must stay in step.
     */
    private ArrayList<Info> teachers;

    /**
     * Toggles the group at the event's position: an expanded group collapses and a collapsed group
     * expands.
     */
    public void onEvent(KindergartenExpandEvent event) {
        int pos = event.getPosition();
        if (listView.isGroupExpanded(pos)) {
            listView.collapseGroup(pos);
        } else {
            listView.expandGroup(pos);
        }
    }

    /**
     * Forwards the selected child's checkin id. switchCheckin drops it until a presenter holding a
     * checkin bean exists.
     */
    public void onEvent(ChildSelectEvent event) {
        switchCheckin(event.fragment.kindergartenClass.checkinClass.checkinid);
    }

    /**
     * Entry point for home data. A null or unsuccessful event only shows the fail view. Otherwise
     * the banner is cleared, hasValidData picks the entrance view or the timeline, and the event
     * is cached and applied after a delay of 400 ms for type 0 or 200 ms for other types. A type 0
     * event with a nonzero errcode shows the fail view instead of being applied. On every
     * successful event, pageState is then posted with type 4.
     */
    public void onEvent(final KindergartenListEvent event) {
        if (event != null && event.isSuccess()) {
            setBannerData(null);
            ViewStateHelper.showLoading(loadingIcon, false);
            hasKinderData = hasValidData(event);
            if (!hasKinderData) {
                setEmptyView();
            } else {
                removeEmptyView();
            }
            // Type 0 turns the loading icon back on right after it was hidden, so it stays visible
            // until a later call hides it, such as listViewReset, setEmptyView or showOnFailView.
            if (event.type == 0) {
                ViewStateHelper.showLoading(loadingIcon, true);
            }
            if (event.errcode != 0 && event.type == 0) {
                showOnFailView();
            } else {
                // Kept for the retry in showOnFailView and for the kindergarten name in
                // setTimelineHomeHeader.
                lastHomeData = event;
                cacheHomeData(event);
                if (listView != null) {
                    // The delayed apply is posted through listView, and the null check above skips
                    // it entirely when the views were never built.
                    long delay = event.type == 0 ? 400L : 200L;
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyHomeData(event);
                        }
                    }, delay);
                }
            }
            pageState.type = 4;
            EventBus.post(pageState);
        } else {
            showOnFailView();
        }
    }
    
    private View bannerHeaderView;
    private RelativeLayout bannerLayout;
    private BannerView bannerView;
    private TextFont closeAdText;
    /**
     * Declared banner size from the last setBannerData. onSelected reports exposure with these
     * values.
     */
    private int bannerWidth, bannerHeight;
    /**
     * Bottom menus are built on first use and then reused on later calls.
     */
    private BottomMenuDialog replyMenu, deleteMenu;
    private ArrayList<String> replyMenuItems, managerMenuItems, pendingItems;
    private BottomMenuDialog managerMenu, extraMenu;
    /**
     * Confirm dialogs opened from the manager menu. Each click rebuilds the one it needs, and that
     * dialog's confirm handler dismisses it through this field.
     */
    private AlertDialog deleteDialog, hideDialog;
    //班级传递过来的等待发送的信息

    private ArrayList<ChatdetailPublish> publishList = new ArrayList<>();

    /**
     * Handles the local publish broadcasts registered in initData. Both progress actions replace
     * publishList with the list in the "chatdetailPublishs" extra and redraw the upload header.
     * The end action does the same and then refreshes the timeline so the finished posts load. An
     * intent without that list is ignored.
     */
    private BroadcastReceiver publishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            ArrayList<ChatdetailPublish> publishs = null;
            if (intent != null) {
                action = intent.getAction();
                publishs = (ArrayList<ChatdetailPublish>) intent.getSerializableExtra("chatdetailPublishs");
            }
            if (("android.ralvodor.publishdetail.viewUpdate".equals(action) || "android.ralvodor.publishdetail.viewprogressUpdate".equals(action)) && publishs != null) {
                //更新正在发送的动态列表
                publishList.clear();
                publishList.addAll(publishs);
                ClassHomeFragment.this.updatePublishProgress(publishList);
            }
            if ("android.ralvodor.publishdetail.ENDUPDATE".equals(action) && publishs != null) {
                //发送结束，更新发送列表并刷新动态列表
                publishList.clear();
                publishList.addAll(publishs);
                ClassHomeFragment.this.updatePublishProgress(publishList);
                refreshTimeline();
            }
        }
    };
    /**
     * One object is reposted each time with its type overwritten: 5 when the life header is shown,
     * and 4 once home data or the empty view is settled.
     */
    private ClassSwitchEvent pageState = new ClassSwitchEvent();

    /**
     * 头部
     */
    private View publishHeader;
    private TextView headerTitle;
    private TimelineHomeHeader timelineHeader;
    /**
     * Pixel offset of the placeholder, read from the timeline_header_top dimension when the
     * placeholder is first inflated in setTimelineHomeHeader.
     */
    private int headerOffset;
    /**
     * Placeholder handed to the list. Its on-screen position is what the floating timeline header
     * follows while the list scrolls.
     */
    private View syncHeaderView;

    private XExpandableListView listView;

    private ImageView loadingIcon;
    private View loadFailView;

    private KinderEntranceView kinderEntranceView;

    /**
     * Latest home event that was not rejected for an error. It is reused by retry and by the
     * header name lookup.
     */
    private KindergartenListEvent lastHomeData;

    /**
     * Edited in place when onActivityResult receives result 1003.
     */
    public ArrayList<CheckinClassBean> checkinClasses = new ArrayList<>();//班级数据列表
    public List<CheckinKindergarten> kindergartens = new ArrayList<>();
    /**
     * Set to 1 when the kindergarten's detail marks the user as a manager, otherwise 0. It is set
     * in applyHomeData and forced to 0 by showClassTimeline. A value of 1 selects filter-style
     * requests.
     */
    public int managerFlag = 0;
    /**
     * True only when a non-manager views a kindergarten with no chosen class. applyHomeData clears
     * it at its start. Like managerFlag 1, it selects filter-style requests and suppresses
     * pinned-list refreshes.
     */
    private boolean isNonManagerList = false;
    /**
     * Result of hasValidData for the last successful event. setEmptyView uses it to decide whether
     * the entrance view shows.
     */
    private boolean hasKinderData;
    /**
     * Filled by banner clicks and passed to reportTimeRangeStats on resume. Each click overwrites
     * the same keys, so it holds only the last click.
     */
    private HashMap<String, String> adParams = new HashMap<>();

    /**
     * Replaced by a fresh instance on every mode change in showClassTimeline or
     * showKindergartenTimeline, and null before the first one. onClick, showManagerMenu, the reply
     * menus and the response methods use it directly.
     */
    private ClassChatPresenter classHomePresenter;
    /**
     * ClassChatListAdapter in class mode or ClassChatAdapter in kindergarten mode, swapped
     * together with the presenter.
     */
    private ExpandableListAdapterBase adapter;

    //消息顶置
    TopMessageAdapter topListAdapter;
    /**
     * Dialogs registered through addDialog so that dismissDialogs can close them when the view is
     * destroyed.
     */
    protected ArrayList<Dialog> dialogs;

    View messageTopView;
    CustomListView messageListView;
    LinearLayout messageHeaderLayout;//留言消息顶部
    /**
     * Set on the first showLifeHeadView call, so the extra type 4 post happens once per fragment
     * instance.
     */
    boolean initialized;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(com.ralvodor.teacher.R.layout.class_home_activity, group, false);
    }

    /**
     * Views must be looked up before initPublishHeader and initBannerHeader, which add headers to
     * listView. Headers appear in the order they are added: publish progress first, then the
     * banner; the life header and pinned messages follow later.
     */
    @Override
    protected void initViews() {
        kinderEntranceView = (KinderEntranceView) rootView.findViewById(com.ralvodor.teacher.R.id.kinder_entrance);
        timelineHeader = (TimelineHomeHeader) rootView.findViewById(com.ralvodor.teacher.R.id.timeline_header);
        listView = (XExpandableListView) rootView.findViewById(com.ralvodor.teacher.R.id.listClassList);
        setWindowBackground(com.ralvodor.wallet.R.color.white);
        initPublishHeader();
        initBannerHeader();// 广告
        loadFailView = rootView.findViewById(com.ralvodor.wallet.R.id.ly_loading_fail);
        loadingIcon = (ImageView) rootView.findViewById(com.ralvodor.wallet.R.id.iv_loading);
        setWindowBackground(com.ralvodor.wallet.R.color.white);
    }

    @Override
    protected void setWindowBackground(int color) {
        // Casts the context to Activity, so the fragment must be attached to an Activity when this
        // runs.
        Activity activity = (Activity) getContext();
        activity.getWindow().setBackgroundDrawableResource(color);
    }

    /**
     * 初始化发表页面，显示等待发送
     */
    private void initPublishHeader() {
        publishHeader = LayoutInflater.from(getContext()).inflate(com.ralvodor.teacher.R.layout.class_publish_process_header, null);
        publishProgressBar = (ShadeProcessBar) publishHeader.findViewById(com.ralvodor.teacher.R.id.animation_view);
        publishProgressText = (TextView) publishHeader.findViewById(com.ralvodor.teacher.R.id.text_publish_progress);
        publishErrorText = (TextView) publishHeader.findViewById(com.ralvodor.teacher.R.id.text_publish_error);
        // The header sits inside a wrapper LinearLayout and only the inner view is toggled. The
        // list row stays registered while its content collapses with GONE.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.addView(publishHeader);
        listView.addHeaderView(linearLayout);
        // Hidden until showPublishProgress makes it visible. updatePublishProgress hides it again
        // when the publish list is empty.
        publishHeader.setVisibility(View.GONE);
    }

    public void initBannerHeader() {
        bannerHeaderView = LayoutInflater.from(getContext()).inflate(com.ralvodor.teacher.R.layout.class_banner_header, null);
        bannerLayout = (RelativeLayout) bannerHeaderView.findViewById(com.ralvodor.teacher.R.id.rel_banner_view);
        bannerView = (BannerView) bannerHeaderView.findViewById(com.ralvodor.teacher.R.id.bannerView);
        bannerView.setOnSelectedListener(this);
        closeAdText = (TextFont) bannerHeaderView.findViewById(com.ralvodor.teacher.R.id.tv_close_ad);
        // Start and end colours are the same translucent value, with corner ratio 0.5, to form the
        // backdrop of the close-ad text.
        IconDrawable backgroundDrawable = new IconDrawable(0x33000000, 0x33000000);
        backgroundDrawable.setCornerRatio(0.5f);
        closeAdText.setBackgroundDrawable(backgroundDrawable);
        closeAdText.setText(TextFont.TypefaceUtils.createPaddedCharSpan(closeAdText.getContext(), '{'));
        // Clicks go to this fragment's onClick, which hides the banner layout.
        closeAdText.setOnClickListener(this);
        listView.addHeaderView(bannerHeaderView);
    }

    /**
     * Rebuilds the pinned-message header on each call. Any earlier one is removed first, so
     * headers never pile up. The method reads classHomePresenter.topItems, so a presenter must
     * already exist.
     */
    public void initMessageTopHeader() {
        if (messageHeaderLayout != null) {
            listView.removeHeaderView(messageHeaderLayout);
        }
        if (getActivity() != null) {
            messageTopView = LayoutInflater.from(getActivity()).inflate(com.ralvodor.teacher.R.layout.classchat_message_top, null);
            messageHeaderLayout = new LinearLayout(getActivity());
            messageHeaderLayout.addView(messageTopView);
            listView.addHeaderView(messageHeaderLayout);
            messageListView = (CustomListView) messageTopView.findViewById(com.ralvodor.teacher.R.id.listMessageList);
            messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions map straight into topItems because the adapter below is built on
                    // that same list object.
                    if(classHomePresenter != null && classHomePresenter.topItems != null && !classHomePresenter.topItems.isEmpty()) {
                        ClassChatListBean classChatListBean = classHomePresenter.topItems.get(position);
                        // This is an identity comparison. Only the presenter's placeholder object
                        // opens the full pinned list, with the checkin id; every other item opens
                        // its own detail.
                        if(classChatListBean == classHomePresenter.moreTopPlaceholder) {
                            // 进入全部置顶
                            Intent intent = new Intent(getActivity(), ClassChatAllTopListAty.class);
                            intent.putExtra("checkinid", classHomePresenter.checkinId);
                            ActivityLauncher.startActivity(getActivity(), intent);
                            try {
                                // The analytics payload carries the kindergarten id only when a
                                // checkin bean is known. A JSONException is printed and the click
                                // itself still proceeds.
                                JSONObject object = new JSONObject();
                                if(classHomePresenter.checkinBean != null) {
                                    object.put("kid", classHomePresenter.checkinBean.kindergartenid);
                                }
                                UmengUtils.onEvent(getActivity(), getString(com.ralvodor.teacher.R.string.event_click_all_top_moment), object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            classHomePresenter.openChatDetailWithArgs(classChatListBean, new Object[]{true});
                            try {
                                JSONObject object = new JSONObject();
                                if(classHomePresenter.checkinBean != null) {
                                    object.put("kid", classHomePresenter.checkinBean.kindergartenid);
                                    object.put("classid", classHomePresenter.checkinBean.classid);
                                }
                                UmengUtils.onEvent(getActivity(), getString(com.ralvodor.teacher.R.string.event_read_top_moment), object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // The adapter wraps the presenter's topItems directly. Presenter edits to that list
            // appear after notifyDataSetChanged calls topListAdapter.notifyDataSetChanged.
            topListAdapter = new TopMessageAdapter(getActivity(), classHomePresenter.topItems);
            messageListView.setAdapter(topListAdapter);
        }
    }

    /**
     * Shows or hides the parent of messageListView, so the whole pinned block collapses when
     * topItems is empty. It needs initMessageTopHeader to have run first.
     */
    private void updateMessageVisibility() {
        if (classHomePresenter.topItems.size() > 0) {
            ((View)messageListView.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)messageListView.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        // Pull-to-refresh reloads the first page and scrolling to the end loads the next page,
        // both in the current mode.
        listView.setRefreshListener(new XExpandableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshTimeline();
            }

            @Override
            public void onLoadMore() {
                loadMoreTimeline();
            }
        });

        // The create and join buttons send their analytics event and hand a metadata URL to
        // ProtocolRouter. The refresh button requests the class list again.
        final Context context = getContext();
        kinderEntranceView.setActionPresenter(new KinderEntranceView.KinderEntranceListener() {

            @Override
            public void onCreateClick() {
                EventTracker.onEvent(context, com.ralvodor.teacher.R.string.event_clicktobuildit);
                ProtocolRouter.createIntent(context, ConfigUtil.getMetaString(context, "kindergarten_create"));
            }

            @Override
            public void onAddClick() {
                EventTracker.onEvent(context, com.ralvodor.teacher.R.string.event_clicktojoinit);
                ProtocolRouter.createIntent(context, ConfigUtil.getMetaString(context, "kindergarten_entrance"));
            }

            @Override
            public void onRefreshClick() {
                KindergartenListManager.getInstance().requestClassList(true, false);
            }
        });
    }

    /**
     * Reloads the first page in the current mode. Filter mode (manager, or a non-manager
     * kindergarten list) resets sortMode to 0, requestType to 1, pageIndex to 0 and the cursor to
     * "0". Class mode resets listType to 0, pageIndex to 1 and the cursor. lifeHeadPresenter must
     * exist; both show methods create it through showLifeHeadView after creating the presenter.
     */
    public void refreshTimeline() {
        if (this.classHomePresenter != null) {
            // 刷新头部
            lifeHeadPresenter.loadPlates();
            this.classHomePresenter.onLoadMore();
            if (managerFlag == 1 || isNonManagerList) {
                EventTracker.getInstance().timelineFlag = 0;

                this.classHomePresenter.sortMode = 0;
                this.classHomePresenter.requestType = 1;

                this.classHomePresenter.pageIndex = 0;
                this.classHomePresenter.lastCreateTime = "0";

                this.classHomePresenter.requestTimelineWithFilter(false, managerFlag, this.classHomePresenter.pageSize, this.classHomePresenter.pageIndex, this.classHomePresenter.lastCreateTime);
            } else {
                EventTracker.getInstance().timelineFlag = 1;

                this.classHomePresenter.listType = 0;
                this.classHomePresenter.pageIndex = 1;
                this.classHomePresenter.lastCreateTime = "0";

                this.classHomePresenter.requestTimelineCheckin(false, this.classHomePresenter.pageSize, this.classHomePresenter.pageIndex, this.classHomePresenter.lastCreateTime);
            }
        }
    }

    /**
     * Filter mode pages by cursor: sortMode becomes the listid of the last loaded item, parsed
     * with Integer.valueOf, and requestType becomes 2. Example: if the items end with listid "57",
     * the request asks for entries after 57. A non-numeric listid throws NumberFormatException.
     * Class mode pages by number: pageIndex goes from 1 to 2, and so on.
     */
    public void loadMoreTimeline() {
        // 加载更多
        if (this.classHomePresenter != null) {
            if (managerFlag == 1 || isNonManagerList) {
                EventTracker.getInstance().timelineFlag = 0;

                if (this.classHomePresenter.chatItems != null && this.classHomePresenter.chatItems.size() > 0) {
                    this.classHomePresenter.sortMode = Integer.valueOf(this.classHomePresenter.chatItems.get(this.classHomePresenter.chatItems.size() - 1).listid);
                } else {
                    this.classHomePresenter.sortMode = 0;
                }

                this.classHomePresenter.requestType = 2;

                this.classHomePresenter.requestTimelineWithFilter(false, managerFlag, this.classHomePresenter.pageSize, this.classHomePresenter.pageIndex, this.classHomePresenter.lastCreateTime);
            } else {
                EventTracker.getInstance().timelineFlag = 1;

                this.classHomePresenter.pageIndex++;

                this.classHomePresenter.requestTimelineCheckin(false, this.classHomePresenter.pageSize, this.classHomePresenter.pageIndex, this.classHomePresenter.lastCreateTime);
            }
            EventTracker.getInstance().trackTimeline(getActivity(), 4);
        }
    }

    @Override
    protected void initData() {
        // The bus is registered before HomeInitEvent and the class-list request are sent, so
        // events posted after that point reach this fragment's handlers.
        EventBus.register(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.ralvodor.publishdetail.viewUpdate");
        filter.addAction("android.ralvodor.publishdetail.ENDUPDATE");
        filter.addAction("android.ralvodor.publishdetail.viewprogressUpdate");
        // Registered on the in-process LocalBroadcastManager and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(publishReceiver, filter);

        ViewStateHelper.showLoading(loadingIcon, true);
        EventBus.post(new HomeInitEvent());
        KindergartenListManager.getInstance().requestClassList(true, false);
    }

    @Override
    public void onStart() {
        // Installs a listener that does nothing with received pushes. onDestroy sets the listener
        // back to null.
        PushMessageHandler.getInstance().setChatListener(new PushMessageHandler.PushMessageListener() {
            @Override
            public void onPushReceived(PushMessageBean message) {
            }
        });
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in initData and clears the current class and kindergarten
        // held on the shared manager singleton, which applyHomeData sets.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(publishReceiver);
        EventBus.unregister(this);
        PushMessageHandler.getInstance().setChatListener(null);

        ViewStateHelper.showLoading(loadingIcon, false);
        KindergartenListManager.getInstance().currentClass = null;
        KindergartenListManager.getInstance().currentKindergarten = null;
        // onPause runs before onDestroy in the fragment lifecycle, so its bannerView access
        // happens before this field is nulled.
        if (bannerView != null) {
            bannerView.release();
            bannerView = null;
        }

        super.onDestroy();
    }

    /**
     * 若已登录，并且名下有班级或园所不为空，即有数据
     */
    private boolean hasValidData(KindergartenListEvent event) {
        // Example: a logged-in user whose event carries only a kindergarten has data. A logged-out
        // user never has data, whatever the event holds.
        return LoginStateHelper.isLoggedIn() && event != null
                && (event.kindergartenClass != null || event.kindergarten != null);
    }

    @Override
    public void refreshData(Object... objects) {

    }

    @Override
    public void onClick(View v) {
        // Closing the ad hides the banner layout and calls the presenter's onStop, so a presenter
        // must exist. The title scrolls the list to the top. The empty-state add text opens the
        // apply page.
        switch (v.getId()) {
            case com.ralvodor.teacher.R.id.tv_close_ad:
                bannerLayout.setVisibility(View.GONE);
                classHomePresenter.onStop();
                break;
            case com.ralvodor.teacher.R.id.viewTitle:
                listView.setSelection(0);
                adapter.notifyDataSetInvalidated();
                break;

            case com.ralvodor.teacher.R.id.text_classhome_add_empty:
                openApplyPage();
                break;

        }
    }

    /**
     * 打开申请加入或创建页面
     */
    private void openApplyPage() {
        // Opens the web view at the kindergarten_wahttodo metadata URL, with isApp set to "1" in
        // the parameter map and encoded set to false.
        Intent intent = new Intent(getActivity(), WebviewAct.class);
        String weburl = ConfigUtil.getMetaString(getContext(), "kindergarten_wahttodo");
        HashMap<String, String> parm = new HashMap<>();
        parm.put("isApp", "1");
        AppLogger.logError("toApply", "weburl 111--->" + weburl);
        intent.putExtra("WebViewParm", parm);
        intent.putExtra("weburl", weburl);
        intent.putExtra("encoded", false);
        AppLogger.logError("toApply", "weburl--->" + weburl);
        ActivityLauncher.startActivity(getActivity(), intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理几种返回结果
        if (resultCode == 999) {
            // Result 999 goes to the presenter: managers use onActivityResultReceived and everyone
            // else uses onActivityResultCallback.
            if (managerFlag == 1) {
                AppLogger.logError("ClassModel", " onActivityResult is_manager  " + managerFlag);
                classHomePresenter.onActivityResultReceived(resultCode, data);
            } else {
                AppLogger.logError("ClassModel", " onActivityResult is_manager  " + managerFlag);
                classHomePresenter.onActivityResultCallback(resultCode, data);
            }
        } else if (resultCode == 1003) {
            // Result 1003 copies the edited class fields into the checkinClasses entry with the
            // same classid and clears its unread count. With style -1, every entry the loop visits
            // gets unread "0", not only the match.
            if (data != null) {
                CheckinClassBean bean = data.getParcelableExtra("checkin");
                int style = data.getIntExtra("style", 0);
                int keywordNum = data.getIntExtra("keywordNum", 0);
                if (style == -2) {
                    String kid = bean.kindergartenid;
                    AppLogger.logDebug("style=" + style + ",keywordNum=" + keywordNum + "");
                }
                for (int i = 0; i < checkinClasses.size(); i++) {
                    CheckinClassBean checkinClassBean = checkinClasses.get(i);
                    if (checkinClassBean.classid.equals(bean.classid)) {
                        checkinClassBean.memo = bean.memo;
                        checkinClassBean.nick = bean.nick;
                        checkinClassBean.photo = bean.photo;
                        checkinClassBean.classname = bean.classname;
                        checkinClassBean.classphoto = bean.classphoto;
                        checkinClassBean.unread = "0";
                        checkinClasses.set(i, checkinClassBean);
                    }
                    if (style == -1) {
                        checkinClassBean.unread = "0";
                    }
                }
            }
        } else if (resultCode == 1012) {
            // Result 1012 removes the presenter's current item from the list.
            removeTimelineItem();
        } else if (resultCode == 5001 || requestCode == 1013) {
            // This branch tests requestCode, not resultCode, for 1013, so any result for that
            // request refreshes the timeline, as does result 5001.
            refreshTimeline();
        }
        AppLogger.logInfo("requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);

    }

    // 加载失败的页面
    @Override
    public void showOnFailView() {
        // Retry uses the cached data when it holds a class or kindergarten. Cached data with
        // errcode 404 re-requests the list with false as the first argument; other cached data is
        // applied again. With no cached data, the list is requested with true. The loading icon is
        // shown in every case.
        ViewStateHelper.showLoading(loadingIcon, false);
        ViewStateHelper.setupExpandableLoadFail(adapter, loadFailView, new ViewStateHelper.LoadFailCallback() {
            @Override
            public void onRetry() {
                if (lastHomeData != null && (lastHomeData.kindergartenClass != null || lastHomeData.kindergarten != null)) {
                    if (lastHomeData != null && lastHomeData.errcode == 404) {
                        KindergartenListManager.getInstance().requestClassList(false, false);
                    } else {
                        applyHomeData(lastHomeData);
                    }
                } else { // 没有园所数据，再次远程加载
                    KindergartenListManager.getInstance().requestClassList(true, false);
                }
                ViewStateHelper.showLoading(loadingIcon, true);
            }
        });
    }

    /**
     * 刷新班级动态
     */
    public void onEventMainThread(ClassChatRefreshEvent event) {
        // A bus refresh request reloads the first page in the current mode.
        AppLogger.logInfo("RefleshClassChatListEvent", "刷新班级动态界面", new Object[0]);
        refreshTimeline();
    }

    /**
     * 打开发布动态的媒体选择页面
     */
    public void onEvent(PublishClickEvent event) {
        // Opens media selection in mode 0 with at most 50 images, carrying a publish bean built
        // from the current checkin's ids and names. Nothing happens until a presenter with a
        // checkin bean exists.
        Context context = getContext();
        if (this.classHomePresenter != null) {
            CheckinClassBean target = this.classHomePresenter.checkinBean;
            if (target != null) {
                KuaixinPublishBean p = KuaixinPublishBean.build(target.kindergartenid, target.checkinid, target.classid, target.kindergartenname, target.classname);
                Intent intent = new Intent(context, MediaSelectActivity.class);
                intent.putExtra("select_mode", 0);
                intent.putExtra("select_image_max", 50);
                intent.putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN, p);
                startActivity(intent);
            }
        }
    }

    ShadeProcessBar publishProgressBar;
    TextView publishProgressText;
    TextView publishErrorText;
    /**
     * Created on the first updatePublishProgress call and attached to the parents of both text
     * rows. A click opens the outbox.
     */
    View.OnClickListener outboxClickListener;

    /**
     * 显示动画
     */
    private void showPublishProgress() {
        // Does nothing before initPublishHeader has set the header and its bar.
        if (publishProgressBar == null || publishHeader == null) {
            return;
        }
        publishHeader.setVisibility(View.VISIBLE);
        publishProgressBar.setVisibility(View.VISIBLE);
        publishProgressBar.start();
    }

    /**
     * 隐藏动画
     */
    private void hidePublishProgress() {
        // Stops and hides only the bar. The header stays visible so the error row can still be
        // seen.
        if (publishProgressBar == null || publishHeader == null) {
            return;
        }
        publishProgressBar.stop();
        publishProgressBar.setVisibility(View.GONE);
    }

    /**
     * 显示正在上传的动态
     */
    private void updatePublishProgress(ArrayList<ChatdetailPublish> publishs) {
        if (publishProgressText == null || publishErrorText == null) {
            return;
        }
        if (outboxClickListener == null) {
            outboxClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), OutBoxActivity.class));
                }
            };
            ((ViewGroup) publishProgressText.getParent()).setOnClickListener(outboxClickListener);
            ((ViewGroup) publishErrorText.getParent()).setOnClickListener(outboxClickListener);
        }

        // Counts items by status: -1 failed, 1 sending, 3 paused. Every item also feeds progress,
        // which ends as the highest item progress, starting from 1.
        int sendSize = publishs != null ? publishs.size() : 0;
        int sendingCount = 0;
        int sendPause = 0;
        int errorCount = 0;
        int progress = 1;
        boolean isCompress = false;
        for (int i = 0; i < sendSize; i++) {
            ChatdetailPublish chatdetailPublish = publishs.get(i);
            if (chatdetailPublish.statu == -1) {
                // error
                errorCount++;
            } else if (chatdetailPublish.statu == 1) {
                sendingCount++;
                final boolean isCompressVideo = chatdetailPublish.videoStatus == 0
                        && chatdetailPublish.isHasSendVideo && chatdetailPublish.progress <= 1;
                // Overwritten by each sending item, so the last sending item decides it. It is
                // true when that item's video status is 0, it has a video, and its progress is at
                // most 1.
                isCompress = isCompressVideo;
            } else if (chatdetailPublish.statu == 3) {
                // 暂停
                sendPause++;
            }
            progress = progress < chatdetailPublish.progress ? chatdetailPublish.progress : progress;

        }

        // && binds tighter than ||, so the error row shows when any item failed, or when nothing
        // is sending or paused. Example: statuses 1, 3, -1 give errorCount 1 and show the error
        // row. Statuses 1 and 3 show the progress row with the pause text.
        if (sendingCount <= 0 && sendPause <= 0 || errorCount != 0) {
            ((ViewGroup) publishProgressText.getParent()).setVisibility(View.GONE);
            ((ViewGroup) publishErrorText.getParent()).setVisibility(View.VISIBLE);
            try {
                publishErrorText.setText(getString(com.ralvodor.teacher.R.string.classchat_sendfail, errorCount));
            } catch (Exception e) {
            }
            hidePublishProgress();
        } else {
            ((ViewGroup) publishProgressText.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) publishErrorText.getParent()).setVisibility(View.GONE);
            try {
                if (sendPause > 0) {
                    // The pause text takes priority over compression. The sending text otherwise
                    // shows the total count and the highest progress.
                    publishProgressText.setText(getString(com.ralvodor.teacher.R.string.classchat_sendpause, sendSize, progress));
                } else if (isCompress) {
                    publishProgressText.setText(com.ralvodor.teacher.R.string.classchat_video_compress);
                } else {
                    publishProgressText.setText(getString(com.ralvodor.teacher.R.string.classchat_sending, sendSize, progress));
                }
            } catch (Exception e) {
            }
            showPublishProgress();
        }
        // An empty list first falls into the error branch with a count of 0, and then the whole
        // header is hidden here.
        if (sendSize == 0) {
            publishHeader.setVisibility(View.GONE);
        }
        AppLogger.logInfo(String.format("isTarget=%s,sending=%s,pause=%s,fail=%s,progress=%s", "", sendingCount, sendPause, errorCount, progress));
    }

    /**
     * 通过接口获取到查询的列表
     * @param data
     */
    private void onFeedLoaded(TimelineFeedParseBean data) {
        // The presenter fills the list from the class feed. If the device is offline afterward,
        // the fail view replaces it.
        classHomePresenter.onTimelineFeedLoaded(data, listView);

        AppLogger.logError("classchatlist", "adapter count " + adapter.getGroupCount());

        if (!UiUtils.isNetworkConnected(getActivity())) {
            showOnFailView();
        }
    }

    /**
     * 更新话题列表
     * @param data
     */
    private void onListLoaded(TimelineListV2ParseBean data) {
        // The non-manager flag is passed so the presenter can handle kindergarten lists seen by
        // non-managers.
        classHomePresenter.onTimelineListV2Loaded(data, listView, isNonManagerList);

        if (!UiUtils.isNetworkConnected(getActivity())) {
            //如果没有网络了，就显示失败页面
            showOnFailView();
        }

    }

    @Override
    public void setEmptyView() {
        // Hides the timeline header. The entrance view shows only when hasKinderData is false. Its
        // refresh buttons follow the manager's isKindergartenV5 flag, and pageState type 4 is
        // posted.
        ViewStateHelper.showLoading(loadingIcon, false);
        if (kinderEntranceView != null) {
            timelineHeader.setVisibility(View.GONE);
            if (hasKinderData) {
                kinderEntranceView.setVisibility(View.GONE);
            } else {
                kinderEntranceView.setVisibility(View.VISIBLE);
            }
            kinderEntranceView.showRefreshButtons(KindergartenListManager.getInstance().isKindergartenV5);
            pageState.type = 4;
            EventBus.post(pageState);
        }
    }

    @Override
    public void setBannerData(TeacherBannersParseBean data) {
        // A null response, a nonzero errcode or an empty banner list hides the banner and returns
        // early.
        if (data != null && data.errcode == 0) {
            if (data.banner != null && !data.banner.isEmpty()) {
                bannerLayout.setVisibility(View.VISIBLE);
            } else {
                bannerLayout.setVisibility(View.GONE);
                return;
            }
        } else {
            bannerLayout.setVisibility(View.GONE);
            return;
        }

        int imgWidth = data.width;
        int imgHeight = data.height;
        //统计图片的宽高
        bannerWidth = data.width;
        bannerHeight = data.height;
        // Scales the banner to screen width while keeping its aspect ratio. Example: a 750x300
        // image on a 1080 px screen gives 300 * 1080 / 750 = 432 px. Nonpositive sizes keep the
        // current layout size.
        if (imgWidth > 0 && imgHeight > 0) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int height = imgHeight * screenWidth / imgWidth;
            ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = height;
            bannerView.setLayoutParams(layoutParams);
        }
        final List<CommunityParseBean.Ads> adList = new ArrayList<>();
        // Each banner maps to an Ads object: cover becomes pic and ad_id becomes id; url, width
        // and height are copied.
        for (TeacherBannersParseBean.BannerBean bannerBean : data.banner) {
            CommunityParseBean.Ads ads = new CommunityParseBean.Ads();
            ads.url = bannerBean.url;
            ads.width = bannerBean.width;
            ads.height = bannerBean.height;
            ads.pic = bannerBean.cover;
            ads.id = bannerBean.ad_id;
            adList.add(ads);
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击banner图片
                CommunityParseBean.Ads ads = (CommunityParseBean.Ads) v.getTag(com.ralvodor.teacher.R.id.img_item);
                // A click asks the presenter for the detail of the ad id, records click analytics
                // in adParams, and then routes the ad URL.
                classHomePresenter.requestChatDetail(String.valueOf(ads.id));

                adParams.put("start_time", String.valueOf(TrackCrypto.currentTime()));
                adParams.put("ad_action", "1");
                adParams.put("ad_id", String.valueOf(ads.id));
                adParams.put("ad_size", ads.weight + "*" + ads.height);
                adParams.put("ad_position", "0");
                adParams.put("ad_source", "0");
                adParams.put("ad_type", "1");
                adParams.put("ad_url", ads.url);
                // ad_sort is 1-based: the index of the clicked ad, found with equals, plus one.
                // Example: the third ad gives "3"; an ad not found in the list gives "1".
                int position = 0;
                if (adList != null && !adList.isEmpty()) {
                    for (int i = 0; i < adList.size(); i++) {
                        CommunityParseBean.Ads ads1 = adList.get(i);
                        if (ads.equals(ads1)) {
                            position = i;
                            break;
                        }
                    }
                }

                adParams.put("ad_sort", String.valueOf(position + 1));
                ProtocolRouter.createIntent(getContext(), ads.url);
            }
        };
        bannerView.setAdapter(new CommunityBannerAdapter(getContext(), adList, 0, clickListener));

    }

    /**
     * Returns whether the style header path is enabled. If the banner has no parent, it simply
     * returns true. Otherwise a non-null style enables the header and hides the banner's parent;
     * only a decodable logo then shows the header, wires scroll tracking, and binds the logo, name
     * and colours. A null style hides the header, sets the placeholder offset to 0 and removes the
     * scroll listener.
     */
    @Override
    public boolean setTimelineHomeHeader(KindergartenStyleBean styleBean, boolean isForceNotShow) {
        XExpandableListView tmlistView = this.listView;
        TimelineHomeHeader headerView = this.timelineHeader;
        boolean enableHeader = false;
        Context context = tmlistView.getContext();
        // 创建偏移辅助视图
        if (this.syncHeaderView == null) {
            this.syncHeaderView =
                    View.inflate(context, com.ralvodor.wallet.R.layout.bm_timeline_home_header_block, null);
            this.headerOffset = (int) context.getResources().getDimension(com.ralvodor.wallet.R.dimen.timeline_header_top);
        }
        if (this.bannerView.getParent() == null) {
            enableHeader = true;
        } else {
            if (styleBean != null) {
                // 启用配置页面，隐藏公告不可见
                enableHeader = true;
                ((View) this.bannerView.getParent()).setVisibility(View.GONE);
            }
            if (enableHeader) {
                Bitmap headerLogo = BitmapFactory.decodeFile(styleBean.homeLogoLocalPath);
                // A missing or undecodable logo file makes decodeFile return null. The header is
                // then hidden, but the method still returns true.
                if (headerLogo == null) {
                    headerView.setVisibility(View.GONE);
                    enableHeader = true;
                } else {
                    headerView.setVisibility(View.VISIBLE);
                    // 监听滑动
                    tmlistView.setPlaceholderView(this.syncHeaderView, this.headerOffset);
                    tmlistView.setOnScrollListener(new AbsListView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem,
                                             int visibleItemCount, int totalItemCount) {
                            // On every scroll callback, the header recomputes its position from
                            // the placeholder.
                            updateHeaderScroll();
                        }
                    });

                    // 更新配置
                    int headerColor = StringUtils.parseColor(styleBean.headerBgColor, 0xFFFFFFFF);
                    int navColor = StringUtils.parseColor(styleBean.navTextColor, 0xFFFFFFFF);
                    String kindergartenName = null;
                    // The name defaults to empty when the cached home data or its kindergarten is
                    // missing.
                    try {
                        kindergartenName = "";
                        Kindergarten common;
                        // The name comes from the selected class's kindergarten when a class
                        // exists, otherwise from the event's kindergarten.
                        if (lastHomeData.kindergartenClass != null) {
                            common = lastHomeData.kindergartenClass.kindergarten;
                        } else {
                            common = lastHomeData.kindergarten;
                        }
                        kindergartenName = common.name;
                    } catch (NullPointerException e) {
                    }

                    headerView.bindHeader(headerLogo, kindergartenName, headerColor, navColor);
                }
            } else {
                headerView.setVisibility(View.GONE);
                tmlistView.setPlaceholderView(this.syncHeaderView, 0);
                tmlistView.setOnScrollListener(null);
            }
        }
        return enableHeader;

    }

    // 更新头视图滑动效果
    private void updateHeaderScroll() {
        // Reads where the placeholder currently sits on screen. Without a placeholder, an empty
        // rect and a zero point are passed along.
        Rect offset = new Rect();
        Point globleOffset = new Point();
        if (this.syncHeaderView != null) {
            this.syncHeaderView.getGlobalVisibleRect(offset, globleOffset);
        }
        if (this.timelineHeader != null) {
            this.timelineHeader
                    .updateForScroll(offset, globleOffset, this.headerOffset);
        }
    }

    @Override
    public void removeEmptyView() {

        // Shows the list and reapplies the current kindergarten style header. Nothing changes
        // until initViews has found the entrance view.
        if (kinderEntranceView != null) {
            timelineHeader.setVisibility(View.VISIBLE);
            setTimelineHomeHeader(SkinStyleManager.getCurrentKindergartenStyle(getContext()), false);
            listView.setVisibility(View.VISIBLE);

            kinderEntranceView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Closes any dialogs still showing and resets the manager's lastResponse.
        super.onDestroyView();
        dismissDialogs();
        KindergartenListManager.getInstance().lastResponse = "";
    }

    private LifeHeadView lifeHeadPresenter;
    private View lifeHeadView;

    /**
     * Builds the life header once; later calls only rebind data, so the header count stays fixed.
     * The first build also sets up the live float helper and the unread count. Each call posts
     * pageState type 5 and rebuilds the pinned header, which reads the presenter the caller has
     * just created. The first call also posts type 4.
     */
    public void showLifeHeadView(Object object) {
        if(lifeHeadView == null) {
            lifeHeadPresenter = new LifeHeadView(this, object);
            lifeHeadView = lifeHeadPresenter.getRootView();
            listView.addHeaderView(lifeHeadView);
            initFloatHelper(lifeHeadView);
            // 显示未读消息数目
            loadUnreadCount();
        } else if(lifeHeadPresenter != null) {
            lifeHeadPresenter.bindData(object);
        }
        pageState.type = 5;
        EventBus.post(pageState);
        // 重新创建留言列表
        initMessageTopHeader();
        if(!initialized) {
            initialized = true;
            pageState.type = 4;
            EventBus.post(pageState);
        }

    }

    private void initFloatHelper(View lifeHeadView) {
        if(floatHelper == null) {
            floatHelper = new LiveDisplayHolder(lifeHeadView);
        }
    }

    public void onEvent(LiveProgrammeMessage message) {
        // Only messages of kind one are bound, and only after the float helper exists.
        if(floatHelper != null && message.isKindOne()) {
            floatHelper.bindStreamData(message);
        }
    }

    // 重新加载未读消息数目
    public void onEvent(ChatNewMessageEvent event) {
        // A new chat message recounts unread class messages in the background.
        loadUnreadCount();
    }

    private void loadUnreadCount() {
        // Passing a String[] as the varargs array keeps its runtime type, so the cast to String[]
        // in doInBackground holds.
        new UnreadCountTask(getActivity()).execute(new String[0]);
    }

    /**
     * Raw AsyncTask: countUnreadMessages runs on a worker thread through doInBackground, and
     * onPostExecute delivers the Integer result on the main thread.
     */
    private class UnreadCountTask extends AsyncTask {
        private Context context;

        public UnreadCountTask(Context context) {
            this.context = context;

        }

        protected Integer countUnreadMessages(String... disIds) {
            // -1 marks a cancelled run, and showUnreadCount skips it.
            if (isCancelled()) {
                return -1;
            }
            int unread = 0;
            String openId = PrefsHelper.getString("openid", "");
            // The count comes from the push message cache, keyed by the openid stored in
            // preferences.
            unread = PushMessageCache.getInstance().getUnreadClassCount(openId);
            AppLogger.logInfo("班级消息未读消息数count=" + unread);

            return unread;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return countUnreadMessages((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showUnreadCount((Integer) result);
        }

        protected void showUnreadCount(final Integer count) {
            // 更新消息未读数目
            if(count != -1 && lifeHeadPresenter != null && lifeHeadPresenter.newMsgView != null) {
                // A positive count shows the formatted text and zero hides the badge. Nothing
                // happens without the life header's message view.
                if(count > 0) {
                    lifeHeadPresenter.newMsgView.setText(getResources().getString(com.ralvodor.teacher.R.string.classhome_new_message_num,
                            count));
                    lifeHeadPresenter.newMsgView.setVisibility(View.VISIBLE);
                } else {
                    lifeHeadPresenter.newMsgView.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Ignored until a presenter with a checkin bean exists, so events before the first timeline
     * loads are dropped.
     */
    public void switchCheckin(String checkinid) {
        if (this.classHomePresenter != null && this.classHomePresenter.checkinBean != null) {
            this.classHomePresenter.switchCheckin(checkinid);
        }
    }

    @Override
    public void onSelected(int position, Object object) {
        if (object != null && object instanceof CommunityParseBean.Ads) {
            CommunityParseBean.Ads ads = (CommunityParseBean.Ads) object;
            AdStatistics.reportExposure(getContext(), bannerWidth, bannerHeight, ads);
        }
    }

    private void onIndexChanged(int position) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume reports the last banner click's adParams through the presenter, restarts
        // auto-scroll only on an initialized banner, and sets timelineFlag to match the mode: 0
        // for filter lists, 1 for class lists.
        if (this.classHomePresenter != null) {
            classHomePresenter.reportTimeRangeStats(adParams);
        }
        if (this.bannerView.isInitialized()) {
            this.bannerView.startAutoScroll();
        }
        if (this.managerFlag == 1 || this.isNonManagerList) {
            EventTracker.getInstance().timelineFlag = 0;
        } else {
            EventTracker.getInstance().timelineFlag = 1;
        }
    }

    @Override
    public void onPause() {
        // Stops auto-scroll only when the banner was initialized, matching the start in onResume.
        if (this.bannerView.isInitialized()) {
            this.bannerView.stopAutoScroll();
        }
        super.onPause();
    }

    private boolean hasNetwork() {
        return NetUtils.hasNetwork(getContext());
    }

    private void reloadHomeData(KindergartenListEvent event) {
        applyHomeData(event);
    }

    /**
     * 应用园所数据
     */
    private void applyHomeData(final KindergartenListEvent event) {
        // isNonManagerList is reset first, so only the kindergarten branch below can set it again.
        isNonManagerList = false;
        // 取在园所老师身份
        Kindergarten entity = event.kindergarten;
        // A missing kindergarten or a missing detail counts as not a manager.
        this.managerFlag = (entity == null || entity.detail ==null ) ? 0 : entity.detail.is_manager;

        // Filled from memberCount, taken from the class's kindergarten when a class is selected
        // and otherwise from the event kindergarten. It is sent with ThemeChangeEvent and stays 0
        // when neither exists.
        int kindergartenId = 0;
        if (event.kindergartenClass != null && event.kindergartenClass.kindergarten != null) {
            // 有班级数据
            kindergartenId = event.kindergartenClass.kindergarten.memberCount;
        } else if (entity != null) {
            kindergartenId = entity.memberCount;
        }

        // An event with neither a kindergarten nor a class shows the empty state.
        if (entity == null && event.kindergartenClass == null) {
            // 切换到空园所
            setEmptyView();
            EventBus.post(new ThemeChangeEvent(kindergartenId));
        } else if (event.type == 2) {
            // Type 2 opens the class timeline screen instead. It calls onLoadMore on the existing
            // presenter, so a mode must already have been shown.
            this.classHomePresenter.onLoadMore();
            openClassTimeline(event);
        } else {
            Kindergarten.KindergartenClass model = null;
            if (entity != null && event.kindergartenClass == null) {
                // Managers start on the first class. Non-managers prefer their first member class,
                // then the first class, and the list is marked non-manager. A null model makes
                // showKindergartenTimeline return without changes.
                if (managerFlag == 1) {
                    model = entity.classes.size() > 0 ? entity.classes.get(0) : null;
                } else {
                    model = !entity.memberClasses.isEmpty() ? entity.memberClasses.get(0)
                            : !entity.classes.isEmpty() ? entity.classes.get(0)
                            : null;
                    isNonManagerList = true;
                }

                showKindergartenTimeline(model);

                EventBus.post(new ClassChangedEvent(String.valueOf(entity.memberCount), null, null));

            } else {

                // The selected class is stored on the manager singleton before the timeline is
                // built. onDestroy clears it.
                KindergartenListManager.getInstance().currentClass = event.kindergartenClass;
                showClassTimeline(event.kindergartenClass);
                EventBus.post(new ClassChangedEvent(event.kindergartenClass.checkinClass.kindergartenid, event.kindergartenClass.checkinClass.classid, event.kindergartenClass.checkinClass.classname));

            }
            EventBus.post(new ThemeChangeEvent(kindergartenId));
        }
        EventTracker.getInstance().trackKinderClassSwitch(this.getActivity(), 0);
    }

    private void openClassTimeline(final KindergartenListEvent event) {
        // Starts the list screen with request code 888, then posts the event 300 ms later through
        // rootView.
        ActivityLauncher.startActivityForResult(this, new Intent(getActivity(), ClassTimelineListActivity.class), 888);
        rootView.postDelayed(new Runnable() {

            @Override
            public void run() {
                EventBus.post(new ClassTimelineEvent(event));
            }
        }, 300);
    }

    private void cacheHomeData(KindergartenListEvent event) {
        // Hands the event to the manager's checkUnread with "0" as the second argument.
        KindergartenListManager.getInstance().checkUnread(event, "0");
    }

    /**
     * 设置文章列表刷新状态
     */
    private void setListRefreshing(boolean flag) {
        // Both show methods pass false, which turns off the list's pull header.
        if (listView != null) {
            listView.setHeaderEnabled(flag);
        }
    }

    private void showClassTimeline(Kindergarten.KindergartenClass classModel) {
        // Class mode: a new presenter with listType 0, page numbering from 1, cursor "0", and the
        // checkin id and manager flag from the class's checkin bean. The adapter is replaced
        // before the first request, which passes true where refresh and load-more pass false. The
        // title event and life header follow.
        if (this.getActivity() == null || classModel == null) {
            return;
        }
        EventTracker.getInstance().timelineFlag = 1;
        // Resetting managerFlag makes refresh and load-more use checkin requests for this class.
        this.managerFlag = 0;
        this.classHomePresenter = new ClassChatPresenter(this);

        this.classHomePresenter.isAllPublishFlag = false;

        this.classHomePresenter.listType = 0; //查询全部
        this.classHomePresenter.pageIndex = 1;
        this.classHomePresenter.lastCreateTime = "0";

        this.classHomePresenter.checkinBean = classModel.checkinClass;
        if (this.classHomePresenter.checkinBean != null) {
            this.classHomePresenter.checkinId = this.classHomePresenter.checkinBean.checkinid;
            this.classHomePresenter.isManager = this.classHomePresenter.checkinBean.is_manager;
        }
        adapter = null;
        adapter = new ClassChatListAdapter(getActivity(), this.classHomePresenter);
        listView.setAdapter(adapter);
        setListRefreshing(false);
        adapter.setListView(listView);

        this.classHomePresenter.requestTimelineCheckin(true, this.classHomePresenter.pageSize, this.classHomePresenter.pageIndex, this.classHomePresenter.lastCreateTime);
        this.classHomePresenter.onLoadMore();
        TimelineTitleEvent kindergTimeLineListEnent = new TimelineTitleEvent();
        kindergTimeLineListEnent.title = classModel.className;
        EventBus.post(kindergTimeLineListEnent);
        showLifeHeadView(classModel);
    }

    /**
     * 按园所方式查询动态
     *
     * @param classInfoDataModel
     */

    private void showKindergartenTimeline(Kindergarten.KindergartenClass classInfoDataModel) {
        // Kindergarten mode: listType -1, sortMode 0, requestType 1, pageIndex 0 and cursor "0",
        // the same values refreshTimeline resets in filter mode. The title and life header use the
        // kindergarten of the chosen class.
        if (classInfoDataModel == null) {
            return;
        }
        EventTracker.getInstance().timelineFlag = 0;
        this.classHomePresenter = new ClassChatPresenter(this);
        this.classHomePresenter.isAllPublishFlag = true;
        this.classHomePresenter.listType = -1;
        this.classHomePresenter.sortMode = 0;
        this.classHomePresenter.requestType = 1;

        this.classHomePresenter.pageIndex = 0;
        this.classHomePresenter.lastCreateTime = "0";

        this.classHomePresenter.checkinBean = classInfoDataModel.checkinClass;
        if (this.classHomePresenter.checkinBean != null) {
            this.classHomePresenter.checkinId = this.classHomePresenter.checkinBean.checkinid;
            this.classHomePresenter.isManager = this.classHomePresenter.checkinBean.is_manager;
        }
        adapter = null;
        // Falls back to getContext when the fragment has no activity.
        adapter = new ClassChatAdapter(getActivity() == null ? getContext() : getActivity(), this.classHomePresenter);
        listView.setAdapter(adapter);
        setListRefreshing(false);
        adapter.setListView(listView);

        this.classHomePresenter.requestTimelineWithFilter(true, this.managerFlag, this.classHomePresenter.pageSize, this.classHomePresenter.pageIndex, this.classHomePresenter.lastCreateTime);
        this.classHomePresenter.onLoadMore();
        TimelineTitleEvent kindergTimeLineListEnent = new TimelineTitleEvent();
        kindergTimeLineListEnent.title = classInfoDataModel.kindergarten.name;
        EventBus.post(kindergTimeLineListEnent);

        showLifeHeadView(classInfoDataModel.kindergarten);

    }

    @Override
    public void listViewReset() {
        // Ends both list animations and hides the loading icon after a request completes.
        listView.stopRefresh();
        listView.stopLoadMore();
        ViewStateHelper.showLoading(loadingIcon, false);
    }

    /**
     * Items are rebuilt on every call: delete, up to three call entries, the hide or unhide label
     * (unhide when the status is "3"), and the literal ignore entry only when listType is -2.
     * Example with two teachers: [delete, call A, call B, hide]; tapping position 2 dials
     * teachers.get(1). loadCheckinClass runs first, so the call entries match the current item's
     * class.
     */
    @Override
    public void showManagerMenu() {
        // 提示菜单
        if (managerMenu == null) {
            managerMenuItems = new ArrayList<>();
            managerMenu = new BottomMenuDialog(getActivity());
            managerMenu.setItems(managerMenuItems);
            managerMenu.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // The ids are read at click time from the presenter's current item, so the
                    // menu acts on whichever item was selected last.
                    final String kindergartenid = classHomePresenter.checkinBean.kindergartenid;
                    final String timelineid = classHomePresenter.currentChatListBean.data.timelineid;
                    boolean hasSynced = classHomePresenter.currentChatListBean.hasSync();
                    switch (position) {
                        // Position 0 is the delete entry. Its confirm handler sends status 2
                        // through updateMomentStatus.
                        case 0:
                            String del = getString(com.ralvodor.teacher.R.string.home_manage_del_dongtai);
                            deleteDialog = DialogUtil.createConfirmDialog(getActivity(), del, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteDialog.dismiss();
                                    updateMomentStatus(kindergartenid, timelineid, 2);
                                }
                            }, null);

                            if (classHomePresenter.listType == -2) {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("kid", kindergartenid);
                                    UmengUtils.onEvent(getActivity(), getString(com.ralvodor.teacher.R.string.event_info_monitor_delete_moment), object);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            break;
                        default:
                            // Position -1 is skipped. Other positions are matched by the item's
                            // text, so entries can shift without breaking the actions.
                            if (position != -1) {
                                String target = managerMenuItems.get(position);
                                if (target.startsWith("打电话")) {
                                    // position - 1 because the delete entry takes index 0 and the
                                    // call entries follow in teacher order.
                                    dialTeacher(position - 1);
                                    if (classHomePresenter.listType == -2) {
                                        try {
                                            JSONObject object = new JSONObject();
                                            object.put("kid", kindergartenid);
                                            UmengUtils.onEvent(getActivity(), getString(com.ralvodor.teacher.R.string.event_info_monitor_call_teacher_click), object);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                } else if (target.contains("隐藏")) {
                                    // A status that fails to parse stays 0. Status 1 becomes 3 and
                                    // any other value becomes 1, and the confirm text follows the
                                    // same test.
                                    int status = 0;
                                    try {
                                        status = Integer.parseInt(classHomePresenter.currentChatListBean.data.status);
                                    } catch (Exception e) {
                                    }
                                    int newStatus = status == 1 ? 3 : 1;
                                    String hide = status == 1 ? getString(com.ralvodor.teacher.R.string.home_manage_hide_dongtai) : getString(com.ralvodor.teacher.R.string.home_manage_hide_dongtai_cancel);
                                    hideDialog = DialogUtil.createConfirmDialog(getActivity(), hide, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hideDialog.dismiss();
                                            updateMomentStatus(kindergartenid, timelineid, newStatus);
                                        }
                                    }, null);

                                    if (classHomePresenter.listType == -2) {
                                        try {
                                            JSONObject object = new JSONObject();
                                            object.put("kid", kindergartenid);
                                            UmengUtils.onEvent(getActivity(), getString(com.ralvodor.teacher.R.string.event_info_monitor_hide_click), object);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                } else if (TextUtils.equals("忽略", target)) {
                                    // The ignore entry refreshes the list up to this timeline id,
                                    // passing the item's sync state.
                                    refreshWithTarget(hasSynced, timelineid);
                                    if (classHomePresenter.listType == -2) {
                                        try {
                                            JSONObject object = new JSONObject();
                                            object.put("kid", kindergartenid);
                                            UmengUtils.onEvent(getActivity(), getString(com.ralvodor.teacher.R.string.event_info_monitor_ignore_click), object);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }
                            break;

                    }
                }
            });
            addDialog(managerMenu);
        } else {
            // On reuse only the item list is cleared. The click listener from the first creation
            // stays in place.
            managerMenuItems.clear();
        }

        String hideString = classHomePresenter.currentChatListBean != null && classHomePresenter.currentChatListBean.data != null &&
                "3".equals(classHomePresenter.currentChatListBean.data.status) ? getString(com.ralvodor.teacher.R.string.cls_hide_cancel) : getString(com.ralvodor.teacher.R.string.cls_hide);
        // Needs the current item and its data, because their classid chooses the teachers.
        loadCheckinClass(classHomePresenter.currentChatListBean.data.classid);

        managerMenuItems.add(getString(com.ralvodor.teacher.R.string.pop_shanchu));
        addCallTeacherItems();
        managerMenuItems.add(hideString);

        if (classHomePresenter.listType == -2) {
            managerMenuItems.add("忽略");
        }
        managerMenu.show();
    }

    /**
     * Adds at most three call entries in teacher order; with five teachers, only the first three
     * appear. The click handler tests this same prefix with startsWith.
     */
    private void addCallTeacherItems() {
        if (teachers == null) {
            return;
        }
        int size = teachers.size();
        if (size > 0) {
            int maxSize = size >= 3 ? 3 : size;
            for (int i = 0; i < maxSize; i++) {
                managerMenuItems.add("打电话给" + teachers.get(i).nick);
            }
        }
    }

    private void dialTeacher(int index) {
        // An index outside the list does nothing. ACTION_DIAL opens the dialer with the number
        // filled in rather than placing the call.
        if (teachers != null && index >= 0 && index < teachers.size()) {
            String phone = teachers.get(index).mobile;
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            ActivityLauncher.startActivity(getActivity(), intent);
        }
    }

    /**
     * 配合忽略，刷新到指定的timelineid处
     *
     * @param hasSynced
     * @param timelineid
     */
    private void refreshWithTarget(boolean hasSynced, String timelineid) {
        // Asks the presenter for the log, using the sync state and the target timeline id.
        classHomePresenter.requestLog(hasSynced, timelineid);
    }

    private void loadCheckinClass(String classid) {
        // teachers is a JSON object keyed by classid. When no entry exists for the class, the
        // field keeps whatever an earlier call parsed.
        if (classHomePresenter.timelineListV2Data != null && classHomePresenter.timelineListV2Data.teachers != null) {
            AppLogger.logInfo("", "timelineListParseBean.teachers=" + classHomePresenter.timelineListV2Data.teachers);
            com.google.gson.JsonElement element = classHomePresenter.timelineListV2Data.teachers.get(classid);
            if (element != null) {
                Gson gson = new Gson();
                teachers = gson.fromJson(element, new TypeToken<ArrayList<Info>>() {
                }.getType());
                AppLogger.logInfo("", "teachearsInfo=" + teachers);
            }
        }
    }

    private void updateMomentStatus(String kid, String timelineid, int status) {
        // The status is written locally before the request, so responseTimelineReView reads the
        // new value when the reply arrives.
        if (this.classHomePresenter.currentChatListBean != null && this.classHomePresenter.currentChatListBean.data != null) {
            this.classHomePresenter.currentChatListBean.data.status = status + "";
        }
        this.classHomePresenter.requestKindergartenData(kid, timelineid, status);
    }

    @Override
    public void responseDeleteReply() {
        ToastUtils.showCenterToast(getActivity(), getString(com.ralvodor.wallet.R.string.delete_success));
    }

    @Override
    public void responseKindergartenAllData(TimelineListV2ParseBean response) {
        onListLoaded(response);
    }

    @Override
    public void responseClassTimeLineList(TimelineFeedParseBean response) {
        onFeedLoaded(response);
    }

    @Override
    public void responseClassTimelineStyle(final TimelineListV2ParseBean response) {
        onListLoaded(response);
    }

    @Override
    public void responseTimelineReView() {
        // Chooses the toast from the status written by updateMomentStatus. With listType -2 the
        // item is removed for any status; with -1 only status 2 removes it. Other list types or
        // statuses leave content null.
        int code = 0;
        try {
            code = Integer.parseInt(classHomePresenter.currentChatListBean.data.status);
        } catch (Exception e) {
        }

        String content = null;
        if (classHomePresenter.listType == -2) {
            removeTimelineItem();
            if (code == 2) {
                content = getString(com.ralvodor.teacher.R.string.chatdetail_tip3);
            } else if (code == 1) {
                content = getString(com.ralvodor.teacher.R.string.classchat_yihulve);
            } else if (code == 3) {
                content = getString(com.ralvodor.teacher.R.string.chatdetail_tip4);
            }
        } else if (classHomePresenter.listType == -1) {
            if (code == 2) {
                content = getString(com.ralvodor.teacher.R.string.chatdetail_tip3);
                removeTimelineItem();
            } else if (code == 1) {
                content = getString(com.ralvodor.teacher.R.string.chatdetail_tip_yincangcancel);
            } else if (code == 3) {
                content = getString(com.ralvodor.teacher.R.string.chatdetail_tip4);
            }
        }
        ToastUtils.showCenterToast(getActivity(), content);
    }

    /**
     * Removes the current item from chatItems by equality, then redraws both adapters.
     */
    private void removeTimelineItem() {
        if (this.classHomePresenter.currentChatListBean != null) {
            this.classHomePresenter.chatItems.remove(this.classHomePresenter.currentChatListBean);
        }
        notifyDataSetChanged();
    }

    @Override
    public void responseSyncWebCancelSuccess(BaseBean data) {
        finishSyncCancel(data);
    }

    /**
     * Marks the current item unsynced whatever the errcode. listType 10 or 11 uses the web delete
     * text; other types use the cancel text.
     */
    private void finishSyncCancel(BaseBean data) {
        int errCode = data != null ? data.errcode : -1;
        String errMsg = data != null ? data.errmsg : "";
        String text = null;
        if (classHomePresenter.currentChatListBean != null) {
            classHomePresenter.currentChatListBean.setSync(0);
        }
        notifyDataSetChanged();
        if (classHomePresenter.listType == 10 || classHomePresenter.listType == 11) {
            text = getString(com.ralvodor.teacher.R.string.webDelSuccess);
        } else {
            text = getString(com.ralvodor.teacher.R.string.webSyncCancelSuccess);
        }
        ToastUtils.showCenterToast(getActivity(), text);
    }

    @Override
    public void responseSyncTimelineWeb(BaseBean data) {
        // errcode 0 marks the item synced and shows a toast chosen by listType. 5134 opens a
        // dialog whose action button leads to openSyncWebPage. Other codes do nothing.
        int errCode = data != null ? data.errcode : -1;
        if (errCode == 0) {
            if (classHomePresenter.currentChatListBean != null) {
                classHomePresenter.currentChatListBean.setSync(1);
            }
            notifyDataSetChanged();
            String text;
            if (classHomePresenter.listType == 10 || classHomePresenter.listType == 11) {
                text = getString(com.ralvodor.teacher.R.string.webAddSuccess);
            } else {
                text = getString(com.ralvodor.teacher.R.string.webSyncSuccess);
            }
            ToastUtils.showCenterToast(getActivity(), text);
        } else if (errCode == 5134) {
            DialogUtil.createButtonDialog(getActivity(), getString(com.ralvodor.teacher.R.string.sync_limit), "", 0, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSyncWebPage();
                }
            }, getString(com.ralvodor.teacher.R.string.dialogutil_btn_cancel), getString(com.ralvodor.teacher.R.string.sync_remove), 4);
        }
    }

    private void openSyncWebPage() {
        // Builds the kinder_host URL with the kindergarten id, stored openid and token, app
        // version and remove=1. listType 10 uses the recipes path; other types use the timeline
        // path.
        if (this.classHomePresenter.checkinBean != null) {
            String kinderUrl = ConfigUtil.getMetaString(getActivity(), "kinder_host");
            String openid = PrefsHelper.getString("openid", "");
            String token = PrefsHelper.getString("accesstoken", "");
            String version = ConfigUtil.getVersionName(getActivity());
            final String kindergartenid = this.classHomePresenter.checkinBean.kindergartenid;
            String url;
            if (classHomePresenter.listType == 10) {
                url = String.format("%s/web/recipes/%s?openid=%s&token=%s&version=%s&remove=1", kinderUrl, kindergartenid, openid, token, version);
            } else {
                url = String.format("%s/web/timeline/%s?openid=%s&token=%s&version=%s&remove=1", kinderUrl, kindergartenid, openid, token, version);
            }
            PublicUtils.openWebView(getActivity(), url, true);
        }
    }

    @Override
    public void responseLikeData(final TimelineLikeParseBean basisBean) {
        if (basisBean.delta != 0) {
        }
    }

    @Override
    public void responseError(BasisBean basisBean) {
        // Being offline or a null response shows the fail view. Otherwise the errcode and errmsg
        // go to the error toast.
        if (!UiUtils.isNetworkConnected(getActivity()) || basisBean == null) {
            showOnFailView();
            AppLogger.logError("responseError", "====>网络异常 showOnFailView");
        } else {
            AppLogger.logError("responseError", "=====basisBean" + basisBean.toString());
            HttpErrorHandler.showErrorToast(getActivity(), basisBean.errcode, basisBean.errmsg);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The pinned list refreshes only in class mode, meaning managerFlag is not 1 and the list
        // is not a non-manager kindergarten list.
        if (adapter != null)
            this.adapter.notifyDataSetChanged();
        if (topListAdapter != null && managerFlag != 1 && !isNonManagerList) {

            AppLogger.logError("selectClassData", " classHomePresent.topList.size();-->" + classHomePresenter.topItems.size());
            topListAdapter.notifyDataSetChanged();
            updateMessageVisibility();
        }
    }

    @Override
    public void clickToReplyItem(Intent intent) {
        // Starts quick reply with request code 888.
        intent.setClass(getActivity(), QuickReplyActivity.class);
        ClassHomeFragment.this.startActivityForResult(intent, 888);
    }


    @Override
    public void showDeleteReplyMenuWeb() {

        // The menu is built once with reply, open-link and delete. On each show, the delete entry
        // is kept only when the reply's memberid equals the stored openid. Positions follow that
        // order, so position 2 exists only while delete is present.
        String showformeDelete = getString(com.ralvodor.teacher.R.string.pop_shanchu);
        if (replyMenu == null) {
            replyMenu = new BottomMenuDialog(getActivity());
            replyMenuItems = new ArrayList<>(3);
            replyMenuItems.add(getString(com.ralvodor.wallet.R.string.reply));
            replyMenuItems.add(getString(com.ralvodor.wallet.R.string.webview_openurl));
            replyMenuItems.add(showformeDelete);
            replyMenu.setItems(replyMenuItems);
            replyMenu.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    switch (position) {
                        case 0:
                            // Needs currentReplyData and currentChatItem to have been set by the
                            // presenter before the menu shows.
                            classHomePresenter.jumpToReply(classHomePresenter.currentReplyData.replyid, classHomePresenter.checkinId, classHomePresenter.currentReplyData.nick, classHomePresenter.currentChatItem.timelineid, classHomePresenter.currentReplyData);
                            break;
                        case 1:
                            ProtocolRouter.createIntent(v.getContext(), classHomePresenter.replyContent);
                            break;
                        case 2:
                            if (classHomePresenter.currentReplyData != null) {
                                classHomePresenter.onCheckinAction(classHomePresenter.currentReplyData.checkinid, classHomePresenter.currentReplyData.replyid);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            addDialog(replyMenu);
        }
        if (PrefsHelper.getString("openid", "").equals(classHomePresenter.currentReplyData.memberid)) {//自己回复的，可以删除
            if (!replyMenuItems.contains(showformeDelete))
                replyMenuItems.add(showformeDelete);
        } else {
            if (replyMenuItems.contains(showformeDelete))
                replyMenuItems.remove(showformeDelete);
        }
        replyMenu.show();
    }

    @Override
    public void jumpToClassChatDetail(Intent intent) {
        intent.setClass(getActivity(), ClassChatDetailActivity.class);
        // Request code 888, the same as the timeline list and quick reply. onActivityResult
        // branches on resultCode, apart from the 1013 request check.
        ActivityLauncher.startActivityForResult(this, intent, 888);
    }

    @Override
    public void jumpToUserData(Intent intent) {
        // The intent goes through VersionRouter before it is started.
        VersionRouter.routeUserData(getActivity(), intent);
        ActivityLauncher.startActivity(this, intent);
    }

    // 展示删除回复选项
    @Override
    public void showDeleteReplyMenu() {
        // Single-entry menu built once. Position 0 asks the presenter to delete the current reply.
        if (deleteMenu == null) {
            deleteMenu = new BottomMenuDialog(getActivity());
            ArrayList<String> list = new ArrayList<>();
            list.add(getString(com.ralvodor.wallet.R.string.delete));
            deleteMenu.setItems(list);
            deleteMenu.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    switch (position) {
                        case 0:
                            classHomePresenter.onCheckinAction(classHomePresenter.currentReplyData.checkinid, classHomePresenter.currentReplyData.replyid);
                            break;
                        default:
                            break;
                    }
                }
            });
            addDialog(deleteMenu);
        }
        deleteMenu.show();
    }

    @Override
    public void toastError(int integer) {
        // Code 1 shows the like-failure resource, 2 a fixed literal, and 3 the network-error
        // resource. Other codes show nothing.
        switch (integer) {

            case 1:
                ToastUtils.showCenterToastRes(getActivity(), com.ralvodor.teacher.R.string.classchat_like_fail);
                break;
            case 2:
                ToastUtils.showCenterToast(getActivity(), "班级已毕业");
                break;
            case 3:
                ToastUtils.showCenterToastRes(getActivity(), com.ralvodor.teacher.R.string.check_net_error);
                break;


        }
    }

    /**
     * 添加弹窗，管理所有弹窗，防止退出当前类时，有弹窗未消失
     *
     * @param dialog
     */
    protected void addDialog(Dialog dialog) {
        // Null dialogs and duplicates are ignored, and the list is created on first use.
        if (dialog != null) {
            if (dialogs == null) {
                dialogs = new ArrayList<Dialog>();
            }
            if (!dialogs.contains(dialog)) {
                dialogs.add(dialog);
            }
        }
    }

    /**
     * 清理所有弹窗，防止退出当前类时，有弹窗未消失
     */
    protected void dismissDialogs() {
        // Dismisses only the dialogs still showing, then drops the list. The next addDialog call
        // starts a new one.
        if (dialogs != null) {
            int size = dialogs.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Dialog dialog = dialogs.get(i);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                dialogs.clear();
                dialogs = null;
            }
        }
    }
}
