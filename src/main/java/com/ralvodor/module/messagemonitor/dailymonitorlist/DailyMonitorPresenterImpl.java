/*
 * Drives paging for the daily monitor list. start reads the filters from the launching intent and
 * loads the first page. Each successful response appends to one shared list, which is cleared
 * first when page 1 comes back, and hands the whole list to the view. page advances after each
 * successful response, and refresh sets it back to 1 before loading.
 */
package com.ralvodor.module.messagemonitor.dailymonitorlist;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.messagemonitor.R;
import com.ralvodor.sharelibrary.bean.messagemonitor.DailyMessageMonitorBean;
import com.ralvodor.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class DailyMonitorPresenterImpl implements DailyMonitorContract.DailyMonitorPresenter {

    private static final int INITIAL_PAGE = 1;
    private final Context context;
    private final DailyMonitorContract.DailyMonitorView view;
    private final Intent intent;
    private DailyMonitorModelImpl model;
    private int kindergartenId;
    private String groupId;
    private int isToday;
    private int page = INITIAL_PAGE;
    private int pageSize = 10;
    /**
     * The same list instance is passed to the view on every response and grows across pages until
     * a page 1 response clears it.
     */
    private List<DailyMessageMonitorBean.ItemsBean> items = new ArrayList<>();

    public DailyMonitorPresenterImpl(Context context, DailyMonitorContract.DailyMonitorView view, Intent intent) {
        this.context = context;
        this.view = view;
        this.intent = intent;
    }

    @Override
    public void start() {
        this.model = new DailyMonitorModelImpl();
        this.kindergartenId = this.intent.getIntExtra("INTENT_KINDERGARDEN_ID", 0);
        this.groupId = this.intent.getStringExtra("INTENT_CHATTING_GROUP_ID");
        // Each extra defaults to 0 when absent; isToday nonzero selects the daily title, zero the
        // all-messages title.
        this.isToday = this.intent.getIntExtra("INTENT_MONITOR_ISTODAY", 0);

        loadMore();
        this.view.setTitle(this.context.getString(isToday != 0
                ? R.string.bm_message_monitor_title_daily : R.string.bm_message_monitor_title_all));
    }

    @Override
    public void loadMore() {
        this.model.requestList(this.kindergartenId, this.groupId, this.page, this.pageSize, this.isToday, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String content) {
                DailyMessageMonitorBean bean = GsonUtil.fromJson(content, DailyMessageMonitorBean.class);
                if (bean != null && bean.isSuccess()) {
                    // Clearing only on page 1 lets refresh replace the list while later pages
                    // append to it.
                    if (DailyMonitorPresenterImpl.this.page == INITIAL_PAGE) {
                        DailyMonitorPresenterImpl.this.items.clear();
                    }
                    if (bean.items != null) {
                        DailyMonitorPresenterImpl.this.items.addAll(bean.items);
                    }
                }
                // A short page ends paging: with pageSize 10, a response of 7 items marks the end,
                // while 10 items allows another load; an unparsed body also counts as the end.
                DailyMonitorPresenterImpl.this.view.showList(DailyMonitorPresenterImpl.this.items, bean == null || bean.items == null || bean.items.size() < DailyMonitorPresenterImpl.this.pageSize);
                DailyMonitorPresenterImpl.this.page++;
            }

            @Override
            public void onFailure(int code, Throwable t) {
                super.onFailure(code, t);
                // The current items are shown again with reachEnd false, so the user can still
                // pull to retry; page is not advanced.
                DailyMonitorPresenterImpl.this.view.showList(DailyMonitorPresenterImpl.this.items, false);
            }
        });
    }

    @Override
    public void refresh() {
        this.page = INITIAL_PAGE;
        loadMore();
    }
}
