/*
 * Paged list of pinned timeline posts for one class, given by the checkinid extra. loadTopList
 * requests a page and stores its index in pageIndex. When the shared TopListHttpListener receives
 * the reply, showTopList reads that index to decide between replacing and appending rows.
 * Pull-down refresh restarts at page 0, pull-up asks for the next page, and the unpin button on a
 * row sends a top "0" request whose success reloads page 0. Tapping a row opens its detail screen,
 * and leaving the screen posts a ClassChatRefreshEvent.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.event.ClassChatRefreshEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.TopTimelinesParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ClassChatTopAdapter;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 空间置顶列表页
 *
 */
public class ClassChatAllTopListAty extends FrameBaseActivity {

    /**
     * 返回
     */
    private View backButton;

    /**
     * 标题
     */
    private TextView titleText;

    /**
     * 内容
     */
    private RefreshListView listView;

    /**
     * Built in processBiz around topList itself with this activity as click listener, so changes
     * to topList appear after notifyDataSetChanged and button taps such as btn_settop reach
     * onClick.
     */
    private ClassChatTopAdapter adapter;

    /**
     * 内容列表数据
     */
    private List<ClassChatItemDataBean> topList = new ArrayList<>();

    /**
     * 班级id
     */
    private String checkinId;

    /**
     * Zero-based page number of the last request; showTopList reads it to tell the first page from
     * later ones.
     */
    private int pageIndex = 0;

    /**
     * Rows per page, which is also the step between start offsets.
     */
    private int pageSize = 20;

    /**
     * One listener serves both the page request and the pin request and tells them apart by action
     * id.
     */
    private TopListHttpListener httpListener;

    {
        httpListener = new TopListHttpListener();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.class_chat_list_alltop);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        listView = (RefreshListView) findViewById(R.id.list_alltop);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {// 下拉刷新
                // Refresh always restarts from the first page, so the reply makes showTopList
                // clear the list.
                pageIndex = 0;
                loadTopList(checkinId, pageIndex, false);
            }

