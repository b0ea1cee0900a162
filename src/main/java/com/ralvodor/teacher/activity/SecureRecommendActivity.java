/*
 * Lists insurance options fetched page by page from the server, with a locally built header entry
 * always kept at the top. The id passed in the intent decides which loaded item starts selected,
 * and selectedItem tracks the current choice. Picking an item, or choosing none, posts an
 * InsuranceSelectedEvent with that choice and closes the page. Leaving through the title bar's
 * back button posts the current choice too, which is null if nothing matched.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.InsuranceSelectedEvent;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.InsuranceParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.InsuranceAdapter;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.PublicUtils;

/**
 * 保险推荐列表
 */
public class SecureRecommendActivity extends FrameBaseActivity {
    private ViewHelper viewHelper;
    private RefreshListView listView;
    private InsuranceAdapter adapter;
    private ListResponseCallback callback = new ListResponseCallback();
    /**
     * pageNo 1 marks a fresh load: the response then replaces the list instead of appending to it.
     */
    private int pageNo = 1;
    private int pageSize = 30;
    private InsuranceParseBean.DataBean headerItem;
    /**
     * Read once from the intent and compared against the string form of each loaded item's id.
     */
    private String selectedId;
    private InsuranceParseBean.DataBean selectedItem;

    @Override
    protected void loadLayout() {
        View view = getLayoutInflater().inflate(R.layout.secure_recommend_activity, null);
        viewHelper = ViewHelper.from(view);
        setContentView(view);
    }

    @Override
    protected void findViewById() {
        listView = (RefreshListView) viewHelper.findView(R.id.listview);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);

        viewHelper.setText(R.id.title_bar_center_text, getString(R.string.secure_recommend))
                .setText(R.id.right_btn, getString(R.string.secure_about))
                .setVisible(R.id.right_btn, true)
                .setVisible(R.id.navi_bar_leftbtn, true);
    }

    @Override
    protected void setListener() {
        viewHelper.setOnClickListener(R.id.right_btn, this).setOnClickListener(R.id.navi_bar_leftbtn, this);
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 重新加载数据
                pageNo = 1;
                loadList();
            }

            @Override
            public void onLoadMore() {
                // 加载下一页数据
                pageNo++;
                loadList();
            }
        });
    }

    @Override
    protected void processBiz() {
        Intent intent = getIntent();
        selectedId = intent.getStringExtra(AppConstants.EXTRA_INSURANCE_ID);

        adapter = new InsuranceAdapter(this, new ItemClickListener());
        // The header is created once, with a flag that is true when no id was passed. It is
        // re-added after every page-1 clear so it stays first.
        headerItem = new InsuranceParseBean.DataBean(1, TextUtils.isEmpty(selectedId));
        adapter.add(headerItem);
        listView.setAdapter(adapter);
        loadList();
    }

    private void loadList() {
        RequestParams params = new RequestParams(pageNo == 1);
        params.addParamValue("pageNo", pageNo);
        params.addParamValue("pageSize", pageSize);
        HttpClient.getInstance().request(R.string.teacher_insurance_queryInsuranceConfigList, params, callback);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                openAboutPage();
                break;
            case R.id.navi_bar_leftbtn:
                // Posting before finish hands back the current choice even if the user picked
                // nothing here, so the event may carry null.
                EventBus.post(new InsuranceSelectedEvent(selectedItem));
                finish();
                break;
        }
    }

    private void openAboutPage() {
        // The page address comes from the configuration key about_secure_url, not from the server
        // list.
        String insurance_about_url = ConfigUtil.getMetaString(this, "about_secure_url");
        PublicUtils.openUrlWithParams(this, insurance_about_url);
    }


    private class ListResponseCallback extends HttpCallback2 {
        @Override
        public void onSuccess(int respCode, String json) {
            // The indicators stop first, so they end whether or not the body parses.
            listView.stopRefresh();
            listView.stopLoadMore();
            InsuranceParseBean parseBean = GsonUtil.fromJson(json, InsuranceParseBean.class);
            if (parseBean != null && parseBean.data != null) {
                // Turning off per-add notifications batches the whole page into the single
                // notifyDataSetChanged below.
                adapter.setNotifyOnChange(false);
                // Page 1 drops all rows and re-adds the header; later pages append after the rows
                // already shown.
                if (pageNo == 1) {
                    adapter.clear();
                    adapter.add(headerItem);
                }
                for (InsuranceParseBean.DataBean item : parseBean.data) {
                    // TextUtils.equals treats a null selectedId as matching nothing, so with no id
                    // passed no item is marked. With id 42, the item whose id is 42 is flagged and
                    // becomes selectedItem, replacing the instance from any earlier load.
                    if (TextUtils.equals(selectedId, String.valueOf(item.id))) {
                        item.isSelect = true;
                        selectedItem = item;
                    }
                    adapter.add(item);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(int respCode, Throwable t) {
            // A failed load leaves the current rows and pageNo as they are.
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    private class ItemClickListener implements InsuranceAdapter.InsuranceActionListener {

        @Override
        public void onIconClick(InsuranceParseBean.DataBean data) {
            // Both selection callbacks follow the same order: update the flags, post the event,
            // then close the page.
            selectItem(data);
            EventBus.post(new InsuranceSelectedEvent(selectedItem));
            finish();
            AppLogger.logWarn("select " + data);
        }

        @Override
        public void onRecommendNoneClick(InsuranceParseBean.DataBean data) {
            selectItem(data);
            EventBus.post(new InsuranceSelectedEvent(selectedItem));
            finish();
            AppLogger.logWarn("selectNone " + data);
        }

        @Override
        public void onContainerClick(InsuranceParseBean.DataBean data) {
            // Tapping the item body only routes its insuranceUrl; the selection is unchanged and
            // the page stays open.
            ProtocolRouter.createIntent(getApplicationContext(), data.insuranceUrl);
            AppLogger.logWarn("clickSecure " + data);
        }
    }

    private void selectItem(InsuranceParseBean.DataBean data) {
        // The previous choice is unflagged first so the old and new choices aren't both marked,
        // then the list is redrawn.
        if (selectedItem != null) {
            selectedItem.isSelect = false;
        }
        selectedItem = data;
        data.isSelect = true;
        adapter.notifyDataSetChanged();
    }

}
