/*
 * Builds and sends the teacher timeline HTTP requests for a class or kindergarten feed, and routes
 * their replies back into the screen object held in view. Each request method fills a
 * RequestParams with ids, paging and filter values, then hands it to the HttpClient singleton
 * along with a string resource id naming the endpoint. Most calls pass the shared
 * TimelineResponseHandler, which gets that same id as what and switches on it to parse the JSON
 * into the matching bean and call into view. The ad-close and ad-click calls pass no callback, and
 * the TV live call uses the caller's own. onDetailResult and onReplyResult apply results returned
 * from other screens to view.currentChatItem and view.topItems, then call view.init(); every view
 * field they use is read at call time.
 */
package com.ralvodor.fragment.classchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.prefs.PrefsHelper;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassDetailMessageQuoteBean;
import com.ralvodor.bean.ClassDetailMessageReplyBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.parseBean.ClassTypeParseBean;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineListDayParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.parseBean.TimelineReplyDeleteParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.AppLogger;

import java.util.ArrayList;

/**
 * Keeps no per-request state of its own, so overlapping requests to one endpoint each reach the
 * handler on their own and are told apart only by the endpoint id.
 */
public class ClassTimelinePresenter implements ClassChatContract.ClassChatPresenter {

    /**
     * Read for listType, checkinId, currentChatItem, topItems, checkinBean and isAllPublishFlag,
     * and called back with each parsed result; it is public and not final, so it can be replaced
     * after construction.
     */
    public com.ralvodor.fragment.classchat.ClassChatPresenter view;
    /**
     * One callback instance shared by every request that passes it; it is an inner-class object,
     * so it reaches view through this presenter.
     */
    private TimelineResponseHandler responseHandler;

    ClassTimelinePresenter(com.ralvodor.fragment.classchat.ClassChatPresenter view) {
        this.responseHandler = new TimelineResponseHandler();
        this.view = view;
    }

    @Override
    public void requestDeleteReply(Context context, String cid, String id) {
        RequestParams rp = new RequestParams();
        // Casting context to Activity means callers must pass an Activity, or the call throws
        // ClassCastException.
        rp.setActivityShowLoading((Activity) context, true);
        AppLogger.logError("ClassModel", " requestDeleteReply  checkinid" + cid);
        rp.addParam("checkinid", cid);
        rp.addParam("replyid", id);
        // The reply comes back in onSuccess under teacher_reply_delete, where only errcode 0 leads
        // to view.onRefresh().
        HttpClient.getInstance().request(R.string.teacher_reply_delete, rp, responseHandler);
    }

    @Override
    public void requestClassTimelines(String cid, int method, int listId, int pageSize) {
        RequestParams rp = new RequestParams();
        rp.setActivityShowLoading(null, true);
        rp.addParam("checkinid", cid);
        // Numbers are sent as decimal strings through the + "" conversion, so method 1, listId 0
        // and pageSize 20 go out as "1", "0" and "20".
        rp.addParam("method", method + "");
        rp.addParam("listid", listId + "");
        rp.addParam("pagesize", pageSize + "");
        HttpClient.getInstance().request(R.string.teacher_timeline_classTimelines, rp, responseHandler);
    }

    @Override
    public void requestClassStyleTimelines(String cid, int method, int listId, int pageSize, String lastTime) {
        RequestParams rp = new RequestParams();
        rp.setActivityShowLoading(null, true);
        rp.addParam("checkinid", cid);
        rp.addParam("method", method + "");
        rp.addParam("listid", listId + "");
        rp.addParam("pagesize", pageSize + "");
        // style is taken from view.listType at call time, not from an argument, so the list type
        // on view decides which style is paged; the reply is parsed as ClassTypeParseBean.
        rp.addParam("style", view.listType + "");
        rp.addParam("lasttime", lastTime);
        HttpClient.getInstance().request(R.string.teacher_timeline_class_style, rp, responseHandler);
    }

    @Override
    public void requestKindergartenTimelines(boolean showLoading, int type, String kindergartenId,
                                             int pageSize, int page, String lastTime) {
        RequestParams rp = new RequestParams();
        // Only this kindergarten call lets the caller choose whether loading is shown; its
        // siblings always pass true.
        rp.setActivityShowLoading(null, showLoading);
        rp.addParam("kindergartenid", kindergartenId);
        // start is an item offset, not a page number: page 2 with pageSize 20 gives start 40, and
        // page 0 gives 0.
        rp.addParam("start", page * pageSize + "");
        rp.addParam("pagesize", pageSize + "");
        rp.addParam("lasttime", lastTime);
        HttpClient.getInstance().request(R.string.teacher_timeline_kindergarten_timelines, rp, responseHandler);
    }

