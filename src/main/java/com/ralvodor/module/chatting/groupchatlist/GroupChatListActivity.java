/*
 * Shows the group chats the user belongs to, split into kindergarten sections and a self-created
 * section. initData asks GroupLoader for the user's groups and keeps only their ids. loadGroups
 * then asks GroupInfoRepository for the GroupInfo records behind those ids. buildGroupItems
 * flattens the records into header beans and group rows, and these replace the adapter's data.
 * Tapping a row opens the group chat screen for that group, and the screen closes when a
 * ConversationRemovedEvent arrives.
 */
package com.ralvodor.module.chatting.groupchatlist;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralvodor.chat.message.GroupLoader;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.model.ConversationRemovedEvent;
import com.ralvodor.sharelibrary.database.bean.GroupInfo;
import com.ralvodor.sharelibrary.group.GroupInfoRepository;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.util.ActivityNavigator;
import com.ralvodor.util.DensityUtil;
import com.easemob.chat.EMGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 群聊列表
 */
public class GroupChatListActivity extends ModuleBaseActivity {

    /**
     * Holds the title, the list, the empty text and the loading view; both load callbacks switch
     * between these states through it.
     */
    private CusRelativeLayout contentLayout;
    /**
     * The list inside contentLayout; it is a RefreshListView, which is why the next lines cast it.
     */
    private ListView listView;
    private GroupChatListAdapter adapter;
    /**
     * Set in initData before the first request goes out, so loadGroups can use it when the server
     * callback fires.
     */
    private GroupInfoRepository groupInfoManager;

    @Override
    protected void initParams() {
        setContentView(R.layout.bm_general_layout_custom);
    }

    @Override
    protected void initViews() {

        contentLayout = findViewById(R.id.rel_content);
        listView = contentLayout.refreshListView;
        ((RefreshListView) listView).setPullLoadEnable(false);
        ((RefreshListView) listView).setPullRefreshEnable(false);

        contentLayout.titleTextView.setText(R.string.bm_group_chat);

        // An empty 60dp footer adds blank space below the last row.
        View footerView = new View(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 60.0F)));
        listView.addFooterView(footerView);

        // Only group rows get this listener; it reads the GroupInfo that
        // GroupInfoViewHolder.bindData stores as the row's tag, so header rows never reach it.
        adapter = new GroupChatListAdapter(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GroupInfo groupInfo = (GroupInfo) v.getTag();
                if (groupInfo != null) {
                    Bundle extras = new Bundle();
                    // The group id is passed under the "userId" key of the extras.
                    extras.putString("userId", groupInfo.groupid);
                    ActivityNavigator.startActivity(GroupChatListActivity.this, "com.ralvodor.app.chatting.group", extras);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        groupInfoManager = GroupInfoRepository.create(this);
        GroupLoader.loadGroupsFromServer(new RequestCallback<List<EMGroup>>() {
            @Override
            public void onSuccess(List<EMGroup> groups) {
                // A null or empty server list shows the empty text and never queries the
                // repository.
                if (groups != null && !groups.isEmpty()) {
                    List<String> groupIds = new ArrayList<>();
                    for (EMGroup group : groups) {
                        groupIds.add(group.getGroupId());
                    }

                    loadGroups(groupIds);
                } else {
                    contentLayout.setEmptyText(getString(R.string.bm_chat_group_list_empty));
                }
            }

            // Server errors are ignored, so the list and the empty state stay as they were.
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(float v) {

            }
        });
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * Any removed-conversation event closes the screen, whichever conversation it names.
     */
    public void onEvent(ConversationRemovedEvent event) {
        finish();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Resolves the ids into GroupInfo records. Both success and error go back to the list view,
     * and a non-empty result replaces the whole adapter data.
     */
    private void loadGroups(List<String> groupIds) {
        groupInfoManager.loadGroups(groupIds, new RequestCallback<List<GroupInfo>>() {
            @Override
            public void onSuccess(List<GroupInfo> groups) {
                contentLayout.showListView();

                if (groups != null && !groups.isEmpty()) {
                    List<Object> list = buildGroupItems(groups);
                    // The data is cleared first, so a second load replaces the rows and does not
                    // add to them.
                    adapter.getData().clear();
                    adapter.getData().addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    contentLayout.setEmptyText(getString(R.string.bm_chat_group_list_empty));
                }
            }

            @Override
            public void onError(int code, String msg) {
                contentLayout.showListView();
            }

            @Override
            public void onProgress(float v) {
                // Only a progress value of exactly 50 shows the loading view; every other value is
                // ignored.
                if (v == 50f) {
                    contentLayout.showLoadingView();
                }
            }
        });
    }

    /**
     * Groups that are not self-created are put in buckets by kindergarten name. Each bucket
     * becomes a header plus its groups, with verified buckets placed before unverified ones.
     * Self-created groups come last under one header with verify -1. Example: A(k1, verified),
     * B(self), C(k2, unverified), D(k1) gives [header k1, A, D, header k2, C, header self, B].
     */
    private List<Object> buildGroupItems(List<GroupInfo> groups) {
        Map<String, List<GroupInfo>> groupsByKindergarten = new HashMap<>();
        List<GroupInfo> selfCreatedGroups = new ArrayList<>();
        for (GroupInfo groupInfo : groups) {
            if (groupInfo.isSelfCreated()) {
                selfCreatedGroups.add(groupInfo);
            } else {
                // A HashMap accepts a null kindergarten name as a key, so groups with no name
                // share one bucket.
                List<GroupInfo> groupList = groupsByKindergarten.get(groupInfo.kindergartenname);
                if (groupList == null) {
                    groupList = new ArrayList<>();
                }

                groupList.add(groupInfo);
                groupsByKindergarten.put(groupInfo.kindergartenname, groupList);
            }
        }

        List<Object> list = new ArrayList<>();
        Set<Map.Entry<String, List<GroupInfo>>> entrySet = groupsByKindergarten.entrySet();
        List<Object> verifiedGroups = new ArrayList<>();
        List<Object> unverifiedGroups = new ArrayList<>();
        // Buckets come out in HashMap order, not in the order the server returned them, so
        // kindergarten sections are not sorted.
        for (Map.Entry<String, List<GroupInfo>> entry : entrySet) {
            // The first group in a bucket decides both the bucket's section and its header tag,
            // even if other groups in the bucket have a different verified value.
            List<Object> parent = entry.getValue().get(0).isVerified() ? verifiedGroups : unverifiedGroups;
            parent.add(new GroupChatListAdapter.GroupNameViewBean(entry.getValue().get(0).verified, entry.getValue().get(0).kindergartenname));
            parent.addAll(entry.getValue());
        }

        list.addAll(verifiedGroups);
        list.addAll(unverifiedGroups);

        if (!selfCreatedGroups.isEmpty()) {
            // A verify value of -1 makes GroupNameViewHolder hide the tag on this header.
            list.add(new GroupChatListAdapter.GroupNameViewBean(-1, getString(R.string.bm_chat_group_self_created)));
            list.addAll(selfCreatedGroups);
        }

        return list;
    }
}
