/*
 * Fetches the role list for one kindergarten, lets the user pick a role and returns the pick to
 * the caller. initData reads the kindergarten id, wires the adapter to the shared roles list, then
 * starts the request. The reply fills that list in place and pre-checks the role whose postid
 * matches the INTENT_SELECTED_ROLE extra. On failure, a retry listener reloads the list. The
 * confirm button sends the checked roles back under SELECTED_DATA with RESULT_OK.
 */
package com.ralvodor.module.contact.rolesetting;

import android.content.Intent;
import android.view.View;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.contact.R;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.RoleListParseBean;
import com.ralvodor.sharelibrary.bean.RoleSettingBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 认证设置页
 */
public class RoleSettingActivity extends ModuleBaseActivity {

    public static final String SELECTED_DATA = "SELECTED_DATA";

    public static final String INTENT_SELECTED_ROLE = "INTENT_SELECTED_ROLE";

    public static final int REQUEST_CODE_CUSTOM_ROLE = 1000;

    private CusRelativeLayout titleLayout;
    private RefreshListView listView;
    private View emptyView;
    private RoleSettingAdapter adapter;

    private int kindergartenId;

    /**
     * The same list object is handed to RoleSettingAdapter. showRoles must therefore change it in
     * place rather than replace it, or the adapter would keep showing the old list.
     */
    private List<RoleSettingBean> roles = new ArrayList<>();
    private List<RoleSettingBean> selectedRoles = new ArrayList<>();

    @Override
    protected void initParams() {
        setContentView(R.layout.contact_activity_role_setting);
    }

    @Override
    protected void initViews() {
        titleLayout = (CusRelativeLayout) findViewById(R.id.rel_parent);

        titleLayout.backButtonView.setVisibility(View.VISIBLE);
        titleLayout.titleTextView.setText(R.string.contact_role_setting_titile);
        titleLayout.rightMostButton.setText(R.string.contact_role_setting_ok);
        titleLayout.rightMostButton.setVisibility(View.VISIBLE);

        listView = (RefreshListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListeners() {
        titleLayout.backButtonView.setOnClickListener(this);
        titleLayout.rightMostButton.setOnClickListener(this);
    }

    private void handleNotificationIntent() {

    }

    private void initList() {
        handleNotificationIntent();

        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        adapter = new RoleSettingAdapter(this, roles);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Defaults to 0 when the extra is missing, and that 0 is then sent as the kindergartenid
        // parameter.
        kindergartenId = getIntent().getIntExtra("INTENT_KINDERGARDEN_ID", 0);

        initList();

        //所有整理都放到网络请求之后执行
        loadRoles();
    }

    /**
     * 拉取身份列表
     */
    private void loadRoles() {
        RequestParams p = new RequestParams();
        p.setActivityShowLoading(null, true);
        p.addParamValue("kindergartenid", Integer.valueOf(kindergartenId));
        HttpClient.getInstance().request(R.string.bm_contact_teacher_contacts_post_list, p, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // The loading view is hidden on both outcomes. A reply with an error code or an
                // unparsable body leaves the list as it was, with no loading view.
                titleLayout.hideLoadingView();
                RoleListParseBean bean = GsonUtil.fromJson(response, RoleListParseBean.class);
                if (bean != null && bean.errcode == 0) {
                    showRoles(bean.posts);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                titleLayout.hideLoadingView();
                // Retrying hides the list and shows the loading view again before calling
                // loadRoles. loadRoles sets up the same callbacks, so each further failure
                // reinstalls the retry listener.
                titleLayout.setRetryListener(new CusRelativeLayout.RetryListener() {
                    @Override
                    public void onRetry() {
                        listView.setVisibility(View.GONE);
                        titleLayout.showLoadingView();

                        loadRoles();
                    }
                });
            }
        });
    }

    private void showRoles(List<RoleSettingBean> beans) {
        // A null or empty reply changes nothing, leaving roles and the list view as they were.
        if (beans != null && beans.size() > 0) {
            // With no INTENT_SELECTED_ROLE extra the id is -1, so no role is pre-checked unless a
            // postid equals -1. For example, an extra of 7 checks the bean whose postid is 7.
            int selectedRoleId = getIntent().getIntExtra(INTENT_SELECTED_ROLE, -1);
            for (int i = 0; i < beans.size(); i++) {
                RoleSettingBean bean = beans.get(i);
                if (bean.postid == selectedRoleId) {
                    bean.checked = true;
                }
            }
            roles.clear();
            roles.addAll(beans);
            adapter.notifyDataSetChanged();
            // The list view is made visible only once roles are in place, which also undoes the
            // GONE set by a retry.
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_right_most) {
            submitSelection();
        }
    }

    /**
     * At least one role must be checked. With none, a centered toast is shown and the screen stays
     * open.
     */
    private void submitSelection() {
        List<RoleSettingBean> selections = adapter.getCheckedRoles();
        if (selections.size() == 0) {
            ToastUtils.showCenterToastRes(this, R.string.bm_contact_lest_identity);
            return;
        }
        Intent intent = new Intent();
        // getCheckedRoles builds an ArrayList, so this cast holds.
        intent.putExtra(SELECTED_DATA, (ArrayList) selections);
        setResult(RESULT_OK, intent);
        finish();
    }
}
