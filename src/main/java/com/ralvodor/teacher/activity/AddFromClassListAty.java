/*
 * Shows the members of one class in a list. processBiz reads the intent extras, sets the title and
 * creates the ContactsAdapter over the shared contacts list, then loadMembers fetches the members
 * and refills that list for the adapter to draw. Share params in the intent put the adapter in
 * forward mode; without them it is a plain member list. The back button or a FinishEvent closes
 * the screen.
 */
package com.ralvodor.teacher.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ContactsBeanV2;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.FinishEvent;
import com.ralvodor.helper.ScrollHeaderController;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.ClassParentsParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ContactsAdapter;
import com.ralvodor.util.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The members of one class, grouped, from teacher_checkin_class_parents. Opened from the class
 * function grid ("classCheckin" + "checkinid") to see and chat with members, or from
 * ChatHomeSelectClassActivity ("checkinid", AppConstants.TITLE_NAME and the share params under
 * AppConstants.MAP_PARAMS_KEY) to forward content to the member tapped.
 */
public class AddFromClassListAty extends FrameBaseActivity {

    /**
     * Read from the "classCheckin" extra; null when opened without it, in which case the title
     * comes only from the title extra and manager mode is off.
     */
    private CheckinClassBean classBean;
    private String checkinId;
    private View backButton;
    private TextView titleText;
    private RefreshListView listView;
    private ContactsAdapter adapter;
    /**
     * The single list the adapter is built on; loadMembers refills it in place so the adapter sees
     * the new rows.
     */
    private final ArrayList<ContactsBeanV2> contacts = new ArrayList<>();

    public CheckinClassBean getCheckinClassBean() {
        return classBean;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.add_teacher_list);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        listView = (RefreshListView) findViewById(R.id.list_teacher);
        // Both pulls are turned off: the list is loaded once and has no paging.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // Uses titleText and listView, so findViewById must have run before this.
        classBean = getIntent().getParcelableExtra("classCheckin");
        checkinId = getIntent().getStringExtra("checkinid");
        String title = getIntent().getStringExtra(AppConstants.TITLE_NAME);
        // The class name is used only when the title extra is empty and a class bean exists:
        // opened from the grid with no title it shows the class name, otherwise the title extra is
        // shown as given.
        titleText.setText(TextUtils.isEmpty(title) && classBean != null ? classBean.classname : title);

        adapter = new ContactsAdapter(this, contacts, checkinId, listView);
        adapter.setManager(classBean != null && classBean.isManager());
        // The Serializable extra is cast unchecked; its mere presence switches the adapter into
        // forward mode.
        HashMap<String, String> shareParams = (HashMap<String, String>) getIntent().getSerializableExtra(AppConstants.MAP_PARAMS_KEY);
        if (shareParams != null) {
            adapter.setShareParams(shareParams);
            adapter.setForwardMode(true);
        }
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ScrollHeaderController(findViewById(R.id.list_float_divider), listView, adapter));
        loadMembers();
    }

    private void loadMembers() {
        RequestParams params = new RequestParams();
        params.setActivityShowLoading(this, true);
        params.addParam("checkinid", checkinId);
        HttpClient.getInstance().request(R.string.teacher_checkin_class_parents, params, new HttpCallback2() {
            @Override
            public void onSuccess(int task, String json) {
                ClassParentsParseBean bean = GsonUtil.fromJson(json, ClassParentsParseBean.class);
                // On a failed, unparsable or member-less answer the method returns before
                // clearing, so rows already shown stay.
                if (bean == null || !bean.isSuccess() || bean.parents == null) {
                    return;
                }
                // Cleared first so a second load replaces the rows instead of appending
                // duplicates.
                contacts.clear();
                for (ClassParentsParseBean.ParentsBean parent : bean.parents) {
                    contacts.add(parent.toContactsBeanV2());
                }
                // Sorted by ContactsBeanV2's own ordering before the adapter redraws.
                Collections.sort(contacts);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navi_bar_leftbtn) {
            finish();
        }
    }

    /** A forward that went out closes the picker. */
    public void onEvent(FinishEvent event) {
        finish();
    }
}