    @Override
    public void requestKindergartenExcludes(String kindergartenId, int pageSize, int page, String lastTime) {
        RequestParams rp = new RequestParams();
        rp.setActivityShowLoading(null, true);
        rp.addParam("kindergartenid", kindergartenId);
        rp.addParam("start", page * pageSize + "");
        rp.addParam("pagesize", pageSize + "");
        // exclude is added through addParamValue as the number 4, unlike the string values added
        // with addParam.
        rp.addParamValue("exclude", 4);
        rp.addParam("lasttime", lastTime);
        // The reply is handled in onSuccess together with the other list endpoints and reaches
        // onKindergartenAllData when errcode is 0.
        HttpClient.getInstance().request(R.string.teacher_timeline_kindergarten_excludes, rp, responseHandler);
    }


    @Override
    public void requestInformationMonitor(String kindergartenId, int pageSize, int page) {
        RequestParams rp = new RequestParams();
        rp.setActivityShowLoading(null, true);
        rp.addParam("kindergartenid", kindergartenId);
        // Uses offset paging like the calls above but sends no lasttime.
        rp.addParam("start", page * pageSize + "");
        rp.addParam("pagesize", pageSize + "");
        HttpClient.getInstance().request(R.string.teacher_timeline_getInformationMonitor, rp, responseHandler);
    }

    @Override
    public void requestKindergartenStyles(String kindergartenId, int pageSize, int page, String lastTime) {
        RequestParams rp = new RequestParams();
        rp.setActivityShowLoading(null, true);
        rp.addParam("kindergartenid", kindergartenId);
        rp.addParam("start", page * pageSize + "");
        rp.addParam("pagesize", pageSize + "");
        rp.addParam("lasttime", lastTime);
        // Sends style fixed at 4 through addParamValue, rather than reading view.listType as
        // requestClassStyleTimelines does.
        rp.addParamValue("style", 4);
        HttpClient.getInstance().request(R.string.teacher_timeline_kindergarten_styles, rp, responseHandler);
    }

    @Override
    public void requestExcludedTimelines(String kindergartenId, int pageSize, int page, String lastTime) {
        // Builds the same parameters and endpoint as requestKindergartenExcludes, so both replies
        // take the same branch in onSuccess.
        RequestParams rp = new RequestParams();
        rp.setActivityShowLoading(null, true);
        rp.addParam("kindergartenid", kindergartenId);
        rp.addParam("start", page * pageSize + "");
        rp.addParam("pagesize", pageSize + "");
        rp.addParamValue("exclude", 4);
        rp.addParam("lasttime", lastTime);
        HttpClient.getInstance().request(R.string.teacher_timeline_kindergarten_excludes, rp, responseHandler);
    }

    @Override
    public void requestBanners() {
        RequestParams rp = new RequestParams();
        // Loading is off for banners; a reply with errcode 0 goes to view.onBannerLoaded.
        rp.setActivityShowLoading(null, false);
        HttpClient.getInstance().request(R.string.teacher_activityad_banners, rp, responseHandler);
    }

    @Override
    public void requestClassTimelineDay(String cid, String day) {
        RequestParams rp = new RequestParams();
        rp.setActivityShowLoading(null, true);
        rp.addParam("checkinid", cid);
        // day is passed through as given; the reply is wrapped into a TimelineListV2ParseBean
        // before it reaches the view.
        rp.addParam("day", day);
        HttpClient.getInstance().request(R.string.teacher_timeline_classTimelineDay, rp, responseHandler);
    }

    @Override
    public void requestTimelineLike(String cid, String likeId, String checkinId) {
        AppLogger.logError("TimelineLike", "11=======>checkid===timeline" + cid + "===likeid" + likeId);
        // An empty or null timeline id sends nothing, so neither a like callback nor an error
        // toast follows.
        if (!TextUtils.isEmpty(cid)) {
            RequestParams rp = new RequestParams();
            rp.setActivityShowLoading(null, false);
            rp.addParam("timelineid", cid);
            rp.addParam("like", likeId);
            rp.addParam("checkinid", checkinId);
            HttpClient.getInstance().request(R.string.teacher_timelinelike, rp, responseHandler);
        }
    }

