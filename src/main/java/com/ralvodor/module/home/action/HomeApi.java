/*
 * Builds and sends the home screen's HTTP requests: activity banners, ad close and click reports,
 * kindergarten and feed timelines, and timeline reply, like and visibility actions. Each method
 * fills a fresh RequestParams, picks its endpoint by string resource id, and passes both to the
 * shared HttpClient instance along with the caller's callback, or null when the response is not
 * handled. The class keeps no fields, so calls need no order. Guards on empty or zero ids return
 * early without sending anything.
 */
package com.ralvodor.module.home.action;

import android.text.TextUtils;

import app.prefs.PrefsHelper;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;
import com.ralvodor.timeline.bean.TimelineReplyBean;
import com.ralvodor.timeline.callback.TimelineCallbacks.TimelineRequests;
import com.ralvodor.util.AppLogger;

public class HomeApi implements TimelineRequests {

    /**
     * 获取活动浮层
     */
    public void loadActivityBanners(HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        // Passes null and false to setActivityShowLoading, so the banner fetch asks for no loading
        // display.
        params.setActivityShowLoading(null, false);
        HttpClient.getInstance().request(R.string.teacher_activityad_banners, params, httpCallback);
    }

    /**
     * 关闭浮层
     */
    public void closeBanner() {
        // A close is only reported for a logged-in user; otherwise the stored openid is logged and
        // no request is made.
        if (!LoginStateHelper.isLoggedIn()) {
            AppLogger.logError("未登录，openid=" + PrefsHelper.getString("openid", ""));
            return;
        }

        RequestParams params = new RequestParams(false);
        // The null callback means any response to the close report is ignored.
        HttpClient.getInstance().request(R.string.teacher_activityad_closebanner, params, null);
    }

    /**
     * 记录广告点击
     */
    public void clickAd(String adId) {
        // A null or empty id is only logged as a warning, so no click report goes out with a blank
        // ad_id.
        if (TextUtils.isEmpty(adId)) {
            AppLogger.logWarn("ad_id=" + adId);
            return;
        }

        RequestParams params = new RequestParams(false);
        params.addParam("ad_id", adId);
        HttpClient.getInstance().request(R.string.teacher_activityad_click, params, null);
    }

    /**
     * 园圈
     */
    public void loadKindergartenTimelines(boolean necessary, String kindergartenId, int pageSize, int reemix, String lastId,
            HttpCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.setActivityShowLoading(null, necessary);
        requestParams.addParam("kindergartenid", kindergartenId);
        // start is an item offset, the page index times the page size; for example, reemix 2 and
        // pageSize 20 give "40". Appending "" turns the int into the string that addParam takes.
        requestParams.addParam("start", reemix * pageSize + "");
        requestParams.addParam("pagesize", pageSize + "");
        // lastId is sent as lasttime next to the offset.
        requestParams.addParam("lasttime", lastId);
        HttpClient.getInstance().request(R.string.teacher_timeline_kindergarten_timelines,
                requestParams, callback);
    }

    /**
     * 获取动态
     * @param loading 是否loading
     */
    public void loadFeed(boolean loading, String loadMore, int firstItemId, int lastItemId, String iconId1, String iconId2,
            HttpCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.setActivityShowLoading(null, loading);
        requestParams.addParam("checkinid", loadMore);
        // The parameters map as follows: firstItemId is sent as page, lastItemId as pagesize,
        // loadMore as checkinid, and iconId1 and iconId2 as lasttime and kid.
        requestParams.addParam("page", String.valueOf(firstItemId));
        requestParams.addParam("pagesize", String.valueOf(lastItemId));
        requestParams.addParam("lasttime", iconId1);
        requestParams.addParam("kid", iconId2);
        HttpClient.getInstance().request(R.string.teacher_timeline_feed, requestParams, callback);
    }

    /***
     * 关闭动态广告
     */
    public void closeFeedAd() {
        RequestParams params = new RequestParams(false);
        HttpClient.getInstance().request(R.string.teacher_activityad_closefeed, params, null);
    }

    @Override
    public void requestPublishTimeline(boolean necessary, String url, String path, String content, int status, int timeType, String resLevel,
            HttpCallback callback) {

    }

    @Override
    public void requestReplySubmit(TimelineReplyBean params, HttpCallback callback) {
        // The reply is only sent when checkinid is nonzero; with zero this method never hands the
        // callback on, so the caller gets no response at all.
        if (params.checkinid != 0) {
            RequestParams requestParams = new RequestParams();
            // Numeric fields go through addParamValue as objects, while text fields use addParam.
            requestParams.addParamValue("checkinid", params.checkinid);
            requestParams.addParamValue("quoteid", params.quoteid);
            requestParams.addParam("content", params.content);
            requestParams.addParam("vpic", params.vpic);
            requestParams.addParamValue("timelineid", params.timelineid);
            requestParams.addParam("size", params.size);
            HttpClient.getInstance().request(R.string.teacher_timelinereply, requestParams, callback);
        }
    }

    @Override
    public void requestTimelineList(long replyId, int checkinid, int timelineid, HttpCallback callback) {
        // Like requestReplySubmit, a zero checkinid skips the request. Otherwise checkinid and
        // replyId are posted to the teacher_reply_delete endpoint.
        if (checkinid != 0) {
            RequestParams requestParams = new RequestParams();
            requestParams.addParamValue("checkinid", Integer.valueOf(checkinid));
            requestParams.addParamValue("replyid", Long.valueOf(replyId));
            HttpClient.getInstance().request(R.string.teacher_reply_delete, requestParams, callback);
        }
    }

    @Override
    public void requestFilteredTimelineList(long timelineid, int checkinid, int pagesize, String parent_nickname, int like, HttpCallback callback) {
        // Both timelineid and checkinid must be nonzero. The like value is sent unchanged to
        // teacher_timelinelike, with no loading display.
        if (timelineid != 0L && checkinid != 0) {
            RequestParams requestParams = new RequestParams();
            requestParams.setActivityShowLoading(null, false);
            requestParams.addParamValue("timelineid", Long.valueOf(timelineid));
            requestParams.addParamValue("like", Integer.valueOf(like));
            requestParams.addParamValue("checkinid", Integer.valueOf(checkinid));
            HttpClient.getInstance().request(R.string.teacher_timelinelike, requestParams, callback);
        }
    }

    /**
     * 设置评论可见性
     */
    public void updateReplyVisibility(boolean hide, String replyId, HttpCallback callback) {
        RequestParams param = new RequestParams();
        param.addParam("replyid", replyId);
        // The hide flag only chooses the endpoint; both endpoints get the same single replyid
        // parameter.
        int textResId = hide ? R.string.teacher_reply_hide : R.string.teacher_reply_display;
        HttpClient.getInstance().request(textResId, param, callback);
    }

    /**
     * 记录点击
     */
    public void clickAd2(String adId) {
        // Uses the same empty-id guard and click endpoint as clickAd, again with no response
        // handling.
        if (TextUtils.isEmpty(adId)) {
            AppLogger.logWarn("ad_id=" + adId);
            return;
        }

        RequestParams params = new RequestParams(false);
        params.addParam("ad_id", adId);
        HttpClient.getInstance().request(R.string.teacher_activityad_click, params, null);
    }

}
