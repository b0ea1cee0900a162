/*
 * Shows the free-call history with one contact and lets the user call them again. processBiz reads
 * the contact from the "FREE_CALL_DETAIL" extra, fills in the name and number, sets up a load-more
 * list and requests the first page. Each response passes through DetailResponseHandler into
 * handleDetailBean, which appends records to the details list the adapter reads. Load-more asks
 * for the next page, starting at details.size().
 */
package com.ralvodor.module.freecall.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.bean.FreeCallDetail;
import com.ralvodor.bean.FreeCallDetailBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.freecall.adapter.FreeCallDetailAdapter;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.RoundButton;

import java.util.ArrayList;
import java.util.List;

public class FreeCallDetailActivity extends FrameBaseActivity {
    private View navBackView;
    private TextView titleText;
    private RoundButton callButton;
    private TextView nameView;
    private TextView phoneView;

    private RefreshListView refreshList;
    private FreeCallDetailAdapter detailAdapter;
    private FreeCallContactBean contact;
    /**
     * Number of records asked for per request.
     */
    private final int pageSize = 10;
    /**
     * Record count reported by the server. It is compared with details.size() to decide when no
     * more pages exist.
     */
    private int total = 0;
    /**
     * Shared with detailAdapter and only ever appended to, so its size is also the offset of the
     * next page.
     */
    private List<FreeCallDetail> details = new ArrayList<>();
    private HttpCallback responseHandler = new DetailResponseHandler();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_freecall_detail);
    }

    @Override
    protected void findViewById() {
        navBackView = findViewById(com.ralvodor.wallet.R.id.navi_bar_leftbtn);
        navBackView.setVisibility(View.VISIBLE);
        callButton = (RoundButton) findViewById(R.id.btn_call);
        titleText = (TextView) findViewById(com.ralvodor.wallet.R.id.title_bar_center_text);
        nameView = (TextView) findViewById(com.ralvodor.wallet.R.id.tv_name);
        phoneView = (TextView) findViewById(R.id.tv_phone_num);

        titleText.setText(R.string.freecall_history_detail);

        refreshList = (RefreshListView) findViewById(R.id.lv_freecall_detail);
    }

    @Override
    protected void setListener() {
        navBackView.setOnClickListener(this);
        callButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {

        // The launcher must pass a FreeCallContactBean under this key. contact is dereferenced
        // right away and again in every request and call.
        contact = (FreeCallContactBean) getIntent().getSerializableExtra("FREE_CALL_DETAIL");

        nameView.setText(contact.name);
        phoneView.setText(contact.mobile);

        setupList();
        // The first page starts at offset 0 and does not use the cache.
        requestDetails(0, pageSize, false);

    }

    private void setupList() {
        detailAdapter = new FreeCallDetailAdapter(this, details);
        // Only load-more is enabled; the onRefresh callback below does nothing.
        refreshList.setPullRefreshEnable(false);
        refreshList.setPullLoadEnable(true);
        // The list stays hidden until a response with a nonzero total and records arrives.
        refreshList.setVisibility(View.GONE);
        refreshList.setAdapter(detailAdapter);
        refreshList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if (details != null) {
                    // The offset is the number of records already loaded. After two full pages of
                    // 10 the next request uses from=20.
                    requestDetails(details.size(), pageSize, false);
                }
            }
        });
    }

    private void requestDetails(int from, int pageSize, boolean useCahce) {
        RequestParams params = new RequestParams();
        params.setLoadCache(useCahce);
        params.setActivityCancelOnDestroy(this, false);

        params.addParamValue("called_id", contact.memberid);
        params.addParamValue("mobile", contact.mobile);
        params.addParamValue("size", pageSize);
        params.addParamValue("from", from);
        // The request id passed here is the same resource id DetailResponseHandler switches on to
        // recognise the reply.
        HttpClient.getInstance().request(R.string.teacher_freecall_detail, params, responseHandler);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_call:
                // Applies the same checks as the center list: the user's stored "mobile" first,
                // then the contact's number, each with its own toast.
                if (PublicUtils.isValidPhone(PrefsHelper.getString("mobile", ""))) {
                    if (PublicUtils.isValidPhone(contact.mobile)) {
                        Intent intent = new Intent();
                        intent.putExtra("FREE_CALL_ACTION", contact);
                        intent.setClass(this, FreeCallActivity.class);
                        ActivityLauncher.startActivity(this, intent);
                    } else {
                        ToastUtils.showCenterToastRes(FreeCallDetailActivity.this, R.string.freecall_illegal_mobile);
                    }
                } else {
                    ToastUtils.showCenterToastRes(FreeCallDetailActivity.this, R.string.freecall_illegal_user_mobile);
                }
                break;
            case com.ralvodor.wallet.R.id.navi_bar_leftbtn:
                finish();
                break;
            default:
                break;
        }
    }

    private class DetailResponseHandler extends HttpCallback2 {
        @Override
        public void onSuccess(int id, String res) {
            switch (id) {
                case R.string.teacher_freecall_detail:
                    FreeCallDetailBean freeCallDetailBean = GsonUtil.fromJson(res, FreeCallDetailBean.class);
                    // An unparseable body gives errorId -1 and a null message, so it takes the
                    // error-toast path instead of handleDetailBean.
                    int errorId = freeCallDetailBean == null ? -1 : freeCallDetailBean.errcode;
                    String errorMsg = freeCallDetailBean == null ? null : freeCallDetailBean.errmsg;
                    if (0 == errorId) {
                        handleDetailBean(freeCallDetailBean);
                    } else {
                        HttpErrorHandler.showErrorToast(getApplication(), errorId, errorMsg);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A total of 0 or null records leaves the list unchanged and hidden. Example: with total 25
     * and pages of 10, sizes run 10, 20, 25, and setNoMoreData turns true only after the third
     * response.
     */
    private void handleDetailBean(FreeCallDetailBean bean) {

        if (bean.total != 0) {
            total = bean.total;
            if (bean.records != null) {
                details.addAll(bean.records);
                if (detailAdapter != null) {
                    detailAdapter.notifyDataSetChanged();
                    refreshList.setVisibility(View.VISIBLE);
                }

                if (detailAdapter != null) {
                    // Compares with equality, so the list reports no more data only when the
                    // loaded count exactly matches the server total.
                    refreshList.setNoMoreData(total == details.size());
                }
            }
        }

    }
}