    @Override
    public void requestCloseFeed() {
        RequestParams rp = new RequestParams(false);
        // With a null callback, the reply to this request is not read and nothing on view changes.
        HttpClient.getInstance().request(R.string.teacher_activityad_closefeed, rp, null);
    }

    @Override
    public void requestCloseBanner() {
        RequestParams rp = new RequestParams(false);
        HttpClient.getInstance().request(R.string.teacher_activityad_closebanner, rp, null);
    }

    @Override
    public void requestTvLiveSdk(String key, HttpCallback httpCallback) {
        RequestParams rp = new RequestParams();
        rp.setActivityShowLoading(null, false);
        rp.addParam("kindergartenId", key);
        // The reply goes to the caller's httpCallback instead of responseHandler, so the caller
        // must handle both success and failure.
        HttpClient.getInstance().request(R.string.api_teacher_tv_live_sdk, rp, httpCallback);
    }

    @Override
    public void requestTimelineReview(Context context, String kindergartenId, String id, int status) {
        RequestParams rp = new RequestParams();
        // context must be an Activity, as in requestDeleteReply.
        rp.setActivityShowLoading((Activity) context, true);
        rp.addParam("kindergartenid", kindergartenId);
        rp.addParam("id", id);
        rp.addParam("status", status + "");
        HttpClient.getInstance().request(R.string.teacher_timelinereview, rp, responseHandler);
    }

    @Override
    public void toggleTimelineWebSync(Context context, boolean isSynced, String kindergartenId, String timelineId) {
        String style;
        // isSynced picks the endpoint: true sends the cancel request and false the sync request,
        // and onSuccess answers these in separate branches.
        int returnRepeat = isSynced ? R.string.teacher_timeline_cancelSyncTimelineWeb : R.string.teacher_timeline_syncTimelineWeb;
        // Maps view.listType to the style sent: 1 to 5 pass through (3 gives "3"), 10 becomes "4",
        // and anything else, such as 0, 6 or -1, becomes "1".
        if (view.listType > 0 && view.listType <= 5) {
            style = String.valueOf(view.listType);
        } else if (view.listType == 10) {
            style = "4";
        } else {
            style = "1";
        }
        RequestParams rp = new RequestParams();
        rp.setActivityShowLoading((Activity) context, true);
        rp.addParam("timelineid", timelineId);
        rp.addParam("kindergartenid", kindergartenId);
        rp.addParam("style", style);
        HttpClient.getInstance().request(returnRepeat, rp, responseHandler);
    }

    @Override
    public void requestSyncTimelineWeb(Context context, boolean isSynced, String kindergartenId, String timelineId) {
        String style;
        // Builds exactly the same request as toggleTimelineWebSync, so a change to the endpoint
        // choice or the style mapping has to be made in both.
        int returnRepeat = isSynced ? R.string.teacher_timeline_cancelSyncTimelineWeb : R.string.teacher_timeline_syncTimelineWeb;
        if (view.listType > 0 && view.listType <= 5) {
            style = String.valueOf(view.listType);
        } else if (view.listType == 10) {
            style = "4";
        } else {
            style = "1";
        }
        RequestParams rp = new RequestParams();
        rp.setActivityShowLoading((Activity) context, true);
        rp.addParam("timelineid", timelineId);
        rp.addParam("kindergartenid", kindergartenId);
        rp.addParam("style", style);
        HttpClient.getInstance().request(returnRepeat, rp, responseHandler);
    }

    @Override
    public void requestTimelineFeed(boolean showLoading, String checkinId, int pageSize,
                                    int page, String lastRecordTime, String kid) {
        RequestParams rp = new RequestParams();
        rp.setActivityShowLoading(null, showLoading);
        rp.addParam("checkinid", checkinId);
        // The feed is paged by page number, not by offset: page 2 sends "2" whatever pageSize is.
        rp.addParam("page", String.valueOf(page));
        rp.addParam("pagesize", String.valueOf(pageSize));
        rp.addParam("lasttime", lastRecordTime);
        rp.addParam("kid", kid);
        HttpClient.getInstance().request(R.string.teacher_timeline_feed, rp, responseHandler);
    }

