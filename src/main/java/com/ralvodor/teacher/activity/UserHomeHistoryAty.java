/*
 * Shows a user's posts and, when the isMyself extra is true, their replies as well, as
 * pull-to-refresh lists in a ViewPager. processBiz reads the intent extras and defers setupPages,
 * which builds one page per tab (one or two) and wires refresh and load-more listeners. Those
 * listeners, tab switches and the first load all go through requestList. Both endpoints share one
 * HistoryResponseHandler, which files a success under the list named by the request code, merges
 * it in handleListResult and then stops both lists' refresh indicators. postPage and replyPage are
 * the only paging state and are set before each requestList call that uses them.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.TopicListAdapter;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ViewStateHelper;
import com.ralvodor.view.DurationScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class UserHomeHistoryAty extends FrameBaseActivity {

    /**
     * Duration handed to the DurationScroller installed on the pager, so tab taps animate page
     * changes at this length instead of the stock one.
     */
    private final static int SCROLL_DURATION = 400;
    private String userName;
    private String targetId;
    /**
     * Set by every requestList call, and set again from each response's request code before
     * handleListResult reads it, so a response is filed under the list it was requested for.
     */
    private int listType;
    /**
     * Sent as pageSize on every request and compared against each response's size: a page shorter
     * than this ends load-more for that list.
     */
    private int pageSize = 20;
    /**
     * Taken from the isMyself extra; true gives two pages (posts and replies) with tab strip and
     * back bar, false gives the posts page only under a title bar.
     */
    private boolean isSelf = false;
    private HttpCallback responseHandler = new HistoryResponseHandler();
    /**
     * Number of pages setupPages inflates into pageViews: 2 when isSelf, otherwise 1.
     */
    private int tabCount = 1;
    private View naviLeftButton;
    private View titleBar;
    private View backBar;
    private View dividerLine;
    private String backText;
    private ViewPager pager;
    private DurationScroller pageScroller;
    private RefreshListView postList;
    private TopicListAdapter postAdapter;
    private View postEmptyView;
    private ArrayList<Object> postItems = new ArrayList();
    /**
     * 1-based page of the posts list; reset to 1 on pull-to-refresh and incremented on load more,
     * and page 1 makes handleListResult replace the list rather than append to it.
     */
    private int postPage = 1;
    private ImageView loadingView;
    private TextView titleText;
    private RefreshListView replyList;
    private TopicListAdapter replyAdapter;
    private View replyEmptyView;
    private ArrayList<Object> replyItems = new ArrayList();
    /**
     * Same paging rule as postPage, applied to the replies list.
     */
    private int replyPage = 1;
    private TextView replyTab;
    private TextView publishTab;
    /**
     * Pages built once by setupPages and handed out by position through HistoryPagerAdapter.
     */
    private ArrayList<View> pageViews = new ArrayList();
    private ImageView replyLoadingView;
    private TextView postEmptyText;
    private TextView replyEmptyText;

    /**
     * The three ids map to back, the publish tab (page 0) and the reply tab (page 1); tab taps
     * animate through the replaced scroller.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                this.finish();
                break;
            case R.id.text_publish:
                this.pager.setCurrentItem(0, true);
                break;
            case R.id.text_reply:
                this.pager.setCurrentItem(1, true);
        }

    }

    protected void loadLayout() {
        this.setContentView(R.layout.activity_userhome_history);
    }

    protected void findViewById() {
        this.publishTab = (TextView) this.findViewById(R.id.text_publish);
        this.replyTab = (TextView) this.findViewById(R.id.text_reply);
        this.titleBar = this.findViewById(R.id.v_title);
        this.backBar = this.findViewById(R.id.ly_btn_back);
        this.pager = (ViewPager) this.findViewById(R.id.viewpager);

        // ViewPager keeps its scroller in a private field, so reflection swaps in a
        // DurationScroller to control animation length; if the field is missing or inaccessible
        // the exception is only printed and the pager keeps its stock scroller.
        try {
            Field ex = ViewPager.class.getDeclaredField("mScroller");
            ex.setAccessible(true);
            this.pageScroller = new DurationScroller(this.pager.getContext(), new AccelerateInterpolator());
            ex.set(this.pager, this.pageScroller);
            this.pageScroller.setDuration(SCROLL_DURATION);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.dividerLine = this.findViewById(R.id.view_line);
        this.loadingView = (ImageView)this.findViewById(R.id.iv_loading);
    }

    protected void setListener() {
        this.publishTab.setOnClickListener(this);
        this.replyTab.setOnClickListener(this);
    }

    protected void processBiz() {
        Intent intent = this.getIntent();
        this.userName = intent.getStringExtra("username");
        this.targetId = intent.getStringExtra("targetid");
        this.isSelf = intent.getBooleanExtra("isMyself", false);
        this.backText = intent.getStringExtra("backString");
        // Falls back to the string resource when the caller passed no label for the back button.
        if(TextUtils.isEmpty(this.backText)) {
            this.backText = this.getString(R.string.back);
        }

        // Deferred through the view's message queue, so the pages are built and the first posts
        // request goes out after processBiz has returned; postPage is still 1 here, so the first
        // result replaces the list.
        this.publishTab.post(new Runnable() {
            public void run() {
                UserHomeHistoryAty.this.setupPages();
                UserHomeHistoryAty.this.requestList(UserHomeHistoryAty.this.targetId, UserHomeHistoryAty.this.postPage, 1);
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1012 carries a topic under COMMUNITY_TOPIC; the matching entry, compared by
        // post_id, is removed from the posts list only, and the adapter is refreshed even if
        // nothing matched.
        if(resultCode == 1012 && null != data) {
            TopicListParseBean.NewTopic topic = (TopicListParseBean.NewTopic)data.getParcelableExtra("COMMUNITY_TOPIC");
            if(null != topic && this.postItems != null) {
                int index = -1;
                int len = this.postItems.size();

                // Every item is cast to NewTopic, so postItems must hold only that type; the loop
                // stops at the first match, so a duplicate post_id further down stays in the list.
                for(int i = 0; i < len; ++i) {
                    if(((TopicListParseBean.NewTopic)this.postItems.get(i)).post_id.equals(topic.post_id)) {
                        index = i;
                        break;
                    }
                }

                if(index >= 0) {
                    this.postItems.remove(index);
                }
            }

            this.postAdapter.notifyDataSetChanged();
        }

    }

    public void refresh(Object... param) {
    }

    private void setupPages() {
        TextView backText;
        // Own history: title bar hidden, back bar and divider shown, tab strip left visible.
        if(this.isSelf) {
            this.tabCount = 2;
            this.titleBar.setVisibility(View.GONE);
            this.backBar.setVisibility(View.VISIBLE);
            this.naviLeftButton = this.backBar.findViewById(R.id.navi_bar_leftbtn);
            this.naviLeftButton.setVisibility(View.VISIBLE);
            backText = (TextView)this.naviLeftButton.findViewById(R.id.text_back);
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            this.tabCount = 1;
            this.backBar.setVisibility(View.GONE);
            this.titleBar.setVisibility(View.VISIBLE);
            this.naviLeftButton = this.titleBar.findViewById(R.id.navi_bar_leftbtn);
            this.titleText = (TextView)this.titleBar.findViewById(R.id.title_bar_center_text);
            this.titleText.setText(R.string.userhome_fatie);
            this.naviLeftButton.setVisibility(View.VISIBLE);
            this.titleText.setVisibility(View.VISIBLE);
            ((View)this.publishTab.getParent()).setVisibility(View.GONE);
            backText = (TextView)this.naviLeftButton.findViewById(R.id.text_back);
            dividerLine.setVisibility(View.GONE);
        }

        // The chosen bar's back label shows backText, and its left button routes to onClick, which
        // finishes the activity.
        backText.setText(this.backText);
        this.naviLeftButton.setOnClickListener(this);

        for(int i = 0; i < this.tabCount; ++i) {
            View page = this.getLayoutInflater().inflate(R.layout.activity_userhome_history_item, null);
            // Page 0 is always the posts list; page 1 exists only when tabCount is 2.
            if(i == 0) {
                this.replyLoadingView = (ImageView)page.findViewById(R.id.iv_loading);
                ViewStateHelper.showLoading(this.replyLoadingView, false);
                this.postList = (RefreshListView)page.findViewById(R.id.list_history);
                this.postList.setPullRefreshEnable(true);
                this.postEmptyView = page.findViewById(R.id.list_history_empty);
                // The footer text stays in the list; handleListResult toggles its visibility as an
                // end-of-list note.
                View footer =  View.inflate(this, R.layout.text_nocontent, null);
                postEmptyText = (TextView)footer.findViewById(R.id.text_nocontent);
                this.postList.addFooterView(footer);
                this.postAdapter = new TopicListAdapter(this, this.postItems);
                this.postList.setAdapter(this.postAdapter);
                // Starts in loading mode: with the adapter still empty, the list is hidden and the
                // spinner shown until the first response.
                this.updatePostEmptyState(true);
                this.postList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
                    public void onRefresh() {
                        UserHomeHistoryAty.this.postPage = 1;
                        UserHomeHistoryAty.this.requestList(UserHomeHistoryAty.this.targetId, UserHomeHistoryAty.this.postPage, 1);
                    }

                    public void onLoadMore() {
                        ++UserHomeHistoryAty.this.postPage;
                        UserHomeHistoryAty.this.requestList(UserHomeHistoryAty.this.targetId, UserHomeHistoryAty.this.postPage, 1);
                    }
                });
            } else if(i == 1) {
                replyLoadingView = (ImageView)page.findViewById(R.id.iv_loading);
                this.replyList = (RefreshListView)page.findViewById(R.id.list_history);
                this.replyEmptyView = page.findViewById(R.id.list_history_empty);
                View footer =  View.inflate(this, R.layout.text_nocontent, null);
                replyEmptyText = (TextView)footer.findViewById(R.id.text_nocontent);
                this.replyList.addFooterView(footer);
                this.replyList.setPullRefreshEnable(true);
                this.replyAdapter = new TopicListAdapter(this, this.replyItems);
                this.replyList.setAdapter(this.replyAdapter);
                this.updateReplyEmptyState(true);
                this.replyList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
                    public void onRefresh() {
                        UserHomeHistoryAty.this.replyPage = 1;
                        UserHomeHistoryAty.this.requestList(UserHomeHistoryAty.this.targetId, UserHomeHistoryAty.this.replyPage, 2);
                    }

                    public void onLoadMore() {
                        ++UserHomeHistoryAty.this.replyPage;
                        UserHomeHistoryAty.this.requestList(UserHomeHistoryAty.this.targetId, UserHomeHistoryAty.this.replyPage, 2);
                    }
                });
            }

            this.pageViews.add(page);
            // In single-page mode the title bar is handed to PublicUtils.bindScrollToTop together
            // with postList.
            if(this.tabCount == 1) {
                PublicUtils.bindScrollToTop(this.titleBar, this.postList);
            }
        }

        this.pager.setAdapter(new UserHomeHistoryAty.HistoryPagerAdapter());
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
            }

            // Highlights the selected tab and requests its list only while that list is still
            // empty, so the replies load on the first visit to page 1; for example, with 0 reply
            // items and replyPage 1 it asks for page 1 with type 2.
            public void onPageSelected(int i) {
                int color1 = Color.parseColor("#333333");
                int color2 = UserHomeHistoryAty.this.getResources().getColor(R.color.textorangelittle);
                if(i == 0) {
                    UserHomeHistoryAty.this.publishTab.setTextColor(color2);
                    UserHomeHistoryAty.this.replyTab.setTextColor(color1);
                    if(UserHomeHistoryAty.this.postItems.size() == 0) {
                        UserHomeHistoryAty.this.requestList(UserHomeHistoryAty.this.targetId, UserHomeHistoryAty.this.postPage, 1);
                    }
                }

                if(i == 1) {
                    UserHomeHistoryAty.this.publishTab.setTextColor(color1);
                    UserHomeHistoryAty.this.replyTab.setTextColor(color2);
                    if(UserHomeHistoryAty.this.replyItems.size() == 0) {
                        UserHomeHistoryAty.this.requestList(UserHomeHistoryAty.this.targetId, UserHomeHistoryAty.this.replyPage, 2);
                    }
                }

            }

            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * type 1 goes to the posts endpoint and any other value to the replies endpoint, both answered
     * by the shared responseHandler; the type is also sent as a request parameter.
     */
    private void requestList(String targetId, int page, int type) {
        this.listType = type;
        RequestParams params = new RequestParams(true);
        params.addParamValue("page", Integer.valueOf(page));
        params.addParam("targetid", targetId);
        params.addParamValue("type", Integer.valueOf(type));
        params.addParamValue("pageSize", Integer.valueOf(this.pageSize));
        AppLogger.logWarn("UserHomeHistoryAty",  "=="+page+"=="+targetId+"=="+type, new Object[0]);
        if(type == 1) {
            HttpClient.getInstance().request(R.string.api_teacher_post_list_revision, params, this.responseHandler);
        } else {
            HttpClient.getInstance().request(R.string.api_teacher_reply_list_revision, params, this.responseHandler);
        }

    }

    /**
     * Merges one response into the list chosen by listType: page 1 clears it first, then the items
     * are appended and load-more stops when the page came back short. With pageSize 20, a page of
     * 20 keeps load-more on and a page of 13 sets no more data. A null data array leaves the items
     * untouched but still refreshes the empty state.
     */
    private void handleListResult(TopicListParseBean bean) {
        boolean hasMore = true;
        int dataSize = 0;
        if(this.listType == 1) {
            if(this.postPage == 1) {
                this.postItems.clear();
            }

            if(null != bean.data) {
                dataSize = bean.data.size();
                this.postItems.addAll(bean.data);
                // Load-more is switched on for the posts list once it has received data.
                this.postList.setPullLoadEnable(true);
                hasMore = dataSize < this.pageSize?false:true;
                this.postList.setNoMoreData(!(hasMore));
                if(this.postAdapter != null) {
                    this.postAdapter.notifyDataSetChanged();
                }
            }
            updatePostEmptyState(false);
            // The end-of-list footer shows only when more than 10 items are loaded and the last
            // page was short: 33 items after a page of 13 shows it, while 8 items in total keep it
            // hidden.
            postEmptyText.setVisibility( (this.postItems.size() > 10 && dataSize < this.pageSize )? View.VISIBLE:View.GONE);

        } else {
            if(this.replyPage == 1) {
                this.replyItems.clear();
            }

            if(null != bean.data) {
                dataSize = bean.data.size();
                this.replyItems.addAll(bean.data);
                hasMore = dataSize < this.pageSize?false:true;
                this.replyList.setNoMoreData(!(hasMore));
                if(this.replyAdapter != null) {
                    this.replyAdapter.notifyDataSetChanged();
                }
            }
            updateReplyEmptyState(false);
            replyEmptyText.setVisibility( (this.replyItems.size() > 10 && dataSize < this.pageSize )? View.VISIBLE:View.GONE);
        }

    }

    /**
     * With no items, hides the list and shows the empty view holding either the spinner (loading)
     * or the no-content block; with items, shows the list and hides both. Does nothing before
     * setupPages has created postEmptyView.
     */
    private void updatePostEmptyState(boolean loading) {
        if(this.postEmptyView != null) {
            if(this.postAdapter.getCount() == 0) {
                this.postList.setVisibility(View.GONE);
                this.postEmptyView.setVisibility(View.VISIBLE);
                if(loading) {
                    this.postEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.GONE);
                    ViewStateHelper.showLoading(loadingView, true);
                } else {
                    this.postEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.VISIBLE);
                    this.postEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
                    ViewStateHelper.showLoading(loadingView, false);
                }
            } else {
                this.postList.setVisibility(View.VISIBLE);
                this.postEmptyView.setVisibility(View.GONE);
                this.postEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.GONE);
                this.postEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
                ViewStateHelper.showLoading(loadingView, false);
            }
        }
    }

    /**
     * Same states as updatePostEmptyState for the replies page; does nothing while the replies
     * page does not exist, as when isSelf is false.
     */
    private void updateReplyEmptyState(boolean isLoading) {
        if(this.replyEmptyView != null) {
            if(this.replyAdapter.getCount() == 0) {
                this.replyList.setVisibility(View.GONE);
                this.replyEmptyView.setVisibility(View.VISIBLE);
                if(isLoading) {
                    ViewStateHelper.showLoading(replyLoadingView, true);
                    this.replyEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.GONE);
                } else {
                    this.replyEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
                    ViewStateHelper.showLoading(replyLoadingView, false);
                    this.replyEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.VISIBLE);
                }
            } else {
                this.replyList.setVisibility(View.VISIBLE);
                this.replyEmptyView.setVisibility(View.GONE);
                this.replyEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
                ViewStateHelper.showLoading(replyLoadingView, false);
                this.replyEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ends both lists' pull and load-more animations after a response, whichever list asked; the
     * null check skips the replies list in single-page mode.
     */
    private void finishRefresh() {
        if(this.postList != null) {
            this.postList.stopRefresh();
            this.postList.stopLoadMore();
        }

        if(this.replyList != null) {
            this.replyList.stopRefresh();
            this.replyList.stopLoadMore();
        }

    }

    /**
     * Serves the prebuilt pageViews; each page view is its own key, which is why isViewFromObject
     * compares by identity.
     */
    private class HistoryPagerAdapter extends PagerAdapter {
        private HistoryPagerAdapter() {
        }

        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(UserHomeHistoryAty.this.pageViews.get(position));
            return UserHomeHistoryAty.this.pageViews.get(position);
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(UserHomeHistoryAty.this.pageViews.get(position));
        }

        public int getCount() {
            return UserHomeHistoryAty.this.pageViews.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Routes by request code rather than by listType, so a response lands in the right list even
     * if the other tab has since sent a request.
     */
    private class HistoryResponseHandler extends HttpCallback2 {
        public void onSuccess(int requestcode, String result) {
            TopicListParseBean parseBean = GsonUtil.fromJson(result, TopicListParseBean.class);
            AppLogger.logInfo("parseBean==" + parseBean);
            switch (requestcode) {
                case R.string.api_teacher_post_list_revision:
                    if(parseBean != null) {
                        if(parseBean.errcode == 0) {
                            // Success hides the top-level spinner and sets listType from the
                            // request code before merging.
                            ViewStateHelper.showLoading(loadingView, false);
                            UserHomeHistoryAty.this.listType = 1;
                            UserHomeHistoryAty.this.handleListResult(parseBean);
                        } else if(parseBean.errcode == 10001) {
                            if(UserHomeHistoryAty.this.postAdapter.getCount() <= 0) {
                                UserHomeHistoryAty.this.updatePostEmptyState(false);
                            }

                            UserHomeHistoryAty.this.postList.setNoMoreData(!(false));
                        }
                    } else {
                        return;
                    }
                    break;
                case R.string.api_teacher_reply_list_revision:
                    if(parseBean != null) {
                        if(parseBean.errcode == 0) {
                            // Same as the posts case: listType is fixed to the replies list before
                            // merging.
                            ViewStateHelper.showLoading(loadingView, false);
                            UserHomeHistoryAty.this.listType = 2;
                            UserHomeHistoryAty.this.handleListResult(parseBean);
                        } else if(parseBean.errcode == 10001) {
                            if(UserHomeHistoryAty.this.replyAdapter.getCount() <= 0) {
                                UserHomeHistoryAty.this.updateReplyEmptyState(false);
                            }

                            UserHomeHistoryAty.this.replyList.setNoMoreData(!(false));
                        }
                    } else {
                        return;
                    }
            }

            // Reached after any non-null response, including error codes other than 0 and 10001.
            UserHomeHistoryAty.this.finishRefresh();
        }

        /**
         * The failure is charged to whichever page is currently showing, not to the request code;
         * only an empty list falls back from the spinner to the no-content block, and items
         * already loaded stay.
         */
        public void onFailure(int requestcode, Throwable error) {
            if(UserHomeHistoryAty.this.pager != null) {
                if(UserHomeHistoryAty.this.pager.getCurrentItem() == 0) {
                    if(UserHomeHistoryAty.this.postAdapter != null && UserHomeHistoryAty.this.postAdapter.getCount() == 0) {
                        ViewStateHelper.showLoading(loadingView, false);
                        UserHomeHistoryAty.this.postEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.VISIBLE);
                        UserHomeHistoryAty.this.postEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
                    }
                } else if(UserHomeHistoryAty.this.replyAdapter.getCount() == 0) {
                    UserHomeHistoryAty.this.replyEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
                    ViewStateHelper.showLoading(replyLoadingView, false);
                    UserHomeHistoryAty.this.replyEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.VISIBLE);
                }
            }

            UserHomeHistoryAty.this.finishRefresh();
        }
    }
}
