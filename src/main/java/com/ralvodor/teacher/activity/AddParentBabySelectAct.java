/*
 * Shows the babies the server lists for one check-in and hands the tapped one back to the caller.
 * processBiz reads the extras, binds the adapter to the shared babies list, shows the empty tip
 * and starts loadBabies. The request callback parses the JSON, and applyBabyList refills that same
 * list so the adapter sees the new rows. A tap on a name finishes with result 999 and the Baby
 * attached. processBiz relies on the views looked up in findViewById, so those must already be
 * set.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.prefs.PrefsHelper;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.TeacherBabysParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.BabySelectAdapter;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.GsonUtil;

import java.util.ArrayList;

public class AddParentBabySelectAct extends FrameBaseActivity {

    /**
     * Backing list owned by this activity and read by babyAdapter; it is refilled in place so the
     * adapter keeps pointing at the same object.
     */
    private ArrayList<TeacherBabysParseBean.Baby> babies = new ArrayList<>();
    private BabySelectAdapter babyAdapter;
    private RefreshListView babyListView;
    private View emptyView;

    // ***navbar
    private View backButton;
    private TextView titleView;
    private String checkinId;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_add_parent_baby_list);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        babyListView = (RefreshListView) findViewById(R.id.baby_list);
        emptyView = findViewById(R.id.empty_view_tip_text);

    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        babyListView.setPullRefreshEnable(false);
        babyListView.setPullLoadEnable(false);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.add_baby_select);
        // The activity is passed as the third argument, and name taps come back to onClick below.
        babyAdapter = new BabySelectAdapter(this, babies,this);
        babyListView.setAdapter(babyAdapter);
        checkinId = getIntent().getStringExtra("checkinid");
        // The caller's current choice, if any, is passed on so the adapter can mark it.
        babyAdapter.setSelectedName(getIntent().getStringExtra("selectName"));
        // The empty tip stays visible until a non-empty list arrives, so a failed or empty
        // response leaves it showing.
        showEmptyView(true);
        loadBabies();

    }

    @Override
    public void refresh(Object... params) {

    }

    private void showEmptyView(boolean isShow) {
        if (isShow) {
            babyListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            babyListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_name:
                // The adapter tags each name view with its Baby, so the cast depends on that tag
                // being set.
                TeacherBabysParseBean.Baby baby = (TeacherBabysParseBean.Baby) v.getTag();
                Intent intent = new Intent();
                intent.putExtra("Baby", baby);
                // Result code 999 is the value the caller checks for to read the "Baby" extra.
                setResult(999, intent);
                finish();
                break;
            case R.id.navi_bar_leftbtn:
                finish();
                break;
        }
    }


    /**
     * 获取小孩列表
     */
    private void loadBabies() {
        RequestParams params = new RequestParams();
        // Missing openid or accesstoken preferences are sent as empty strings, not left out.
        params.addParam("checkinid", checkinId);
        params.addParam("openid", PrefsHelper.getString("openid", ""));
        params.addParam("accesstoken", PrefsHelper.getString("accesstoken", ""));
        params.addParam("clientid", "1");
        // The base URL comes from the SERVER_API3 manifest meta-data, and the path comes from a
        // string resource that also serves as the request code.
        String latestUrl =
                ConfigUtil.getMetaString(this, "SERVER_API3") + getString(R.string.teacher_class_babys);
        HttpClient.getInstance().request(latestUrl, R.string.teacher_class_babys, params, new HttpCallback2() {

            @Override
            public void onSuccess(int requestCode, String jsonStr) {
                TeacherBabysParseBean result =
                        GsonUtil.fromJson(jsonStr, TeacherBabysParseBean.class);
                applyBabyList(result);
            }
        });
    }

    /**
     * A null result, a non-zero errcode or a null babys field each leave the old list and the
     * empty tip unchanged. An empty but non-null babys clears the list and keeps the tip visible.
     */
    private void applyBabyList(TeacherBabysParseBean result) {
        if (result != null && result.errcode == 0) {
            if (result.babys != null) {
                babies.clear();
                babies.addAll(result.babys);
                // The visibility is chosen before notifying the adapter, for example 3 babies
                // shows the list and 0 shows the tip.
                showEmptyView(babies.isEmpty());
                babyAdapter.notifyDataSetChanged();
            }
        }
    }

}