    @Override
    public void requestAdClick(String cid) {
        // An empty ad id only logs and returns, so no click request goes out.
        if (TextUtils.isEmpty(cid)) {
            AppLogger.logDebug("ad_id=" + cid);
            return;
        }
        RequestParams rp = new RequestParams(false);
        rp.addParam("ad_id", cid);
        // The click is sent without a callback, so its reply and any failure are not read.
        HttpClient.getInstance().request(R.string.teacher_activityad_click, rp, null);
    }

    @Override
    public void reportAdClick(String cid) {
        // Same guard and same endpoint as requestAdClick, so either method records the click in
        // the same way.
        if (TextUtils.isEmpty(cid)) {
            AppLogger.logDebug("ad_id=" + cid);
            return;
        }
        RequestParams rp = new RequestParams(false);
        rp.addParam("ad_id", cid);
        HttpClient.getInstance().request(R.string.teacher_activityad_click, rp, null);
    }

    @Override
    public void onDetailResult(Context context, int type, Intent intent) {
        // A null current item returns before anything else, so view.init() is not called.
        if (view.currentChatItem == null) {
            return;
        }
        // The view count goes up by one on every return from the detail screen, before the intent
        // is checked, so it rises even when intent is null.
        view.currentChatItem.viewcount++;

        if (intent != null) {
            ClassChatDetailBean detailBean = intent.getParcelableExtra("ClassChatDetailBean");
            ClassChatItemDataBean.ReplyData replyData = intent.getParcelableExtra("ReplyData");
            String replyContent = intent.getStringExtra("replyContent");
            String replyId = intent.getStringExtra("replyid");
            AppLogger.logError("replyAct", replyContent + "==" + replyId);
            if (detailBean == null) {
                // With no detail bean and no reply text there is nothing to apply, so this returns
                // and skips view.init() even though viewcount has already been raised.
                if (replyContent == null) {
                    return;
                }
                String replyStr = context.getString(R.string.chatreply_emptyimg);
                // When the reply text equals the empty-image string resource, the image marker is
                // appended, so the stored content is never just that bare resource text.
                if (replyStr.equals(replyContent)) {
                    replyContent += "[图片]";
                }
                ClassChatItemDataBean.ReplyData newData = new ClassChatItemDataBean.ReplyData();
                newData.checkinid = view.checkinId;
                // memberid falls back to "0" when no openid is stored; onReplyResult uses ""
                // instead.
                newData.memberid = PrefsHelper.getString("openid", "0");
                newData.content = replyContent;
                newData.replyid = replyId;
                newData.status = "1";

                // Here the nick comes from the intent extra, while onReplyResult works it out from
                // view.
                newData.nick = intent.getStringExtra("nick");

                // A ReplyData extra means the new reply quotes that member, so its memberid and
                // nick become the quote fields.
                if (replyData != null) {
                    newData.quotememberid = replyData.memberid;
                    newData.quotename = replyData.nick;
                }

                // The list is created lazily, so the first reply on an item with no replies can
                // still be appended.
                if (view.currentChatItem.reply_data == null) {
                    view.currentChatItem.reply_data = new ArrayList<>();
                }
                view.currentChatItem.reply_data.add(newData);
            } else {
                AppLogger.logInfo(getClass().getSimpleName(), "resultCode=" + type + ", classHomePresent.curChatItemDataBean="
                        + view.currentChatItem + ",detailBean=" + detailBean);
                // A full detail bean means the detail screen holds the server's current state, so
                // status, replies, counts and like state are taken from it instead of being
                // patched locally.
                view.currentChatItem.status = detailBean.status;
                // Server replies are copied only when the item already has a reply list; if it is
                // null it stays null, while the count and like fields below are still updated.
                if (view.currentChatItem.reply_data != null) {
                    view.currentChatItem.reply_data.clear();
                    // Each server reply is converted field by field; a non-empty vpic appends the
                    // image marker to content, and a quote supplies quoteid and quotename.
                    for (ClassDetailMessageReplyBean replyBean : detailBean.reply) {
                        ClassChatItemDataBean.ReplyData newData = new ClassChatItemDataBean.ReplyData();
                        newData.checkinid = replyBean.checkinid;
                        newData.content = replyBean.content;
                        newData.memberid = replyBean.memberid;
                        newData.mobile = replyBean.mobile;
                        newData.nick = replyBean.nick;
                        newData.replyid = replyBean.replyid;
                        newData.status = replyBean.status;

                        if (!TextUtils.isEmpty(replyBean.vpic)) {
                            newData.content = replyBean.content + "[图片]";
                        }

                        if (replyBean.quote != null) {
                            ClassDetailMessageQuoteBean quote = replyBean.quote;
                            newData.quoteid = quote.quoteid;
                            newData.quotename = quote.nick;
                        }

                        view.currentChatItem.reply_data.add(newData);
                    }
                }
                // reply_data_count is taken from the server's reply_count and is not recomputed
                // from reply_data.
                view.currentChatItem.reply_data_count = detailBean.reply_count;
                view.currentChatItem.like = detailBean.like;
                view.currentChatItem.liked = detailBean.liked;
            }
            // Keep the pinned list in step with the detail's "top" flag
            ClassChatDetailBean topDetailBean = intent.getParcelableExtra("ClassChatDetailBean");
            // A null value here means only a plain reply came back, so the pinned list is left
            // alone.
            if (topDetailBean != null) {
                int position = -1;
                // Linear search by timelineid; entries with null data or a null timelineid are
                // skipped, and the first match wins.
                for (int i = 0; i < view.topItems.size(); i++) {
                    ClassChatListBean listBean = view.topItems.get(i);
                    if (listBean.data != null && listBean.data.timelineid != null
                            && listBean.data.timelineid.equals(topDetailBean.timelineid)) {
                        position = i;
                        break;
                    }
                }
                // Found with top "0" removes the entry, and missing with top "1" inserts a minimal
                // one. Found with "1", missing with "0", or any other top value leaves the list
                // unchanged.
                if (position >= 0) {
                    if ("0".equals(topDetailBean.top)) {
                        view.topItems.remove(position);
                    }
                } else if ("1".equals(topDetailBean.top)) {
                    ClassChatListBean listBean = new ClassChatListBean();
                    listBean.data = new ClassChatItemDataBean();
                    listBean.data.timelineid = topDetailBean.timelineid;
                    listBean.data.content = topDetailBean.content;
                    listBean.data.style = topDetailBean.style;
                    // Inserting at index 0 puts the newly pinned item first; it holds only
                    // timelineid, content and style.
                    view.topItems.add(0, listBean);
                }
            }
        }
        // Runs whether or not an intent came back, once the early returns above are passed.
        view.init();
    }

