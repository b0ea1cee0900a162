/*
 * Declares the contracts between the member list screen and GroupMemberPresenter; Marker declares
 * no methods.
 */
package com.ralvodor.module.chatting.groupmemberlist;

import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean;

import java.util.List;

public class GroupMemberListContract {

    interface View2 {
        void showGroupMembers(List<GroupChatMemberBean.MembersBean> list);
    }

    interface Marker {

    }

    interface Presenter {
        void loadMembers(String groupId);
    }

}