            @Override
            public void onLoadMore() {// 上拉追加
                // The index is raised before the request, so the reply appends the next 20 rows.
                pageIndex++;
                loadTopList(checkinId, pageIndex, true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClassChatItemDataBean curItem = (ClassChatItemDataBean) parent.getItemAtPosition(position);
                openDetail(curItem);
            }
        });
    }

    @Override
    protected void processBiz() {
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.classchat_alltop_title);

        checkinId = getIntent().getStringExtra("checkinid");

        adapter = new ClassChatTopAdapter(this, topList, this);
        listView.setAdapter(adapter);

        // The first page is requested only after the adapter is attached, so its rows can be shown
        // as soon as the reply arrives.
        loadTopList(checkinId, 0, true);
    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.btn_settop:
                // The row's data is stored as a view tag under the button's own id; a button
                // without that tag is ignored.
                ClassChatItemDataBean chatData = (ClassChatItemDataBean) v.getTag(R.id.btn_settop);
                if (chatData != null) {
                    // This screen lists only pinned posts, so the button always passes false,
                    // which unpins.
                    setTopState(false, chatData.timelineid);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 加载置顶列表
     *
     * @param checkinid 班级ID
     * @param pageIndex 页码
     * @param isUp      是否上拉刷新
     */
    private void loadTopList(String checkinid, int pageIndex, boolean isUp) {
        // Stored before sending so that the reply is applied against this page.
        this.pageIndex = pageIndex;
        RequestParams params = new RequestParams(true);
        params.addParam("checkinid", checkinid);
        // Offset of the first row: page 0 starts at 0 and page 2 starts at 2 × 20 = 40.
        params.addParam("start", String.valueOf(pageSize * (pageIndex)));// 当前页的条数
        params.addParam("pagesize", String.valueOf(pageSize)); // 每页的条数要求

        // 发送需要请求的网络信息
        HttpClient.getInstance().request(R.string.teacher_timeline_getMoreTopTimelines, params, httpListener);
    }

    /**
     * 设置消息是否置顶
     *
     * @param zd      要设置成置顶需要“1”，要取消需要”0"
     * @param msgid   消息id
     */
    private void setTopState(boolean zd, String msgid) {
        RequestParams params = new RequestParams();
        params.setActivityShowLoading(this, true);
        params.addParam("checkinid", checkinId);
        params.addParam("timelineid", msgid);
        // The server takes top as a string, "1" to pin and "0" to unpin.
        if (zd) { // 要设置成置顶需要“1”，要取消需要”0"
            params.addParam("top", "1");
        } else {
            params.addParam("top", "0");
        }
        HttpClient.getInstance().request(R.string.teacher_timelinetop, params, httpListener);
    }

    private class TopListHttpListener extends HttpCallback2 {

        @Override
        public void onSuccess(int actionId, String result) {

            // Both indicators stop on every successful reply, including the pin request, before
            // the result is examined.
            listView.stopRefresh();// 请求完成让下拉效果停止
            listView.stopLoadMore();

            switch (actionId) {
                case R.string.teacher_timeline_getMoreTopTimelines:
                    handleTopListResponse(result);
                    break;

                case R.string.teacher_timelinetop:
                    handleSetTopResponse(result);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onFailure(int actionId, Throwable e) {
            // A failed request only stops the indicators; no toast appears and the list stays as
            // it was.
            stopRefresh();
        }
    }

    private void showTopList(final TopTimelinesParseBean emdata) {
        // The first page replaces the list and later pages are appended to it. A reply with no
        // top list leaves the old rows in place.
        if (emdata != null && emdata.top != null) {
            if (pageIndex == 0) {
                topList.clear();
            }
            topList.addAll(emdata.top);
            adapter.notifyDataSetChanged();
            listView.stopRefresh();// 请求完成让下拉效果停止
            listView.stopLoadMore();
        }
    }

    private void stopRefresh() {
        listView.stopRefresh();// 请求完成让下拉效果停止
        listView.stopLoadMore();
    }

    private void openDetail(ClassChatItemDataBean classChatItemData) {
        Intent intent = new Intent(this, ClassChatDetailActivity.class);

        // 在通知栏跳转到内容详情需要，必须传整个classInfo过去
        CheckinClassBean classInfo = new CheckinClassBean();
        // Only the class id and timeline id are filled in, and the detail screen is started with
        // request code 888.
        classInfo.checkinid = checkinId;
        classInfo.timelineid = classChatItemData.timelineid;

        intent.putExtra("classInfo", classInfo);
        startActivityForResult(intent, 888);
    }

    /**
     * 处理获取到的置顶列表
     */
    private void handleTopListResponse(String result) {
        TopTimelinesParseBean top = GsonUtil.fromJson(result, TopTimelinesParseBean.class);
        // These defaults cover a reply that could not be parsed, so it reaches the error toast
        // with code -1 and no message.
        int errcode = -1;
        String errmsg = null;
        if (top != null) {
            errcode = top.errcode;
            errmsg = top.errmsg;

        }

        if (errcode == 0) {// 请求成功

            showTopList(top);
        } else {
            HttpErrorHandler.showErrorToast(this, errcode, errmsg);
        }
    }

    /**
     * 处理设置置顶接口回调
     */
    private void handleSetTopResponse(String result) {
        BaseBean emAddData = GsonUtil.fromJson(String.valueOf(result), BaseBean.class);
        int errcode = -1;
        String errmsg = null;
        if (emAddData != null) {
            errcode = emAddData.errcode;
            errmsg = emAddData.errmsg;
        }

        if (errcode == 0) {
            // A successful unpin reloads the first page so that the removed post drops out of the
            // list.
            loadTopList(checkinId, 0, false);// 设置置顶成功重新获取列表数据
            ToastUtils.showCenterToast(getApplication(), getString(R.string.chatdetail_tip2));
        } else {
            HttpErrorHandler.showErrorToast(this, errcode, errmsg);
        }
    }

    @Override
    protected void onDestroy() {
        // Posted before super.onDestroy so that listeners of ClassChatRefreshEvent can reload
        // after pins changed on this screen.
        EventBus.post(new ClassChatRefreshEvent());
        super.onDestroy();
    }
}