    @Override
    public void onReplyResult(Context context, int type, Intent data) {
        // Unlike onDetailResult, a null intent returns at once, and this method touches neither
        // viewcount nor the pinned list.
        if (data == null) {
            return;
        }
        if (view.currentChatItem == null) {
            return;
        }
        ClassChatDetailBean detailBean = data.getParcelableExtra("ClassChatDetailBean");
        ClassChatItemDataBean.ReplyData replyData = data.getParcelableExtra("ReplyData");
        String replyString = data.getStringExtra("replyContent");
        String replyId = data.getStringExtra("replyid");
        if (detailBean == null) {
            if (replyString == null) {
                return;
            }
            String s = context.getString(R.string.chatreply_emptyimg);
            if (s.equals(replyString)) {
                replyString += "[图片]";
            }
            ClassChatItemDataBean.ReplyData newData = new ClassChatItemDataBean.ReplyData();
            newData.checkinid = view.checkinId;
            // When no openid is stored, the empty string is used here rather than "0".
            newData.memberid = PrefsHelper.getString("openid", "");
            newData.content = replyString;
            newData.replyid = replyId;
            newData.status = "1";

            try {
                // The item's own nick, mynick, is used when publishing to all or when there is no
                // check-in bean; otherwise the check-in bean's nick is used.
                if (view.isAllPublishFlag || view.checkinBean == null) {
                    newData.nick = view.currentChatItem.mynick;
                } else {
                    newData.nick = view.checkinBean.nick;
                }
            } catch (NullPointerException e) {
                if (!TextUtils.isEmpty(view.currentChatItem.mynick)) {
                    newData.nick = view.currentChatItem.mynick;
                } else {
                    newData.nick = view.checkinBean.nick;
                }
            } finally {
                // Runs on both paths, so a nick that is still empty falls back to the stored
                // userName, or to "" when none is stored.
                if (TextUtils.isEmpty(newData.nick)) {
                    newData.nick = PrefsHelper.getString("userName", "");
                }
            }


            if (replyData != null) {
                newData.quotememberid = replyData.memberid;
                newData.quotename = replyData.nick;
            }

            if (view.currentChatItem.reply_data == null) {
                view.currentChatItem.reply_data = new ArrayList<>();
            }
            view.currentChatItem.reply_data.add(newData);
        } else {
            AppLogger.logInfo(getClass().getSimpleName(), "resultCode=" + type + ",curChatItemDataBean=" +
                    view.currentChatItem + ",detailBean=" + detailBean);
            // The full detail bean replaces local state exactly as in onDetailResult, including
            // the rule that a null reply list stays null.
            view.currentChatItem.status = detailBean.status;
            if (view.currentChatItem.reply_data != null) {
                view.currentChatItem.reply_data.clear();
                for (ClassDetailMessageReplyBean replyBean : detailBean.reply) {
                    ClassChatItemDataBean.ReplyData newData = new ClassChatItemDataBean.ReplyData();
                    newData.checkinid = replyBean.checkinid;
                    AppLogger.logError("ClassModel", "reply checkinid-->" + replyBean.checkinid);
                    newData.content = replyBean.content;
                    newData.memberid = replyBean.memberid;
                    newData.mobile = replyBean.mobile;
                    newData.nick = replyBean.nick;
                    newData.replyid = replyBean.replyid;
                    newData.status = replyBean.status;

                    if (!TextUtils.isEmpty(replyBean.vpic)) {
                        newData.content = replyBean.content + "[图片]";
                    }

                    if (replyBean.quote != null) {
                        ClassDetailMessageQuoteBean quote = replyBean.quote;
                        newData.quoteid = quote.quoteid;
                        newData.quotename = quote.nick;
                    }

                    view.currentChatItem.reply_data.add(newData);
                }
            }
            view.currentChatItem.reply_data_count = detailBean.reply_count;
            view.currentChatItem.like = detailBean.like;
            view.currentChatItem.liked = detailBean.liked;
        }
        // Called on every path except the three early returns.
        view.init();
    }


