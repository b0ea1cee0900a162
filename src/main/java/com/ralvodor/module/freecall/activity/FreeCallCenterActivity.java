/*
 * Lists the contacts a certified teacher can call for free and links to the other free-call
 * screens. findViewById inflates a list header and requests READ_CONTACTS when it is missing.
 * processBiz then checks that permission and the CERTIFIED_TEACHER flag before asking
 * FreeCallQueryPresenter to query. The presenter answers through setRemainTimes, setContactList or
 * setUpdateView. Tapping a row opens FreeCallActivity for that contact, and a FreeCallHandUpEvent
 * triggers the same query again.
 */
package com.ralvodor.module.freecall.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.bean.FreeCallHandUpEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.module.freecall.adapter.FreeCallMemberAdapter;
import com.ralvodor.module.freecall.presenter.FreeCallQueryPresenter;
import com.ralvodor.module.freecall.view.FreeCallContactView;
import com.ralvodor.mvp_base.BaseMvpActivity;
import com.ralvodor.permission.PermissionCallback;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.RoundProgressBar;
import com.ralvodor.sharelibrary.view.TextFont;

import java.util.ArrayList;
import java.util.List;

public class FreeCallCenterActivity extends BaseMvpActivity<FreeCallContactView, FreeCallQueryPresenter> implements FreeCallContactView {


    private View headerView;
    private View footerView;
    private RoundButton updateButton;
    private TextFont aboutText;
    private ListView friendListView;
    private RelativeLayout emptyLayout;
    private RoundProgressBar remainProgress;
    private TextView exchangeText;
    private RelativeLayout normalTopLayout;
    private RelativeLayout updateTopLayout;
    private Button commitButton;
    private RelativeLayout contactEntryLayout;


    /**
     * Holds the presenter's lists. setContactList appends parentContacts into contacts, so
     * contacts can end up holding both groups.
     */
    private ArrayList<FreeCallContactBean> contacts;
    private ArrayList<FreeCallContactBean> parentContacts;
    /**
     * What the adapter shows: contacts with parents appended, parentContacts alone, or an empty
     * list when neither group has items.
     */
    private List<FreeCallContactBean> displayedContacts;
    private FreeCallMemberAdapter contactAdapter;
    private TextView titleText;
    private View navBackView;


