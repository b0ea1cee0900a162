/*
 * Presenter for the post detail screen. It reads the post and plate ids from the launching intent,
 * fetches the post detail, and hands it to a DelegatingProvider that loads the post page into the
 * content view. Replies come in two parallel lists on one adapter: tab 0 is loaded in ascending
 * order and tab 1 in descending order, each through its own callback. Calls must go constructor,
 * then setupListView, then start, because loading uses the adapter and provider created there.
 * Like, share, report and delete actions reuse the ids that the intent and the reply responses
 * keep updating.
 */
package com.ralvodor.module.discovery.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ListView;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.bean.event.CommunityDurationEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.discovery.adapter.ChainedReplyAdapter;
import com.ralvodor.module.discovery.adapter.ReplyListAdapter;
import com.ralvodor.module.discovery.mvp.TopicContract;
import com.ralvodor.module.discovery.mvp.provider.DelegatingProvider;
import com.ralvodor.module.discovery.mvp.request.TopicRequest;
import com.ralvodor.parseBean.JsCommunityParseBean;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.ViewStateHelper;
import com.easemob.util.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicDetailPresenter implements TopicContract.TopicView, com.ralvodor.module.discovery.mvp.contract.TopicView {

    private static final String CDN_SERVER_KEY = "SERVER_API_COMMUNITY_CDN";
    private static final String COMMUNITY_SERVER_KEY = "SERVER_API_COMMUNITY";
    /**
     * Joins a post id and a plate id in a single "id" extra and in share payloads: "p1___pl9"
     * splits into post "p1" and plate "pl9".
     */
    private static final String ID_SEPARATOR = "___";

    private Activity activity;

    /**
     * Created in setupListView; it holds both reply tabs with their page, pending-count and
     * max-floor state.
     */
    ReplyListAdapter adapter;
    /**
     * Selects the new-community endpoints and share URL (true) or the old-post ones (false).
     */
    private boolean isNewCommunity;
    /**
     * Set only when an old-community id arrives in the "id" extra. Reply requests and the old
     * share URL then use it.
     */
    private String oldPostId;
    private String postId;
    private String plateId;
    // 是否帖子的创建人
    private boolean isAuthor;

    private TopicRequest request;
    private String openid;

    /**
     * startTime is stamped in initFromIntent and endTime in trackDuration, so the two together
     * measure time on the screen.
     */
    private CommunityDurationEvent durationEvent = new CommunityDurationEvent();
    TopicContract.TopicDetailView view;
    /**
     * Created in setupListView with this presenter, which it calls back through showLoading,
     * showContent and showNetworkError.
     */
    private DelegatingProvider provider;
    /**
     * Page to load for the post: the lazy-page URL or old detail API from initFromIntent, replaced
     * by the post's postDetail when the detail has one.
     */
    private String url;
    /**
     * Reset by each loadData so that only the first post-detail result per load triggers
     * provider.loadUrl.
     */
    private boolean webLoaded;
    private TopicDetailBean topicDetail;
    /**
     * Taken from reply responses in updatePostInfo; share does nothing until it is non-null.
     */
    private TopicReplyListParseBean.Post post;

    /**
     * The hot list is shown only when parsing succeeds and isSuccess is true. Other responses are
     * dropped silently.
     */
    private HttpCallback hotCallback = new HttpCallback2() {

        @Override
        public void onSuccess(int code, String txt) {
            TopicReplyListParseBean bean = (TopicReplyListParseBean) GsonUtil.fromJson2(txt, TopicReplyListParseBean.class);
            if (bean != null && bean.isSuccess()) {
                ArrayList<TopicReplyListParseBean.Reply> hotList = bean.replies;
                view.showHotList(hotList);
            }
        }
    };


    /**
     * Receives ascending-order reply pages and feeds them to tab 0. It is also used as the delete
     * callback while the primary tab is current.
     */
    private ReplyCallback primaryReplyCallback = new ReplyCallback() {
        @Override
        public void onRepliesLoaded(String json) {
            handleReplyResponse(json, 0);
        }
    };

    /**
     * Receives descending-order reply pages and feeds them to tab 1.
     */
    private ReplyCallback secondaryReplyCallback = new ReplyCallback() {
        @Override
        public void onRepliesLoaded(String json) {
            handleReplyResponse(json, 1);
        }
    };


    public TopicDetailPresenter(Activity activity, TopicContract.TopicDetailView mView) {
        this.activity = activity;
        this.view = mView;
        this.request = new TopicRequest();
    }

    /**
     * Must run before start: it creates the adapter and provider that the loading path and most
     * actions read. Here the adapter starts with null data.
     */
    public void setupListView(ListView lv, ViewGroup contentView) {
        ChainedReplyAdapter adapter = new ChainedReplyAdapter(activity, null);
        lv.setAdapter(adapter);
        this.adapter = adapter;
        this.provider = new DelegatingProvider(contentView, this);
    }


    @Override
    public void start() {
        // Parses the intent first because loadData's requests need the postId and plateId it sets.
        initFromIntent();
        loadData();
    }

    /**
     * Shows the loading view, reads ids from the intent into fields, and builds the page URL into
     * url. If neither a post id nor a two-part id is present, url is left null.
     */
    private void initFromIntent() {
        durationEvent.startTime = TrackCrypto.currentTimeSeconds();
        EventTracker.getInstance().homepageShareEnabled = 1;
        EventTracker.getInstance().homepageMoreEnabled = 1;
        view.setLoadingVisible(true);
        Intent intent = activity.getIntent();
        String postSource = intent.getStringExtra("COMMUNITY_POST_SOURCE");
        StringBuilder builder = new StringBuilder();
        // Base of the new-community page URL. appendPlateId later appends the post id and plate id
        // to it.
        builder.append(ConfigUtil.getMetaString(activity, CDN_SERVER_KEY))
                .append("index_lazy.html?")
                .append("v=1472126540564")
                .append("&openid=")
                .append(PrefsHelper.getString("openid", ""))
                .append("&from=")
                .append(postSource)
                .append("&post_id=")
                .append(getShareSuffix());
        isNewCommunity = true;
        openid = PrefsHelper.getString("openid", "");
        String id = intent.getStringExtra("id");
        //新社区
        Boolean isNewCommunity = intent.getBooleanExtra("COMMUNITY_IS_NEW", false);
        postId = intent.getStringExtra("post_id");
        plateId = intent.getStringExtra("plate_id");
        String mPostDetailUrl = null;
        // The "id" extra is used only when no "post_id" extra was given. The local
        // COMMUNITY_IS_NEW flag, not the field, chooses how it is read.
        if (TextUtils.isEmpty(postId)) {
            if (isNewCommunity) {
                // A new-community id must have the post___plate form. With fewer than two parts
                // the method returns before url is set.
                String[] split = id.split(ID_SEPARATOR);
                if (split.length <= 1) {
                    return;
                }
                plateId = split[1];
                postId = split[0];

            } else {
                // An old-community id is used as is, and the detail URL comes from the old-post
                // API with it as post_old_id.
                oldPostId = id;
                this.isNewCommunity = false;
                HashMap<String, String> mpa = new HashMap<>();
                mpa.put("post_old_id", oldPostId);
                mPostDetailUrl = HttpClient.getInstance().buildUrl(R.string.api_teacher_post_old_detail, mpa);
            }
        }
        // When no old id was set, a known postId gives the page URL. With no postId at all, the
        // post is shown as deleted.
        if (TextUtils.isEmpty(oldPostId)) {
            if (!TextUtils.isEmpty(postId)) {
                mPostDetailUrl = appendPlateId(builder);
            } else {
                view.showPostDelete();
            }

        }
        url = mPostDetailUrl;
        AppLogger.logError("社区详情--url == " + mPostDetailUrl);
    }


    /**
     * Both paths can reach onPostDetailLoaded. Clearing webLoaded first lets the earlier of them
     * load the page once.
     */
    private void loadData() {
        webLoaded = false;
        requestHotList();
        requestPostDetailData();
    }

    /**
     * Despite its name, it sends no request. When the intent says source 2 and carries detail
     * JSON, that JSON is used at once as the page to load, before the network detail returns.
     */
    private void requestHotList() {
        //判断是否是标题栏和帖子内容 source
        int sourcen = activity.getIntent().getIntExtra(TopicContract.TOPIC_SOURCE_EXTRA, -1);
        String json = activity.getIntent().getStringExtra(TopicContract.TOPIC_POSTDETAIL_EXTRA);
        if (sourcen != -1 && json != null && isSourceTwo(sourcen)) {
            AppLogger.logError("标题栏和帖子内容并发请求");
            onPostDetailLoaded(false, null, null, json);

        }
    }

    /**
     * Source 2 with JSON in the intent switches to the V1 detail endpoint. Any other case uses the
     * regular one, and both report to a new PostDetailCallback.
     */
    private void requestPostDetailData() {
        //判断是否是标题栏和帖子内容 source
        int source = activity.getIntent().getIntExtra(TopicContract.TOPIC_SOURCE_EXTRA, -1);
        String json = activity.getIntent().getStringExtra(TopicContract.TOPIC_POSTDETAIL_EXTRA);
        if (isSourceTwo(source) && json != null) {
            request.requestPostDetailV1(false, postId, plateId, new PostDetailCallback());
        } else {
            request.requestPostDetail(false, postId, plateId, new PostDetailCallback());
        }
    }

    /**
     * Stores the detail and lets the provider pick its delegate for a whole-HTML post or not.
     * Topic data is passed on only when both the bean and its raw JSON exist, which the
     * intent-JSON path never supplies.
     */
    private void onPostDetailLoaded(boolean isHtmlWholePost, TopicDetailBean topicDetail, String json, String postDetail) {
        this.topicDetail = topicDetail;
        provider.ensureDelegate(isHtmlWholePost);
        if (topicDetail != null && json != null) {
            if (activity.getIntent().getBooleanExtra("COMMUNITY_PLATE", false)) {
                provider.setPlateId(plateId);
            }
            provider.setTopicData(topicDetail, json);
        }
        // Only the first call after loadData loads a URL. A later network result still updates the
        // topic data but does not reload the page.
        if (!webLoaded) {
            webLoaded = true;
            // A non-empty postDetail replaces url. The second loadUrl argument is then false, and
            // it is true when the built url is used.
            if (!TextUtils.isEmpty(postDetail)) url = postDetail;
            provider.loadUrl(url, TextUtils.isEmpty(postDetail));
            AppLogger.logError("开始加载网页帖子");
        }
    }


    /**
     * Requests the hot list and the next page of both tabs. Paging reads the current tab's page
     * and maxFloor: at page 2, page 3 is requested, ascending into tab 0 and descending into tab
     * 1.
     */
    private void refreshReplies() {
        int page = adapter.currentData().currentPage + 1;
        long lastTime = adapter.currentData().maxFloor;
        requestHotReplyList();
        requestRepliesPage(false, page, lastTime, true);
        requestRepliesPage(false, page, lastTime, false);
    }

    /**
     * Loads only the current tab: the ascend flag follows isPrimaryTab, so TopicRequest routes the
     * response to the matching callback.
     */
    public void loadNextPage(boolean loadCache) {
        requestRepliesPage(loadCache, adapter.currentData().currentPage + 1, adapter.currentData().maxFloor, adapter.isPrimaryTab());
    }

    private void requestRepliesPage(boolean loadCache, int page, long lastTime, boolean ascend) {
        request.requestReplies(false, postId, oldPostId, page, ascend, lastTime, isNewCommunity, primaryReplyCallback, secondaryReplyCallback);
    }

    private void requestHotReplyList() {
        request.requestHotReplies(false, postId, hotCallback);
    }

    /**
     * Completes the URL from initFromIntent with post_id and plate_id. Without a plate id, the
     * plate id is taken from the last eight characters of the post id.
     */
    private String appendPlateId(StringBuilder builder) {
        builder.append(postId).append("&plate_id=");
        // Example: postId "abcdefgh12345678" gives plateId "12345678". The post id must have at
        // least eight characters here.
        plateId = TextUtils.isEmpty(plateId) ? postId.substring(postId.length() - 8) : plateId;
        builder.append(plateId);
        return builder.toString();
    }


    /**
     * Both page count and pending count are set before the empty check, so even an empty page
     * updates the tab's totals.
     */
    private void showReplies(TopicReplyListParseBean bean, int tabIndex) {
        adapter.setPageCount(bean.total_page, tabIndex);
        adapter.setPendingCount(bean.total_count, tabIndex);

        // An empty page ends pulling. The no-reply state shows only if no tab item is in the
        // adapter at all.
        if (ListUtil.isEmpty(bean.replies)) {
            view.setPullLoadEnable(false);
            if (adapter.getCount() == 0) {
                view.setHasReply(false);
            }

        } else {
            adapter.addTabData(tabIndex, bean.replies);
            adapter.incrementPage(tabIndex);
            if (tabIndex == 1) {
                // Only the descending tab moves maxFloor, taking the creation time of its first
                // reply, which later requests send as lasttime.
                adapter.updateMaxFloor(bean.replies.get(0).createdatetime);
            }
            view.updateCommentCount(bean.total_count);

            // 20 matches the page size in TopicRequest. A short page, say 13 replies, or a count
            // that has reached the pending total shows the end marker.
            view.showNoResultView(bean.replies.size() < 20 || adapter.getCount() >= adapter.currentData().pendingCount);
            view.setHasReply(adapter.getCount() > 0);
        }
    }

    // =======================================================
    //                        More Actions
    // =======================================================
    public void share() {

        // Needs post from a reply response. Title and content start as the post title and are then
        // refined from the provider's detail and from the page's JavaScript share data.
        if (post != null) {
            String shareUrl = "";
            String share_thumb = "";
            String shareTitle = post.title;
            String shareContent = post.title;

            TopicDetailBean topicDetailBean = provider.getTopicDetail();
            if (topicDetailBean != null && topicDetailBean.post != null && topicDetailBean.post.content != null) {
                String content = topicDetailBean.post.content;

                // The length test runs before newlines are stripped. A 30-character body is cut to
                // its first 18 characters plus "...".
                if (content.length() > 18) {
                    content = content.replace("\n", "").trim();
                    shareContent = content.substring(0, Math.min(content.length(), 18)) + "...";
                }
            }

            if (topicDetailBean != null && topicDetailBean.post != null && !ClickUtil.isEmpty(topicDetailBean.post.thumbnail)) {
                share_thumb = topicDetailBean.post.thumbnail;
            }


            // Share data from the page's JavaScript takes priority: its URL, title and content are
            // used, with the post title as fallback. Its first picture is used only when the
            // detail gave no thumbnail.
            if (adapter != null && provider.getWebView() != null) {
                JsCommunityParseBean share = provider.getWebView().getShareDataFromJs();
                if (share != null) {
                    if (TextUtils.isEmpty(share_thumb) && share.pics != null && !share.pics.isEmpty()) {
                        share_thumb = share.pics.get(0);
                    }
                    shareUrl = share.share_url;
                    if (!TextUtils.isEmpty(shareUrl)) shareUrl = shareUrl + getShareSuffix();
                    shareTitle = TextUtils.isEmpty(share.share_title) ? post.title : share.share_title;
                    shareContent = TextUtils.isEmpty(share.share_content) ? post.title : share.share_content;
                }
            }

            // The new community falls back to a sharein.html URL built from postId and plateId
            // when the page gave none. The post___plate id goes first in the extra array.
            if (isNewCommunity) {
                if (TextUtils.isEmpty(shareUrl)) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(ConfigUtil.getMetaString(activity, CDN_SERVER_KEY))
                            .append("sharein.html?")
                            .append("v=1472126540564")
                            .append("&post_id=")
                            .append(postId)
                            .append("&plate_id=")
                            .append(plateId)
                            .append(getShareSuffix());
                    shareUrl = builder.toString();
                }
                ShareUtil.shareContentWithType(activity, 3, shareContent, share_thumb, post.video_thum, "", 7, -1, true, shareTitle, new String[]{postId + ID_SEPARATOR + plateId, shareUrl, "COMMUNITY_SHARE_NEWCOMMUNITY"});

            } else {
                // Old posts always build their share URL from the community server, the share_post
                // resource, plateId and oldPostId, and ignore any page-supplied URL.
                StringBuilder builder = new StringBuilder();
                builder.append(ConfigUtil.getMetaString(activity, COMMUNITY_SERVER_KEY))
                        .append(activity.getString(R.string.share_post))
                        .append(plateId)
                        .append("/")
                        .append(oldPostId)
                        .append("?v=1472126540564")
                        .append(getShareSuffix());

                ShareUtil.shareContentWithType(activity, 3, shareContent, share_thumb, post.video_thum, "", 7, -1, true, shareTitle, new String[]{oldPostId, builder.toString(), "COMMUNITY_SHARE_OLD_NEWCOMMUNITY"});

            }

        }
    }


    private String getShareSuffix() {
        return "";
    }


    // =======================================================
    //                    Error Handling
    // =======================================================


    private boolean handleErrorCode(BasisBean topicDetail) {

        // Returns true only when errcode is none of 10001–10003, meaning the caller should go on
        // and render the response. For those three codes it shows a state instead.
        boolean result = false;
        if (topicDetail.errcode == 10001) {
            // 没有更多回复
            showEmptyState();
        } else if (topicDetail.errcode == 10002) {
            //帖子被删除
            view.showPostDelete();

        } else if (topicDetail.errcode == 10003) {
            // 帖子不存在
            view.showPostNoExit();
        } else {
            result = true;
        }

        return result;
    }


    /**
     * With no replies loaded the screen shows "no replies". Otherwise pulling stops and the end
     * marker appears.
     */
    private void showEmptyState() {
        if (adapter.getCount() == 0) {
            view.setHasReply(false);
        } else {
            view.setPullLoadEnable(false);
            // 显示已经到底
            view.showNoResultView(true);
        }
    }


    /**
     * Switches the adapter's current tab from the tapped position. The result is whatever
     * setCurrentTab reports.
     */
    public boolean isReplyPosition(int itemPosition) {
        return adapter.setCurrentTab(itemPosition);
    }

    /**
     * Pulling stays on only while both pages and items remain. Example: page 2 of 3 and 40 of 55
     * replies enables it, while page 3 of 3 disables it and shows the end marker.
     */
    public void updateLoadState() {

        boolean isShow = adapter.currentData().currentPage < adapter.currentData().totalPages
                && adapter.getCount() < adapter.currentData().pendingCount;

        view.setPullLoadEnable(isShow);
        view.showNoResultView(!isShow);
    }

    /**
     * Returns false before setupListView has run. Otherwise the provider posts the comment.
     */
    public boolean submitComment(String reply) {
        if (adapter == null || provider == null) {
            return false;
        }
        provider.postComment(reply);
        return true;
    }

    /**
     * Clears provider and adapter state before loadData, so paging restarts and webLoaded lets the
     * page load again.
     */
    private void reload() {
        view.setLoadingVisible(true);
        if (provider != null) {
            provider.reset();
        }
        if (adapter != null) {
            adapter.reset();
        }
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Ends the list's load indicator first, then requests the next pages of both tabs and the
        // hot list.
        view.loadComplete();
        refreshReplies();
    }

    @Override
    public void onLoadFailed() {
        // Retry from this fail view runs reload through primaryReplyCallback.onRetry.
        view.showFailView(adapter, adapter.currentData().currentPage > 0, primaryReplyCallback);
    }

    @Override
    public void hideTitle() {
        view.hideTitleBar();
    }

    @Override
    public void showLoading() {
        view.setLoadingVisible(true);
    }

    /** The provider shows the post body: the screen is ready and the replies load (onLoadMore). */
    @Override
    public void showContent() {
        onLoadMore();
    }

    @Override
    public void showNetworkError() {
        onLoadFailed();
    }

    @Override
    public void likeReply(final int position, final TopicReplyListParseBean.Reply res) {
        // Without network only a toast appears and no request is sent.
        if (!NetUtils.hasNetwork(activity)) {
            ToastUtils.showToastRes(activity, R.string.topic_error_network);
        } else {
            request.likeReply(postId, plateId, res.replyid, new HttpCallback2() {

                @Override
                public void onSuccess(int code, String txt) {
                    BaseBean bean = (BaseBean) GsonUtil.fromJson2(txt, BaseBean.class);
                    // The local count rises only when the server accepts and the reply was not
                    // already liked. markLikedInAll then flags that reply id in every tab.
                    if (bean.isSuccess() && res.isLike != 1) {
                        view.addCommentLikeCount();
                        adapter.notifyDataSetChanged();
                        adapter.markLikedInAll(res.replyid);
                    }
                }

            });
        }
    }

    @Override
    public void likePost() {
        if (!NetUtils.hasNetwork(activity)) {
            ToastUtils.showToastRes(activity, R.string.topic_error_network);
        } else {
            request.likePost(postId, plateId, new HttpCallback2() {

                @Override
                public void onSuccess(int code, String txt) {
                    BaseBean bean = (BaseBean) GsonUtil.fromJson2(txt, BaseBean.class);
                    if (bean.isSuccess()) {
                        view.addLike();
                    }
                }

            });
        }
    }

    @Override
    public void onDestroy() {
        // Calls provider, so setupListView must have run.
        provider.destroy();
    }

    @Override
    public ReplyListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public boolean canDelete() {
        return topicDetail != null && topicDetail.post != null && topicDetail.post.canDelete();
    }

    /**
     * Adds the new reply locally and increments the pending total, keeping the shown comment count
     * equal to pendingCount without a reload.
     */
    public void addReply(TopicReplyListParseBean.Reply reply) {
        adapter.addReply(reply);
        adapter.incrementPending();
        view.setHasReply(true);
        view.updateCommentCount(adapter.currentData().pendingCount);
    }

    /**
     * Closes the duration event opened in initFromIntent and sends it. The post id falls back to
     * oldPostId for old-community posts.
     */
    public void trackDuration() {
        durationEvent.key = activity.getString(R.string.event_me_community_post_detail);
        // An existing non-empty map is reused and its keys are overwritten. Otherwise a new one is
        // made.
        if (this.durationEvent.map == null || this.durationEvent.map.isEmpty()) {
            this.durationEvent.map = new HashMap<>(2);
        }
        durationEvent.map.put("post_id", TextUtils.isEmpty(postId) ? oldPostId : postId);
        durationEvent.map.put("plate_id", plateId);
        String source = activity.getIntent().getStringExtra("COMMUNITY_POST_SOURCE");
        if (!TextUtils.isEmpty(source)) {
            durationEvent.map.put("post_source", source);
        }
        durationEvent.endTime = TrackCrypto.currentTimeSeconds();
        EventTracker.getInstance().trackCommunityDuration(activity, 1, durationEvent);
    }

    /** Tells the page it is covered ("cover") or in the background ("backstage"); false before the page exists. */
    public boolean changeScreenState(String state) {
        if (provider == null) {
            return false;
        }
        provider.setBeCovered(state);
        return true;
    }

    public void onConfigChanged() {
        if (provider != null) {
            provider.adjustHeight();
        }
    }

    /**
     * reasonIndex must be a valid index into reportReplyReason. The request passes no callback, so
     * its result is not handled.
     */
    public void reportReply(String[] reportReplyReason, String replyId, int reasonIndex) {
        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        params.addParam("postId", postId);
        params.addParam("plateId", plateId);
        params.addParam("replyId", replyId);
        params.addParam("reason", reportReplyReason[reasonIndex]);
        HttpClient.getInstance().request(R.string.api_teacher_report, params, null);
    }

    /**
     * Does nothing before setupListView. Otherwise it clears the web content and reloads it.
     */
    public void refreshWeb() {
        if (provider != null) {
            provider.clearWeb();
            provider.reloadWeb();
        }
    }

    /**
     * Its response comes back through a ReplyCallback, whose code switch sends it to
     * onDeletePostResult.
     */
    public void deletePost() {
        RequestParams params = new RequestParams();
        params.addParam("post_id", postId);
        HttpClient.getInstance().request(R.string.api_teacher_post_delete, params, getDeleteCallback());
    }

    /**
     * Keeps the reply so onDeleteReplyResult can remove that same object. The server id sent is
     * reply.replyid.
     */
    public void deleteReply(TopicReplyListParseBean.Reply reply, String replyId) {
        this.reply = reply;
        RequestParams params = new RequestParams();
        params.addParam("post_id", postId);
        params.addParam("replyid", reply.replyid);
        HttpClient.getInstance().request(R.string.api_teacher_reply_delete, params, getDeleteCallback());
    }

    private TopicReplyListParseBean.Reply reply;

    public boolean isAuthor() {
        return this.isAuthor;
    }

    public boolean isCurrentUser(String tag) {
        return TextUtils.equals(openid, tag);
    }

    public String getPostId() {
        return postId;
    }

    public String getPlateId() {
        return plateId;
    }

    /**
     * Uses the callback of the current tab. Both ReplyCallback instances dispatch delete codes to
     * the same handlers.
     */
    private ReplyCallback getDeleteCallback() {
        return adapter.isPrimaryTab() ? primaryReplyCallback : secondaryReplyCallback;
    }

    /**
     * On errcode 0 it returns result code 1012 and closes the screen. Errcode 3046 calls
     * delDeadline, and other codes are ignored.
     */
    private void onDeletePostResult(String json) {
        BaseBean bean = GsonUtil.fromJson(json, BaseBean.class);
        if (bean != null) {
            if (bean.errcode == 0) {
                Intent intent = new Intent();
                activity.setResult(1012, intent);
                activity.finish();
                ToastUtils.showToastRes(activity, R.string.chatdetail_tip3);
            } else if (bean.errcode == 3046) {
                view.delDeadline();
            }
        }
    }

    /**
     * On success the stored reply is removed and the pending total decremented, so the shown
     * comment count stays equal to pendingCount.
     */
    private void onDeleteReplyResult(String json) {
        BaseBean replyDeleteBean = GsonUtil.fromJson(json, BaseBean.class);
        AppLogger.logInfo("replyDeleteBean == " + replyDeleteBean);
        if (replyDeleteBean != null) {
            if (replyDeleteBean.errcode == 0) {
                ToastUtils.showCenterToast(activity, activity.getString(com.ralvodor.wallet.R.string.delete_success));
                adapter.removeReply(reply);
                adapter.decrementPending();
                if (adapter.getCount() == 0) {
                    view.setHasReply(false);
                }
                view.updateCommentCount(adapter.currentData().pendingCount);
            }
        }
    }

    private boolean isSourceOne(int sourcen) {
        return sourcen == 1;
    }

    /**
     * 帖子内容+标题栏以JSON的格式一块返回
     */

    private boolean isSourceTwo(int sourcen) {
        return sourcen == 2;
    }

    /**
     * Handles the detail request of both endpoints. Failure shows a fail view whose retry runs a
     * full reload.
     */
    private class PostDetailCallback extends HttpCallback2 implements ViewStateHelper.LoadFailCallback {

        @Override
        public void onSuccess(int code, String json) {
            // A body that is empty, "{}", or holds only the isFromCache flag is treated as a post
            // that does not exist.
            if (TextUtils.isEmpty(json) || "{}".equals(json) || "{\"isFromCache\":false}".equals(json) || "{\"isFromCache\":true}".equals(json)) {
                view.showPostNoExit();
            } else {
                TopicDetailBean topicDetailBean = (TopicDetailBean) GsonUtil.fromJson2(json, TopicDetailBean.class);
                // Deleted and missing posts stop here, after handleErrorCode has already shown
                // their state.
                boolean isContented = handleErrorCode(topicDetailBean);
                if (isContented) {
                    view.showTtitleBar(topicDetailBean);
                    view.showPostLike(topicDetailBean);
                    view.updateCommentLikeCount(topicDetailBean.post.replyLikeCount);
                    // post.source 1 marks a whole-HTML post. postDetail, when present, becomes the
                    // URL to load.
                    onPostDetailLoaded(isSourceOne(topicDetailBean.post.source), topicDetailBean, json, topicDetailBean.post.postDetail);
                }
            }
        }

        @Override
        public void onFailure(int code, Throwable error) {
            view.showFailView(adapter, adapter.currentData().currentPage > 0, this);
        }

        @Override
        public void onRetry() {
            reload();
        }
    }

    /**
     * The same callback serves reply-list, post-delete and reply-delete requests and tells them
     * apart by the request code that HttpClient passes back. Subclasses choose only the tab for
     * reply lists.
     */
    abstract class ReplyCallback extends HttpCallback2 implements ViewStateHelper.LoadFailCallback {

        @Override
        public void onSuccess(int code, String json) {
            // Codes not listed here are ignored.
            switch (code) {
                case R.string.api_teacher_post_replies:
                case R.string.api_teacher_post_old_replies:
                    onRepliesLoaded(json);
                    break;
                case R.string.api_teacher_post_delete:
                    onDeletePostResult(json);
                    break;
                case R.string.api_teacher_reply_delete:
                    onDeleteReplyResult(json);
                    break;
            }
        }

        public abstract void onRepliesLoaded(String json);

        @Override
        public void onFailure(int code, Throwable error) {
            // Only reply-list failures show a fail view. Failed deletes show nothing.
            switch (code) {
                case R.string.api_teacher_post_replies:
                case R.string.api_teacher_post_old_replies:
                    view.showFailView(adapter, adapter.currentData().currentPage > 0, this);
                    break;
            }
        }


        @Override
        public void onRetry() {
            reload();
        }

    }

    /**
     * An error code skips rendering, but the post info is still updated from the response.
     */
    private void handleReplyResponse(String json, int type) {
        TopicReplyListParseBean bean = GsonUtil.fromJson(json, TopicReplyListParseBean.class);
        if (bean != null) {
            if (handleErrorCode(bean)) {
                showReplies(bean, type);
            }
            updatePostInfo(bean);
            AppLogger.logWarn(json);
        }
    }

    /**
     * A response without a post leaves every id unchanged, while post itself is set to null.
     */
    private void updatePostInfo(TopicReplyListParseBean bean) {
        this.post = bean.post;
        if (post != null) {
            // The author flag compares the stored openid with the post's memberid, and the
            // server's post_id replaces the one from the intent.
            this.isAuthor = openid.equals(post.memberid);
            this.postId = post.post_id;
            if (TextUtils.isEmpty(plateId) && !TextUtils.isEmpty(postId)) {
                // Same rule as appendPlateId: a missing plate id is the last eight characters of
                // the post id.
                plateId = postId.substring(postId.length() - 8);
            }
        }
    }

}