    /**
     * Receives every response sent with responseHandler; what is the string resource id of the
     * endpoint that was requested, which lets one instance serve all the request methods.
     */
    public class TimelineResponseHandler extends HttpCallback2 {

        @Override
        public void onSuccess(int what, String response) {
            super.onSuccess(what, response);
            AppLogger.logError("loadFailView", "========>onSuccess" + response);
            int errCode;
            String errMsg = null;
            // The body is first parsed as BaseBean for errcode and errmsg; a body that cannot be
            // parsed gives errCode -1, so branches that test errCode take the error path.
            BaseBean basisBean = GsonUtil.fromJson(response, BaseBean.class);
            if (basisBean != null) {
                errCode = basisBean.errcode;
            } else {
                errCode = -1;
            }
            if (basisBean != null) {
                errMsg = basisBean.errmsg;
            }
            switch (what) {
                // A reply with errcode 0 goes to onLikeResponse, and any other code shows toast
                // error 1.
                case R.string.teacher_timelinelike:
                    AppLogger.logDebug("timelinelike", response);
                    TimelineLikeParseBean timelineLikeParseBean = GsonUtil.fromJson(response, TimelineLikeParseBean.class);
                    if (timelineLikeParseBean != null) {
                        if (timelineLikeParseBean.errcode == 0) {
                            view.onLikeResponse(timelineLikeParseBean);
                        } else {
                            view.showToastError(1);
                        }
                        break;
                    }
                    // A body that cannot be parsed as a like reply returns here instead of
                    // breaking, so view.resetListView() is skipped for it alone.
                    return;
                case R.string.teacher_timeline_classTimelineDay:
                    TimelineListDayParseBean timelineListBean = GsonUtil.fromJson(response, TimelineListDayParseBean.class);
                    if (timelineListBean == null) {
                        break;
                    }
                    if (timelineListBean.errcode == 0) {
                        // The day list becomes the main part of a new TimelineListV2ParseBean, so
                        // it reaches the view through the same onKindergartenAllData call as the
                        // paged lists.
                        TimelineListV2ParseBean bean = new TimelineListV2ParseBean();
                        bean.main = timelineListBean.data;
                        view.onKindergartenAllData(bean);
                    } else {
                        view.showResponseError(basisBean);
                    }
                    break;
                case R.string.teacher_timeline_classTimelines:
                case R.string.teacher_timeline_getInformationMonitor:
                case R.string.teacher_timeline_kindergartenTimelines:
                case R.string.teacher_timeline_kindergarten_styles:
                case R.string.teacher_timeline_kindergarten_timelines:
                case R.string.teacher_timeline_kindergarten_excludes:
                    AppLogger.logError("classhome", "--alltiemline--" + response);
                    // These endpoints share one view call, and the first parse's errCode decides;
                    // the body is parsed as TimelineListV2ParseBean only on success.
                    if (errCode == 0) {
                        TimelineListV2ParseBean timelineListV2ParseBean = GsonUtil.fromJson(response, TimelineListV2ParseBean.class);
                        view.onKindergartenAllData(timelineListV2ParseBean);
                    } else {
                        view.showResponseError(basisBean);
                    }
                    break;
                case R.string.teacher_timelinereview:
                    BaseBean bean = GsonUtil.fromJson(response, BaseBean.class);
                    // Success causes no call on view; only a nonzero errcode is shown, and a body
                    // that cannot be parsed shows nothing.
                    if (bean != null && bean.errcode != 0) {
                        view.showResponseError(bean);
                    }
                    break;
                case R.string.teacher_activityad_banners:
                    TeacherBannersParseBean bannersParseBean = GsonUtil.fromJson(response, TeacherBannersParseBean.class);
                    // In the banner, cancel-sync and feed branches an unparseable body reaches the
                    // error path.
                    if (bannersParseBean != null && bannersParseBean.errcode == 0) {
                        view.onBannerLoaded(bannersParseBean);
                    } else {
                        view.showResponseError(bannersParseBean);
                    }
                    break;
                case R.string.teacher_timeline_syncTimelineWeb:
                    BaseBean timelineWebParseBean = GsonUtil.fromJson(response, BaseBean.class);
                    // This branch tests errCode from the first parse rather than its own bean; a
                    // body that cannot be parsed gives -1, so the error is shown with a null bean.
                    if (errCode == 0) {
                        view.onSyncSuccess(timelineWebParseBean);
                    } else {
                        view.showResponseError(timelineWebParseBean);
                    }
                    break;
                case R.string.teacher_timeline_cancelSyncTimelineWeb:
                    BaseBean baseBean = GsonUtil.fromJson(response, BaseBean.class);
                    if (baseBean != null && baseBean.errcode == 0) {
                        view.onSyncCancelled(baseBean);
                    } else {
                        view.showResponseError(baseBean);
                    }
                    break;
                case R.string.teacher_timeline_feed:
                    AppLogger.logError("teacher_timeline_feed", "===>" + response);

                    TimelineFeedParseBean bean2 = GsonUtil.fromJson(response, TimelineFeedParseBean.class);
                    if (bean2 != null && bean2.errcode == 0) {
                        view.onTimeLineListResponse(bean2);
                    } else {
                        // The error path shows basisBean from the first parse, not bean2.
                        view.showResponseError(basisBean);
                    }
                    break;
                case R.string.teacher_timeline_class_style:
                    ClassTypeParseBean typeParseBean = GsonUtil.fromJson(response, ClassTypeParseBean.class);
                    // There is no errcode check: any body that parses is converted with getV2Bean
                    // and handed to the view, error or not.
                    if (typeParseBean != null) {
                        view.onTimelineStyleResponse(typeParseBean.getV2Bean());
                    }
                    break;
                case R.string.teacher_reply_delete:
                    TimelineReplyDeleteParseBean parseBean = GsonUtil.fromJson(response, TimelineReplyDeleteParseBean.class);
                    if (parseBean == null) {
                        break;
                    }
                    // Only errcode 0 makes the view refresh; a failed delete gets no message.
                    if (parseBean.errcode == 0) {
                        view.onRefresh();
                    }
                    break;
                default:
                    break;
            }
            // Reached after every branch except an unparseable like reply, so the list is reset
            // after each handled response, whether it succeeded or not.
            view.resetListView();
        }

        @Override
        public void onFailure(int what, Throwable e) {
            super.onFailure(what, e);
            switch (what) {
                case R.string.teacher_timelinelike:
                    view.showToastError(1);
                    break;
                default:
                    if (what == R.string.teacher_timeline_feed) {
                        AppLogger.logError("teacher_timeline_feed", "===>" + e.getMessage());
                    }
                    view.showResponseError(null);
                    AppLogger.logError("loadFailView", "========onErron" + e.getMessage());
                    break;
            }
        }
    }


}