    @Override
    public FreeCallQueryPresenter initPresenter() {
        return new FreeCallQueryPresenter();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_freecall_center);
        // Registered here and unregistered in onDestroy, so onEvent receives hang-up events for
        // the whole life of the screen.
        EventBus.register(this);
    }

    @Override
    protected void findViewById() {

        // The header holds the remaining-times ring, the top bars and several links. It is
        // attached to the list in processBiz.
        headerView = getLayoutInflater().inflate(R.layout.activity_freecall_center_top_header, null);
        footerView = getLayoutInflater().inflate(R.layout.activity_freecall_center_empty_tip_foot, null);

        contactEntryLayout = (RelativeLayout) headerView.findViewById(R.id.rel_free_call_contact);

        commitButton = (Button) findViewById(com.ralvodor.wallet.R.id.btn_commit);
        commitButton.setVisibility(View.VISIBLE);
        navBackView = findViewById(com.ralvodor.wallet.R.id.navi_bar_leftbtn);
        navBackView.setVisibility(View.VISIBLE);
        aboutText = (TextFont) headerView.findViewById(R.id.tv_about_freecall);
        exchangeText = (TextView) headerView.findViewById(R.id.tv_exchange_freecall);
        remainProgress = (RoundProgressBar) headerView.findViewById(R.id.free_calll_round_progress);
        titleText = (TextView) findViewById(com.ralvodor.wallet.R.id.title_bar_center_text);
        updateButton = (RoundButton) headerView.findViewById(R.id.btn_update);
        normalTopLayout = (RelativeLayout) headerView.findViewById(R.id.rel_freecall_top_normal);
        updateTopLayout = (RelativeLayout) headerView.findViewById(R.id.rel_freecall_top_update);
        emptyLayout = (RelativeLayout) findViewById(R.id.rel_friend_list_empty);
        friendListView = (ListView) findViewById(R.id.lv_friend);
        PublicUtils.bindScrollToTop(findViewById(com.ralvodor.wallet.R.id.rel_top), friendListView);


        // Once the permission is granted, processBiz runs again to load the list. processBiz checks
        // the permission again on its own and stops early if it is missing.
        if (android.os.Build.VERSION.SDK_INT >= 23
                && !PermissionManager.getInstance().hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS};
            PermissionManager permissionManager = PermissionManager.getInstance();
            permissionManager.requestPermissions(this, PERMISSIONS, new PermissionCallback() {
                @Override
                public void onGranted() {
                    FreeCallCenterActivity.this.processBiz();
                }

                @Override
                public void onDenied(String permission) {
                }
            });
        }

    }

    @Override
    protected void setListener() {
        commitButton.setOnClickListener(this);
        contactEntryLayout.setOnClickListener(this);
        navBackView.setOnClickListener(this);
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                AppLogger.logInfo("ciick position:"+position);
                // The header takes list position 0, so row n maps to displayedContacts.get(n - 1).
                // Tapping the first contact gives position 1 and index 0, and a tap on the header
                // is ignored.
                if((position-1)>=0) {
                    AppLogger.logInfo("ciick item:" + displayedContacts.get(position - 1));
                    FreeCallContactBean contact = displayedContacts.get(position - 1);
                    String contactMobile = contact.mobile;
                    // Both the user's stored "mobile" and the contact's number must pass
                    // isValidPhone. A centered toast says which one failed, and nothing is
                    // launched.
                    if (PublicUtils.isValidPhone(PrefsHelper.getString("mobile", ""))) {
                        if (PublicUtils.isValidPhone(contactMobile)) {
                            Intent intent = new Intent();
                            intent.putExtra("FREE_CALL_ACTION", contact);
                            intent.setClass(FreeCallCenterActivity.this, FreeCallActivity.class);
                            ActivityLauncher.startActivity(FreeCallCenterActivity.this, intent);
                        } else {
                            ToastUtils.showCenterToastRes(FreeCallCenterActivity.this, R.string.freecall_illegal_mobile);
                        }
                    } else {
                        ToastUtils.showCenterToastRes(FreeCallCenterActivity.this, R.string.freecall_illegal_user_mobile);
                    }
                }
            }
        });
        updateButton.setOnClickListener(this);
        aboutText.setOnClickListener(this);
        exchangeText.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
            boolean isPermissionGranted = PermissionManager.getInstance().hasPermission(this, Manifest.permission.READ_CONTACTS);
            // The permission is enforced only from API 23 up. On older devices the value computed
            // above is not consulted.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isPermissionGranted) {
                Toast.makeText(this, "您没有允许该应用读取通讯录的权限", Toast.LENGTH_SHORT).show();
                return;
            }
        // A stored value above 0 counts as certified. The default of 0 shows a toast and closes
        // the screen.
        boolean isTeacher = PrefsHelper.getInt("CERTIFIED_TEACHER",0) > 0;
        if (isTeacher) {

            titleText.setText(getString(R.string.freecall_title));
            commitButton.setText(getString(R.string.freecall_history_title));
            // Added with isSelectable false, so the header cannot be chosen as a list item.
            friendListView.addHeaderView(headerView, null, false);
            mPresenter.query(this, false);
        }else{
            ToastUtils.showCenterToastRes(this,R.string.freecall_no_permission);
            finish();
        }
    }

    @Override
    public void showLoadingView() {

    }

    @Override
    public void stopLoadingView() {

    }

    @Override
    public void setReTryView() {

    }

    /**
     * Each of the header links and the title-bar button hands navigation to the presenter. Only
     * back is handled here, by closing the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.ralvodor.wallet.R.id.btn_commit:
                mPresenter.openHistory();
                break;
            case R.id.rel_free_call_contact:
                mPresenter.openPhoneContacts();
                break;
            case com.ralvodor.wallet.R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.tv_about_freecall:
                mPresenter.openAbout();
                break;
            case R.id.tv_exchange_freecall:
                mPresenter.openGiftExchange();
                break;
            case R.id.btn_update:
                mPresenter.openUpdate();
                break;
        }
    }

    @Override
    public void setRemainTimes(int remianTimes) {
        // The ring's maximum becomes the remaining count and its progress is reset to 0. For
        // example, 5 remaining gives max 5 and progress 0.
        remainProgress.setMax(remianTimes);
        remainProgress.setProgress(0);
    }

    @Override
    public void setContactList(List<FreeCallContactBean> contacts, List<FreeCallContactBean> parentContacts) {
        // The casts need the presenter to pass ArrayList instances; any other List type throws
        // ClassCastException. The same objects are kept, not copies.
        this.contacts = (ArrayList<FreeCallContactBean>) contacts;
        this.parentContacts = (ArrayList<FreeCallContactBean>) parentContacts;
        // Empty fallback that the adapter gets when neither group has items.
        displayedContacts = new ArrayList<FreeCallContactBean>() {
        };
        // The first item of each group gets showTag and the last loses its divider. Example: 3
        // contacts and 2 parents give a 5-item list with showTag on items 0 and 3 and showDivider
        // false on items 2 and 4.
        if (this.contacts != null && this.contacts.size() > 0) {
            this.contacts.get(0).showTag = true;
            this.contacts.get(this.contacts.size() - 1).showDivider = false;
        }
        if (this.parentContacts != null && this.parentContacts.size() > 0) {
            for (FreeCallContactBean bean:this.parentContacts){
                // Every parent entry is flagged isParent before the merge, so the flag survives in
                // the combined list.
                bean.isParent =true;
            }
            this.parentContacts.get(0).showTag = true;
            this.parentContacts.get(this.parentContacts.size() - 1).showDivider = false;

        }

        if (this.contacts != null && this.contacts.size() > 0) {
            if (this.parentContacts != null && this.parentContacts.size() > 0) {
                // Appends in place to the list the presenter passed in.
                this.contacts.addAll(this.parentContacts);
            }
            displayedContacts = this.contacts;

        } else if (this.parentContacts != null && this.parentContacts.size() > 0) {
            displayedContacts = this.parentContacts;
        }


        // A successful list load always swaps the update prompt for the normal top bar.
        updateTopLayout.setVisibility(View.GONE);

        normalTopLayout.setVisibility(View.VISIBLE);


        // A new adapter is created on every load, including the reload after a hang-up, rather
        // than updating the old one.
        contactAdapter = new FreeCallMemberAdapter(FreeCallCenterActivity.this, displayedContacts);
        friendListView.setAdapter(contactAdapter);


    }

    @Override
    public void setUpdateView() {
        // Shows the update prompt. The rebuilt adapter gets whatever displayedContacts holds,
        // which is null if setContactList has not run yet.
        updateTopLayout.setVisibility(View.VISIBLE);
        normalTopLayout.setVisibility(View.GONE);
        contactAdapter = new FreeCallMemberAdapter(FreeCallCenterActivity.this, displayedContacts);
        friendListView.setAdapter(contactAdapter);
    }

    @Override
    public void showToast(String strId) {
        ToastUtils.showToastLong(this, strId);
    }

    @Override
    public void showToast(int strId) {
        ToastUtils.showToastRes(this, strId);
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * Invoked through EventBus when FreeCallActivity's phone listener reports the line going idle.
     * It re-queries so the remaining times and the list are refreshed.
     */
    public void onEvent(FreeCallHandUpEvent event) {
        AppLogger.logInfo("免费电话挂断，刷新免费电话界面数据");
        mPresenter.query(this, false);
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        super.onDestroy();
    }

}
