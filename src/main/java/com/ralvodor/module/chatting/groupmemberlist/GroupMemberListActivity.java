/*
 * Shows a group's members as a list, with the owner placed by an empty sort key and the others by
 * the pinyin of their nicknames. initData reads the group id and owner id from the intent, builds
 * the adapter with that owner id, and asks GroupMemberPresenter to load the members. The
 * presenter's reply arrives in showGroupMembers, which sorts the list and hands it to the adapter.
 * Tapping a member opens a user-info screen with that member's id and nickname.
 */
package com.ralvodor.module.chatting.groupmemberlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.util.ActivityNavigator;
import com.ralvodor.util.PinyinUtil;

import java.util.Collections;
import java.util.List;

import pull.pullableview.RefreshLayout;

public class GroupMemberListActivity extends ModuleBaseActivity implements GroupMemberAdapter.OnMemberClickListener, GroupMemberListContract.View2 {

    private CusRelativeLayoutOnlyTitle mTitleBar;
    private RefreshLayout refreshLayout;
    private GroupMemberAdapter adapter;
    private String mGroupId;
    private String mOwnerId;
    private GroupMemberListContract.Presenter presenter;

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_chat_activity_group_member_list);
    }

    @Override
    protected void initViews() {
        mTitleBar = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);
        mTitleBar.backTextView.setVisibility(View.GONE);
        mTitleBar.titleTextView.setText(R.string.bm_chat_group_member_list_title);
        refreshLayout = (RefreshLayout) findViewById(R.id.listview);
    }

    // configures the member list and attaches the adapter
    private void handleNotificationIntent() {
        refreshLayout.setPullEnabled(false, true);
        refreshLayout.setRefreshing(false);
        adapter = new GroupMemberAdapter(this, mOwnerId, this);
        refreshLayout.setAdapter(adapter);
        // Marks the list as complete, since all members are delivered in one load.
        refreshLayout.setNoMoreData(true);
    }

    @Override
    protected void initListeners() {
        mTitleBar.backView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The group id arrives under the "userId" extra.
        mGroupId = getIntent().getStringExtra("userId");
        mOwnerId = getIntent().getStringExtra("INTENT_CHATTING_GROUP_OWNER");
        presenter = new GroupMemberPresenter(this, this);
        // The adapter is created before loadMembers is called, so a reply never finds adapter
        // null.
        handleNotificationIntent();
        presenter.loadMembers(mGroupId);
    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(GroupChatMemberBean.MembersBean item) {
        if (item != null) {
            Bundle bundle = new Bundle();
            // The member's numeric memberid and nickname are passed under keys the user-info
            // screen reads. The screen is opened by its action name.
            bundle.putLong("INTENT_MEMBER_ID", item.memberid);
            bundle.putString("INTENT_USER_NAME", item.nick);
            ActivityNavigator.startActivity(this, "com.ralvodor.app.userinfoshow", bundle);
        }
    }

    @Override
    public void showGroupMembers(List<GroupChatMemberBean.MembersBean> list) {
        // A null or empty list leaves the adapter untouched, so earlier rows stay on screen.
        if (list != null && list.size() > 0) {
            for (GroupChatMemberBean.MembersBean item : list) {
                // The owner gets an empty key, and an empty string orders before every non-empty
                // string under String.compareTo. Everyone else is keyed by the pinyin of their
                // nickname.
                item.sortKey = TextUtils.equals(mOwnerId, item.imid) ? "" : PinyinUtil.toPinyin(item.nick);
            }
            // The list is sorted in place by MembersBean's natural order before being shown, so
            // the caller's list is reordered too.
            Collections.sort(list);
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    }
}
