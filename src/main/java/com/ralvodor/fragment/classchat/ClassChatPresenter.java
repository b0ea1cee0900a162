/*
 * Turns taps on a class timeline into two kinds of action: intents passed back to the view, and
 * network calls on a ClassTimelinePresenter built with this object as its callback. That request
 * object answers through methods here such as onLikeResponse, onTimelineFeedLoaded and
 * onTimelineListV2Loaded, which change the shared list state and then ask the view to redraw. The
 * shared state is checkinBean (class info), chatItems and topItems (list contents), lastCreateTime
 * and pageIndex (paging), and the current-item fields. Click handlers set the current-item fields
 * and later callbacks read them. Most request methods dereference checkinBean, so it must be set
 * before they run.
 */
package com.ralvodor.fragment.classchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvodor.ad.AdStatistics;
import com.ralvodor.fragment.FrameBaseFragment;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ReplyMemberBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.ClassHomeFragment;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.module.habit.activity.HabitInfoActivity;
import com.ralvodor.module.habit.activity.WeeklyRankingActivity;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.model.LiveProgrammeMessage;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.UmengUtils;

import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassChatPresenter implements ClassChatContract.ClassChatListPresenter {
    /**
     * Taken from the fragment's activity when the view is a FrameBaseFragment, otherwise the view
     * itself is cast to Context, so any other view type must also be a Context or the constructor
     * throws ClassCastException.
     */
    public Context context;
    ClassChatContract.ClassChatView view;
    ClassTimelinePresenter dataRequest;
    /**
     * The values this class checks are 0 (top items are shown), -1 and -2 (manager menu, and
     * setHideResult is true for the detail screen), and 7, 10 and 11 (a long press toggles web
     * sync).
     */
    public int listType = 0;
    /**
     * Cleared in requestCheckinPage as soon as the request is issued, not when the response
     * arrives.
     */
    public boolean refreshing;
    public boolean firstLoad;
    public boolean resultListMode;
    public int sortMode;
    public int requestType;

    public ClassChatPresenter(ClassChatContract.ClassChatView view) {
        this.view = view;
        if (view instanceof FrameBaseFragment) {
            this.context = ((FrameBaseFragment) view).getActivity();
        } else {
            this.context = (Context) view;
        }
        // The request object receives this presenter, so its results come back through the
        // callback methods below.
        dataRequest = new ClassTimelinePresenter(this);
    }

    /**
     * 是否已经毕业或结业
     */
    private boolean isGraduated() {
        // A null checkinBean counts as not graduated, so like and reply actions stay allowed
        // before class info arrives.
        return checkinBean != null && checkinBean.isGraduated();
    }

    @Override
    public void showToastError(int code) {
        this.view.toastError(code);
    }

    @Override
    public void showResponseError(BasisBean bean) {
        this.view.responseError(bean);
    }

    /**
     * Starts empty; sent to the detail screen and copied into checkinBean.is_manager after a feed
     * load when the server left that field blank.
     */
    public String isManager = "";
    public ArrayList<ClassChatListBean> chatItems = new ArrayList<>();
    public ArrayList<ChatdetailPublish> publishItems = new ArrayList<>();
    public CheckinClassBean checkinBean;// 保存接口返回的班级信息
    public ArrayList<ClassChatListBean> topItems = new ArrayList<>();
    /**
     * A single shared instance appended after the top items when the server reports more of them;
     * reusing the same object lets remove() find it again by equality.
     */
    public ClassChatListBean moreTopPlaceholder = new ClassChatListBean(1);
    public String checkinId;

    public TimelineListV2ParseBean timelineListV2Data;
    public TimelineFeedParseBean timelineFeedData;

    public int selectListItemHeight = 0;
    /**
     * Paging cursor. "0" means the next feed response is treated as the first page and clears the
     * lists; otherwise it holds the createdatetime of the last loaded item and is sent with the
     * style, exclude and next-page requests.
     */
    public String lastCreateTime = "0";

    public ClassChatItemDataBean likeItem;
    public String replyContent;

    public ReplyMemberBean replyMember;
    /**
     * Compared with each page size in onTimelineFeedLoaded to decide the list's empty state.
     */
    public int pageSize = 10;
    /**
     * Incremented on every successful response; onTimelineListV2Loaded clears the lists only when
     * it equals 0, which does not happen from its starting value of 1 unless another caller resets
     * it.
     */
    public int pageIndex = 1;

    public ClassChatItemDataBean currentChatItem;
    public ClassChatListBean currentChatListBean;
    public ClassChatItemDataBean.ReplyData currentReplyData;

    public int loadCount = 1;

    /**
     * Requires checkinBean to be non-null; keeps the standalone checkinId and the bean's own id in
     * step.
     */
    public void switchCheckin(String checkinid) {
        this.checkinId = checkinid;
        this.checkinBean.checkinid = checkinid;
    }

    @Override
    public void onLikeClicked(final ClassChatItemDataBean chatItem) {

        // The graduated check comes first, so a graduated class gets error code 2 even when
        // offline; the offline case gets code 3.
        if (isGraduated()) {
            this.view.toastError(2);
        } else if (UiUtils.isNetworkConnected(context)) {
            // Kept so that onLikeResponse, which receives only the server result, knows which item
            // to update.
            this.likeItem = chatItem;
            if (chatItem != null) {
                // The analytics event is sent only when the item is not yet liked, so unliking is
                // not counted.
                if (!"1".equals(chatItem.liked)) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        if (checkinBean != null) {
                            jsonObject.put("kid", checkinBean.kindergartenid);
                            jsonObject.put("classid", checkinBean.classid);
                        }
                        UmengUtils.onEvent(context, context.getString(R.string.event_moment_list_click_like), jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String like = "";
                String tempCheckinid;
                // Picks the checkin id for the like request: the item's own scheckinid when
                // isAllPublishFlag is set, otherwise checkinBean.mycheckinid when isAllPublish is
                // set, otherwise checkinBean.checkinid. The last two branches dereference
                // checkinBean.
                if (isAllPublishFlag) {
                    tempCheckinid = chatItem.scheckinid;//所以传递的checkinID就是我点击的那一个Item本身, 不传递当前的checkinID
                } else if (isAllPublish) {
                    tempCheckinid = checkinBean.mycheckinid;
                } else {
                    tempCheckinid = checkinBean.checkinid;
                }
                AppLogger.logError("allpublish", "tempCheckinid--->" + tempCheckinid + "allpublish" + isAllPublishFlag);
                // Toggles the state: liked "1" sends "0", and any other value, including null,
                // sends "1".
                if ("1".equals(chatItem.liked)) {//原先已点赞
                    like = "0";
                } else {
                    like = "1";
                }
                dataRequest.requestTimelineLike(chatItem.timelineid, like, tempCheckinid);
            }
        } else {
            this.view.toastError(3);
        }
        // Runs on every call, including the graduated and offline branches that send no request.
        EventTracker.getInstance().trackKinderAnswer(context, 3);//点赞
    }


    @Override
    public void init() {
        this.view.notifyDataSetChanged();
    }

    @Override
    public void resetListView() {
        this.view.listViewReset();
    }

    @Override
    public void onLikeResponse(final TimelineLikeParseBean result) {
        // The server's like flag, not the toggle sent in the request, decides the final liked
        // value. The like list is replaced as a whole, and a null list leaves it empty. Needs
        // likeItem from an earlier onLikeClicked.
        boolean add = result.like;
        likeItem.like.clear();
        if (result.list != null) {
            likeItem.like.addAll(result.list);
        }

        if (add) {
            likeItem.liked = "1";
        } else {
            likeItem.liked = "0";
        }

        this.init();
        this.view.responseLikeData(result);
    }

    @Override
    public void onReplyClicked(ClassChatItemDataBean item) {

        // Stored before the graduated check, so it changes even when the dialog blocks the reply.
        this.currentChatItem = item;

        if (isGraduated()) {
            DialogUtil.createButtonDialog(context, context.getString(R.string.classchat_tips_graduate), "", 0, null, null
                    , context.getString(com.ralvodor.wallet.R.string.btn_sure), null, 6);
            return;
        }

        AppLogger.logError("tempNick", "tempNick--->" + currentChatItem.nick + "isallpublish-->" + isAllPublishFlag);
        // replyid "0" targets the timeline item itself rather than another reply. checkinBean is
        // dereferenced here without the null check used below.
        jumpToReply("0", checkinBean.checkinid, currentChatItem.nick, currentChatItem.timelineid, null);
        try {
            JSONObject jsonObject = new JSONObject();
            if (checkinBean != null) {
                jsonObject.put("kid", checkinBean.kindergartenid);
                jsonObject.put("classid", checkinBean.classid);
            }
            UmengUtils.onEvent(context, context.getString(R.string.event_click_reply), jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventTracker.getInstance().trackKinderAnswer(context, 0);
    }


    /**
     * @param replyid          空的,自己回复的chatitem,否则为主人回复别人留言
     * @param currentCheckinid 带用户标签的checkinid
     * @param oldNick          被回复者的nick
     * @param timelineid       自己回复的chatitem的id
     * @param replyData        主人回复别人的留言时，回复别人的ReplyData
     */
    @Override
    public void jumpToReply(String replyid, String currentCheckinid, String oldNick, String timelineid, ClassChatItemDataBean.ReplyData replyData) {
        // The intent has no target component; the view's clickToReplyItem decides how it is
        // launched. replyData is null when replying to the item itself.
        Intent intentReplyEdit = new Intent();
        intentReplyEdit.putExtra("replyid", replyid);
        intentReplyEdit.putExtra("checkinid", currentCheckinid);
        intentReplyEdit.putExtra("nick", oldNick);
        intentReplyEdit.putExtra("timelineid", timelineid);
        intentReplyEdit.putExtra("ReplyData", replyData);
        intentReplyEdit.putExtra("checkinBean", checkinBean);
        this.view.clickToReplyItem(intentReplyEdit);
    }


    @Override
    public void onItemClicked(ClassChatListBean chatItem) {

        // The first match wins, in this order: post item, habit task, link content (ignored), new
        // recipe, feed ad. Anything else opens the detail screen, so placing a new branch earlier
        // changes which of these an item gets.
        if (chatItem != null && chatItem.isPostItem()) {
            ProtocolRouter.createIntent(context, chatItem.data.post_info.detail_url);
        } else if (chatItem != null && chatItem.data != null && chatItem.data.ext != null && chatItem.data.ext.task != null) {
            // 养成记录
            try {
                // Managers get the weekly ranking screen with templateid parsed to int; everyone
                // else gets the habit detail screen with the raw string ids. Any exception while
                // starting either screen is swallowed.
                if ("1".equals(checkinBean.is_manager)) {
                    Intent intent = new Intent(context, WeeklyRankingActivity.class);
                    intent.putExtra("templateid", StringUtils.parseInt(chatItem.data.ext.task.templateid));
                    intent.putExtra("kindergartenid", checkinBean.kindergartenid);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, HabitInfoActivity.class);
                    intent.putExtra("HABIT_TASKID", chatItem.data.ext.task.taskid);
                    intent.putExtra("checkinid", checkinBean.checkinid);
                    intent.putExtra("HABIT_TEMPLATEID", chatItem.data.ext.task.templateid);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
            }
            // Reads checkinBean and the task outside the try block above.
            AppLogger.logError("startHabit", "classCheckin.kid" + checkinBean.kindergartenid + "==templateid=>" + chatItem.data.ext.task.templateid);
        } else if (chatItem != null && chatItem.data != null && chatItem.data.useLinkContent()) {
            // 链接类内容点击不做处理
        } else if (chatItem != null && chatItem.data != null && chatItem.isNewRecipe()) {
            // 跳转到今日食谱link
            ProtocolRouter.createIntent(context, chatItem.data.url);
        } else if (!handleFeedItemClick(chatItem)) {
            onItemMoreClicked(chatItem);
        }

        // Tracked for every click, whichever branch ran.
        EventTracker.getInstance().trackTimeline(context, 2);
    }

    /**
     * 点评信息
     */
    @Override
    public void onItemMoreClicked(ClassChatListBean chatbean) {
        boolean setResult;
        // True only for list types -1 and -2; passed to the detail screen as setHideResult.
        setResult = (listType == -1) || (listType == -2);

        this.currentChatListBean = chatbean;
        this.currentChatItem = chatbean.data;
        // Marks the bean as read before opening it, so the list shows it as read on the next
        // redraw. chatbean and chatbean.data must be non-null.
        currentChatListBean.unread = "0";

        Intent intent = new Intent();
        // A fresh CheckinClassBean carrying only the timeline id and, when class info is loaded,
        // the checkin, kindergarten id and name, rather than passing the whole checkinBean.
        CheckinClassBean classroom = new CheckinClassBean();
        classroom.timelineid = chatbean.data.timelineid;
        if (checkinBean != null) {
            classroom.checkinid = checkinBean.checkinid;
            classroom.kindergartenid = checkinBean.kindergartenid;
            classroom.kindergartenname = checkinBean.kindergartenname;
        }
        intent.putExtra("classInfo", classroom);
        intent.putExtra("setHideResult", setResult);
        intent.putExtra("ClassChatListBean", chatbean);
        intent.putExtra("is_manager", isManager);
        view.jumpToClassChatDetail(intent);
        try {
            JSONObject jsonObject = new JSONObject();
            if (checkinBean != null) {
                jsonObject.put("kid", checkinBean.kindergartenid);
                jsonObject.put("classid", checkinBean.classid);
            }
            UmengUtils.onEvent(context, context.getString(R.string.event_moment_detail), jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openChatDetailWithArgs(final ClassChatListBean chatbean, Object... objects) {
        this.currentChatListBean = chatbean;
        this.currentChatItem = chatbean.data;
        currentChatListBean.unread = "0";

        Intent intent = new Intent();
        CheckinClassBean classroom = new CheckinClassBean();
        classroom.checkinid = checkinId;
        classroom.timelineid = chatbean.data.timelineid;
        intent.putExtra("classInfo", classroom);
        intent.putExtra("setHideResult", ((Boolean) objects[0]).booleanValue());
        intent.putExtra("ClassChatListBean", chatbean);
        this.view.jumpToClassChatDetail(intent);
    }


    @Override
    public boolean handleFeedItemClick(ClassChatListBean chatItem) {
        // Returns true when it handled the click by opening the ad URL and reporting the ad id;
        // onItemClicked falls back to the detail screen on false.
        if (chatItem != null && chatItem.isFeedItem() && chatItem.data != null) {
            ProtocolRouter.createIntent(context, chatItem.data.getAdUrl(), true, "post_source_2");
            this.dataRequest.reportAdClick(chatItem.data.getAdId());
            return true;
        }
        return false;
    }

    @Override
    public void openUserData(ClassChatListBean chatItem) {
        this.currentChatListBean = chatItem;

        // Cleared on every call, so no reply target carries over from an earlier selection.
        replyMember = null;
        if (this.currentChatListBean != null) {
            Intent intent = new Intent();
            // Needs data and checkinBean to be non-null; only the list bean itself is checked
            // above.
            intent.putExtra("targetid", this.currentChatListBean.data.memberid);
            intent.putExtra("showName", this.currentChatListBean.data.nick);
            // 增加imid，头像，教师用户标签
            intent.putExtra("showIconUrl", this.currentChatListBean.data.photo);
            intent.putExtra("intent_imid", this.currentChatListBean.data.imid);
            intent.putExtra("intent_mtype", this.currentChatListBean.data.mtype);
            intent.putExtra("checkinid", this.checkinBean.checkinid);
            intent.putExtra("classid", this.checkinBean.classid);
            intent.putExtra("classname", this.checkinBean.classname);

            Bundle bundle = new Bundle();
            bundle.putString("INTENT_USER_NAME", this.currentChatListBean.data.nick);
            // The name and member id are also put in a bundle, with the member id parsed to long,
            // alongside the plain string extras.
            bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(this.currentChatListBean.data.memberid));

            intent.putExtras(bundle);
            view.jumpToUserData(intent);
            EventTracker.getInstance().trackTimeline(context, 3);
        }
    }

    @Override
    public void onItemDeleted(ClassChatListBean chatItem) {
        // Removes by equality from the list, redraws, then tells the server through
        // requestCloseFeed; items without data are ignored.
        if (chatItem != null && chatItem.data != null) {
            this.chatItems.remove(chatItem);
            this.init();
            dataRequest.requestCloseFeed();
        }

    }

    /**
     * 点击点评列表进入回复编辑界面
     *
     * @param chatItem      主item
     * @param curReplyBean  回复item
     * @param operationType 用户输入的类型
     */
    @Override
    public void onReplyItemAction(ClassChatItemDataBean chatItem, ClassChatItemDataBean.ReplyData curReplyBean, int operationType) {
        this.currentReplyData = curReplyBean;// 回复消息的具体信息
        this.currentChatItem = chatItem;
        // curReplyBean is dereferenced here, so it must not be null for any operationType.
        AppLogger.logError("ClassModel", "curChatItemReplyBean--> " + currentReplyData.checkinid);

        Intent intentData = new Intent();
        // Handles three codes: 1 opens the replier's profile, -1 handles a tap on the reply text,
        // and 2 opens the profile of the quoted member. Any other value does nothing.
        switch (operationType) {
            case 1:
                if (currentChatItem != null) {
                    intentData.putExtra("checkinid", checkinBean.checkinid);
                    intentData.putExtra("targetid", currentReplyData.memberid);
                    intentData.putExtra("showName", currentReplyData.nick);
                    // 增加imid ~
                    intentData.putExtra("intent_imid", currentReplyData.imid);
                    intentData.putExtra("intent_mtype", currentReplyData.mtype);
                    intentData.putExtra("classid", checkinBean.classid);
                    intentData.putExtra("classname", checkinBean.classname);

                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_USER_NAME", currentReplyData.nick);
                    bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(currentReplyData.memberid));
                    intentData.putExtras(bundle);

                    this.view.jumpToUserData(intentData);
                }

                break;
            case -1:
                // A reply whose text contains an http URL gets the web menu. Otherwise the reply's
                // owner gets the delete menu, and anyone else replies to that reply.
                replyContent = StringUtils.extractHttpUrl(currentReplyData.content);
                if (TextUtils.isEmpty(replyContent)) {
                    // Compares the stored openid with the reply's memberid; with no stored openid
                    // the default is empty and only a reply with an empty memberid would match.
                    String openid = PrefsHelper.getString("openid", "");

                    if (openid.equals(currentReplyData.memberid)) {
                        if (currentReplyData != null) {
                            this.view.showDeleteReplyMenu();
                        }
                    } else {
                        jumpToReply(currentReplyData.replyid, checkinBean.checkinid, currentReplyData.nick, currentChatItem.timelineid, currentReplyData);
                    }

                } else {
                    this.view.showDeleteReplyMenuWeb();
                }

                break;
            case 2:

                if (currentChatItem != null) {

                    intentData.putExtra("checkinid", checkinBean.checkinid);
                    // Uses the quoted member's id and name, while imid and mtype still come from
                    // the reply's own author.
                    intentData.putExtra("targetid", currentReplyData.quotememberid);
                    intentData.putExtra("showName", currentReplyData.quotename);

                    intentData.putExtra("intent_imid", currentReplyData.imid);
                    intentData.putExtra("intent_mtype", currentReplyData.mtype);
                    intentData.putExtra("classid", checkinBean.classid);
                    intentData.putExtra("classname", checkinBean.classname);

                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_USER_NAME", currentReplyData.quotename);
                    bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(currentReplyData.quotememberid));
                    intentData.putExtras(bundle);
                    this.view.jumpToUserData(intentData);
                }

                break;
        }

    }

    /* 长按item弹出或删除 */
    @Override
    public void onItemLongClicked(ClassChatListBean chatItem) {
        this.currentChatListBean = chatItem;
        // Web sync is toggled only for list types 7, 10 and 11 and only when the last V2 response
        // turned sync on. The item's current sync state goes with the kindergarten id and timeline
        // id. Manager list types -1 and -2 get the manager menu instead.
        if ((listType == 7 || listType == 10 || listType == 11)
                && timelineListV2Data != null && timelineListV2Data.syncOnoff) {
            String formid = checkinBean.kindergartenid;
            String timelineid = chatItem.data.timelineid;
            dataRequest.toggleTimelineWebSync(context, chatItem.hasSync(), formid, timelineid);

        } else if (listType == -1 || listType == -2) {
            this.view.showManagerMenu();
        }
    }

    @Override
    public void onCheckinAction(String timelineid, String replyid) {
        // Deletes one reply on the server; onRefresh then removes it locally.
        dataRequest.requestDeleteReply(context, timelineid, replyid);
    }

    @Override
    public void onRefresh() {
        // Removes the reply recorded by onReplyItemAction, so currentChatItem and currentReplyData
        // must still point to the same item and reply when this runs.
        currentChatItem.reply_data.remove(currentReplyData);
        this.view.responseDeleteReply();
        init();
    }


    @Override
    public void requestCheckinPage(int pageIndexing, int currentPlace, int i) {
        // lastCreateTime is sent as the cursor, so it must describe the page already loaded.
        this.dataRequest.requestClassStyleTimelines(checkinBean.checkinid, pageIndexing, currentPlace, i, lastCreateTime);
        refreshing = false;
    }

    /* 刷新界面的类型 */
    @Override
    public void onTimelineStyleResponse(TimelineListV2ParseBean timelineStyle) {
        this.view.responseClassTimelineStyle(timelineStyle);
    }

    @Override
    public void requestKindergartenData(String checkinid, String timelineid, int i) {
        dataRequest.requestTimelineReview(context, checkinBean.kindergartenid, timelineid, i);
    }

    @Override
    public void requestTimelineWithFilter(boolean ota, int isAll, int currentPlace, int i, String replyCount) {
        this.dataRequest.requestKindergartenTimelines(ota, isAll, checkinBean.kindergartenid, currentPlace, i, replyCount);
    }

    @Override
    public void onLoadMore() {
        // Runs only when the stored formType is 0. A missing checkinBean gives kid "", which
        // parses to 0 for the style lookup. Banners are fetched only when the view could not build
        // a header from that style.
        if (PrefsHelper.getInt("formType", 0) == 0) {
            String kid = checkinBean != null ? checkinBean.kindergartenid : "";
            KindergartenStyleBean bean = SkinStyleManager.getKindergartenStyleByKid(context, StringUtils.parseInt(kid, 0));
            boolean headerRes = this.view.setTimelineHomeHeader(bean, false);
            if (!headerRes) {
                dataRequest.requestBanners();
            }
        }
    }

    @Override
    public void requestChatDetail(String isManager) {
        dataRequest.requestAdClick(isManager);
    }

    @Override
    public void onStop() {
        dataRequest.requestCloseBanner();
    }


    @Override
    public void requestTimelineByRange(int loadCount, int pageSize) {
        // Without class info nothing is requested and nothing is reported back.
        if (checkinBean != null) {
            dataRequest.requestInformationMonitor(checkinBean.kindergartenid, loadCount, pageSize);
        }
    }

    @Override
    public void requestTimelinePage(int TYPE, int currentPlace, int i) {
        this.dataRequest.requestClassTimelines(checkinBean.checkinid, TYPE, currentPlace, i);
    }

    @Override
    public void onKindergartenAllData(TimelineListV2ParseBean result) {
        this.view.responseKindergartenAllData(result);
    }

    @Override
    public void requestByIds(String isManager, String teacherCheckinid) {
        dataRequest.requestClassTimelineDay(isManager, teacherCheckinid);
    }

    @Override
    public void onResume() {
        init();
        this.view.responseTimelineReView();
    }

    @Override
    public void requestPage(int TYPE, int currentPlace) {
        // Sends the current cursor so the server can continue after the last loaded item.
        this.dataRequest.requestKindergartenStyles(checkinBean.kindergartenid, TYPE, currentPlace, lastCreateTime);
    }

    @Override
    public void requestTimelineSort(int TYPE, int currentPlace) {
        this.dataRequest.requestKindergartenExcludes(checkinBean.kindergartenid, TYPE, currentPlace, lastCreateTime);
    }


    @Override
    public void requestLog(boolean b, String teacherCheckinid) {
        dataRequest.requestSyncTimelineWeb(context, b, checkinBean.kindergartenid, teacherCheckinid);
    }

    @Override
    public void onSyncSuccess(BaseBean result) {
        view.responseSyncTimelineWeb(result);
    }

    @Override
    public void onSyncCancelled(BaseBean result) {
        view.responseSyncWebCancelSuccess(result);
    }


    @Override
    public void requestTimelineCheckin(boolean isOfficial, int TYPE, int currentPlace, String replyCount) {
        if (checkinBean != null) {
            // Skipped silently when class info is missing; otherwise sends both the checkin and
            // kindergarten ids.
            dataRequest.requestTimelineFeed(isOfficial, checkinBean.checkinid, TYPE, currentPlace, replyCount, checkinBean.kindergartenid);
        }
    }

    @Override
    public void onTimeLineListResponse(TimelineFeedParseBean dataBean) {
        this.view.responseClassTimeLineList(dataBean);
    }

    @Override
    public void onActivityResultCallback(int type, Intent data) {//dialog 弹出确认窗口处理项
        // Passes the result from the reply screen to the request object together with its type
        // code.
        dataRequest.onReplyResult(context, type, data);
    }

    @Override
    public void onActivityResultReceived(int type, Intent data) {
        dataRequest.onDetailResult(context, type, data);
    }


    /**
     * Together with isAllPublishFlag, chooses which checkin id onLikeClicked sends.
     */
    public boolean isAllPublish;
    public boolean isAllPublishFlag = false;

    @Override
    public void onTimelineFeedLoaded(TimelineFeedParseBean result, XExpandableListView chatLv) {
        // A null result shows the failure view. Only non-null results reach the live-stream setup
        // below.
        if (result == null) {
            this.view.showOnFailView();
            return;
        }
        // The coding type and the live programme message are applied before the error code is
        // checked, so even an error response updates them. The tab is 1 on the class home fragment
        // and 2 elsewhere.
        LiveStreamLauncher.setEncodeCodeType(result.coding);

        int tab = (this.view instanceof ClassHomeFragment) ? 1 : 2;
        EventBus.post(new LiveProgrammeMessage(tab, result.isDisplay, result.programmeListPageUrl, result.appointmentPageUrl, result.programme));

        // On a server error, a list that already has groups keeps its content and shows a toast;
        // an empty list switches to the failure view. chatLv must be non-null on this path.
        if (result.errcode != 0) {
            BasisBean basisBean = new BasisBean();
            basisBean.errcode = result.errcode;
            basisBean.errmsg = result.errmsg;
            if (chatLv.getGroupTotal() > 0) {
                showResponseError(basisBean);
            } else {
                this.view.showOnFailView();
            }
            return;
        }


        this.timelineFeedData = result;
        if (result != null && result.checkin != null) {
            CheckinClassBean checkin = result.checkin;
        }
        // This response never replaces checkinBean, so class info must already be loaded.
        checkinBean.unread = "0";
        // A "0" cursor marks the first page: both lists are cleared, and top items are rebuilt
        // only for list type 0.
        if ("0".equals(this.lastCreateTime)) {
            this.topItems.clear();
            this.chatItems.clear();
            if (LoginStateHelper.getAccountState() == LoginStateHelper.STATE_LOGIN) {
            }
            if (result.top != null && this.listType == 0) {
                this.topItems.clear();
                int resultTopSize = result.top.size();//返回的置顶个数
                // Keeps at most three top items. For example, five returned items give subList(0,
                // 3), and the placeholder is appended as a fourth entry when moretop is 1.
                int bottom = (resultTopSize >= 3 ? 3 : resultTopSize);
                this.topItems.addAll(result.top.subList(0, bottom));
                if (result.moretop == 1) {
                    this.topItems.add(this.moreTopPlaceholder);
                } else {
                    this.topItems.remove(this.moreTopPlaceholder);
                }
                this.init();
            }
        }
        this.pageIndex += 1;

        int mainSize = (result.main != null ? result.main.size() : 0);
        AppLogger.logError("classchatlist", "mainSize" + mainSize);
        AppLogger.logError("classchatlist", "  chattingList" + chatItems.size());
        if (mainSize > 0) {

            this.chatItems.addAll(result.main);
            // The cursor moves to the last item's createdatetime. If that value is "0" and there
            // are at least two items, the one before it is used. For example, times ending
            // "500","0" give a cursor of "500".
            this.lastCreateTime = result.main.get(mainSize - 1).createdatetime;
            AppLogger.logError("createdatetime", "createdatetime---1--->" + result.main.get(mainSize - 1).createdatetime);
            if (result.main.get(mainSize - 1).createdatetime.equals("0") && mainSize > 1) {
                lastCreateTime = result.main.get(mainSize - 2).createdatetime;
                AppLogger.logError("createdatetime", "createdatetime---2--->" + result.main.get(mainSize - 2).createdatetime);
            }
            this.init();
        }

        // Decided on the whole accumulated list, not on this page alone.
        if (ClickUtil.isEmpty(this.chatItems)) {
            this.view.setEmptyView();
        } else {
            this.view.removeEmptyView();
        }

        if (chatLv != null) {
            // Passes true when the page came back shorter than pageSize; with pageSize 10, a page
            // of 7 gives true. A null main gives false, but the check below forces true when the
            // list has no groups and no items arrived.
            chatLv.setEmptyState(result.main != null && result.main.size() < pageSize);

            if (chatLv.getGroupTotal() == 0 && mainSize == 0) {
                chatLv.setEmptyState(true);
            }
        }

        // Fills the manager flag from isManager only when the server left it blank.
        if (TextUtils.isEmpty(checkinBean.is_manager)) {
            checkinBean.is_manager = isManager;
        }
    }

    @Override
    public void onTimelineListV2Loaded(TimelineListV2ParseBean result, XExpandableListView chatLv, boolean syncWebTimelineNull) {
        if (result == null) {
            this.view.showOnFailView();
            return;
        }
        LiveStreamLauncher.setEncodeCodeType(result.coding);
        int tab = (this.view instanceof ClassHomeFragment) ? 1 : 2;
        EventBus.post(new LiveProgrammeMessage(tab, result.isDisplay, result.programmeListPageUrl, result.appointmentPageUrl, result.programme));

        if (result.errcode != 0) {
            BasisBean basisBean = new BasisBean();
            basisBean.errcode = result.errcode;
            basisBean.errmsg = result.errmsg;

            if (chatLv.getGroupTotal() > 0) {
                showResponseError(basisBean);
            } else {
                this.view.showOnFailView();
            }

            return;
        }

        this.timelineListV2Data = result;
        AppLogger.logWarn("classCheckinmynick" + result);
        if (result != null && result.checkin != null && result.checkin.size() > 0) {
            // Class info is taken from the first checkin entry; when the response has none, the
            // existing checkinBean must already be set for the next line.
            this.checkinBean = result.checkin.get(0);
        }
        checkinBean.unread = "0";
        // This path clears the lists when pageIndex is 0, while the feed path clears them when the
        // cursor is "0".
        if (this.pageIndex == 0) {
            this.topItems.clear();
            this.chatItems.clear();
        }
        this.pageIndex += 1;
        int mainSize = (result.main != null ? result.main.size() : 0);
        if (mainSize > 0) {
            // Same cursor rule as the feed path, but applied before the items are appended.
            this.lastCreateTime = result.main.get(mainSize - 1).createdatetime;
            if (result.main.get(mainSize - 1).createdatetime.equals("0") && mainSize > 1) {
                lastCreateTime = result.main.get(mainSize - 2).createdatetime;
                AppLogger.logError("createdatetime", "createdatetime---2--->" + result.main.get(mainSize - 2).createdatetime);
            }
            this.chatItems.addAll(result.main);
            this.init();
        }
        // The empty view appears only when the caller reports that the web-sync timeline is null
        // and no items have been collected; otherwise it is removed.
        if (syncWebTimelineNull && ClickUtil.isEmpty(this.chatItems)) {
            this.view.setEmptyView();
        } else {
            this.view.removeEmptyView();
        }

        // True only when the list already holds items and this page brought none. For example, 20
        // loaded followed by an empty page gives true; an empty list always gives false.
        chatLv.setEmptyState(ClickUtil.isEmpty(this.chatItems) || mainSize != 0 ? false : true);
    }

    @Override
    public void requestNextPage(int type, int currentPlace) {
        // Continues from lastCreateTime, so calling it before any page has loaded sends "0".
        this.dataRequest.requestExcludedTimelines(checkinBean.kindergartenid, type, currentPlace, lastCreateTime);
    }


    @Override
    public void onInsuranceToggle(ViewHelper helper, ClassChatListBean chatItem) {
        if (helper != null && chatItem != null && chatItem.data != null && chatItem.data.insurance != null) {
            // Flips the expanded flag on the bean itself and redraws; helper is only null-checked
            // and not otherwise used.
            chatItem.data.insurance.isExpanded = !chatItem.data.insurance.isExpanded;
            this.view.notifyDataSetChanged();
        }

    }


    @Override
    public void onInsuranceClicked(ClassChatListBean chatItem) {
        if (chatItem != null && chatItem.data != null && chatItem.data.insurance != null) {
            String url = chatItem.data.insurance.insurance_url;
            // Opens only a non-empty URL; a missing insurance block or an empty URL does nothing.
            if (!TextUtils.isEmpty(url)) {
                PublicUtils.openUrlWithParams(context, url);
            }
        }
    }



    @Override
    public void onBannerLoaded(TeacherBannersParseBean banners) {
        this.view.setBannerData(banners);
    }

    @Override
    public void onMoreMenuClicked(final Context context, final ClassChatItemDataBean dataBean, final int position) {
        EventTracker.onEvent(context, com.ralvodor.wallet.R.string.event_home_more_activity);
        // The menu gets the checkinBean held at the time of the click.
        TimelineActionMenu actionMenu = new TimelineActionMenu(context, checkinBean);
        actionMenu.showMoreMenu(dataBean);
        actionMenu.setHideCallback(new Runnable() {

            @Override
            public void run() {
                // Removes by the position captured when the menu was opened, so chatItems must not
                // have shifted before the callback runs.
                chatItems.remove(position);
                init();
            }
        });
        actionMenu.setRestoreCallback(new Runnable() {

            @Override
            public void run() {

                // Restoring changes no data here; it only redraws.
                init();
            }
        });
    }

    public void reportTimeRangeStats(HashMap<String, String> map) {
        // Needs a non-empty start_time; without one nothing is reported and the map is left
        // unchanged.
        if (map == null || TextUtils.isEmpty(map.get("start_time"))) {
            return;
        }
        // end_time is stamped with the current time in seconds. For example, a start of "100"
        // reported 60 seconds later sends 100 and 160.
        map.put("end_time", "" + TrackCrypto.currentTimeSeconds());
        long start = StringUtils.parseLong(map.get("start_time"));
        long end = StringUtils.parseLong(map.get("end_time"));
        HashMap<String, String> temp = new HashMap<>();
        // A copy is reported because the map is cleared right after, so the next measurement needs
        // a new start_time.
        temp.putAll(map);
        AdStatistics.report(context, start, end, temp);
        map.clear();
    }


    @Override
    public void deleteTimeline(String url) {
        // Only routes the URL through ProtocolRouter; no list entry is removed here.
        ProtocolRouter.createIntent(context, url);
    }
}
