/*
 * Loads a group's members through GroupInfoRepository and forwards a non-empty result to the
 * member list view. On error it shows a network toast and leaves the view unchanged.
 */
package com.ralvodor.module.chatting.groupmemberlist;

import android.content.Context;

import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean;
import com.ralvodor.sharelibrary.group.GroupInfoRepository;
import com.ralvodor.util.ToastUtils;

import java.util.List;

public class GroupMemberPresenter implements GroupMemberListContract.Presenter {

    private Context mContext;
    private GroupMemberListContract.View2 view;
    private GroupInfoRepository model;

    public GroupMemberPresenter(Context context, GroupMemberListContract.View2 view) {
        this.mContext = context;
        this.view = view;
        this.model = GroupInfoRepository.create(context);
    }

    @Override
    public void loadMembers(String groupId) {
        model.loadMembers(groupId, new RequestCallback<List<GroupChatMemberBean.MembersBean>>() {
            @Override
            public void onSuccess(List<GroupChatMemberBean.MembersBean> members) {
                // A null or empty result does not call the view, so the screen keeps its current
                // rows and shows no message.
                if (members != null && !members.isEmpty()) {
                    view.showGroupMembers(members);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Every error shows the same network-unavailable toast, whatever errCode and
                // errMsg say.
                ToastUtils.showCenterToastRes(mContext, R.string.network_unavailable);
            }

            @Override
            public void onProgress(float progress) {

            }
        });

    }
}
