/*
 * Manages one paged leave list: it inflates the list layout, requests pages from the server with
 * its expireFlag and fills a LeaveListAdapter. loadData(true) resets to page 1 and replaces the
 * rows; pull-to-load-more raises page and calls loadData(false), which appends. The page counter
 * is shared between requests and their callbacks, so a failed load-more steps it back only if no
 * other request has moved it since. Each successful response stops the refresh and load-more
 * spinners and toggles the empty view.
 */
package com.ralvodor.module.chatting.leave;

import android.content.Context;
import android.view.View;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

import mvp.adapter.holder.ViewHolder;

/**
 * 请假列表分页
 */

class LeaveListPage extends ViewHolder {

    private final LeaveListAdapter adapter;
    private final int expireFlag;
    private int page = 1;
    /**
     * Number of rows asked for per request. Only a response with no data at all turns off further
     * load-more, not a short page.
     */
    private int pageSize = 5;
    private RefreshListView listView;   // PTR-ListView
    private View emptyView;

    LeaveListPage(Context context, int expireFlag) {
        super(View.inflate(context, R.layout.bm_leave_list_content, null));
        this.expireFlag = expireFlag;
        listView = (RefreshListView) ViewHelper.from(itemView).findView(R.id.listView);
        emptyView = ViewHelper.from(itemView).setText(R.id.emptyView, "没有找到任何请假消息").findView(R.id.emptyView);
        adapter = new LeaveListAdapter(itemView.getContext());
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request, and it is rolled back if the request
                // fails.
                page++;
                loadData(false);
            }
        });
    }

    /**
     * 获取数据
     *
     * @param clear 是否清空列表
     */
    void loadData(final boolean clear) {
        if (clear) {
            page = 1;
        }

        RequestParams params = new RequestParams()
                .addParamValue("expireFlag", expireFlag)
                .addParamValue("pageNo", page)
                .addParamValue("pageSize", pageSize);
        // Records which page this request asked for. Example: page is 2, load-more raises it to 3,
        // and this request fails. page still equals 3, so it drops back to 2, and the next
        // load-more asks for 3 again.
        final int requestPage = page;
        HttpClient.getInstance().request(R.string.leave_list, params, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String response) {
                LeaveListParseBean bean = GsonUtil.fromJson(response, LeaveListParseBean.class);
                if (bean != null && bean.isSuccess()) {
                    // Change notifications are held off while clearing and adding, then sent once
                    // by notifyDataSetChanged, so the list redraws one time per response.
                    adapter.setNotifyOnChange(false);
                    // Clearing depends on the shared page counter at response time, not on the
                    // clear flag, so any response that arrives while page is 1 replaces the rows.
                    if (page == 1) {
                        adapter.clear();
                    }
                    if (!ClickUtil.isEmpty(bean.data)) {
                        adapter.addAll(bean.data);
                    }
                    adapter.notifyDataSetChanged();
                    // An empty or null data list disables further load-more until the next
                    // setNoMoreData call.
                    listView.setNoMoreData(ClickUtil.isEmpty(bean.data));
                    showEmpty(adapter.isEmpty());
                } else {
                    if (!clear && page == requestPage) page--;
                    showLoadError();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                if (!clear && page == requestPage) page--;
                showLoadError();
            }
        });
    }

    /**
     * 更新视图
     *
     * @param empty 是否为空
     */
    private void showEmpty(boolean empty) {
        if (empty) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    private void showLoadError() {
        listView.stopRefresh();
        listView.stopLoadMore();
        ToastUtils.showToastRes(getContext(), R.string.bm_load_fail_tip);
    }
}
