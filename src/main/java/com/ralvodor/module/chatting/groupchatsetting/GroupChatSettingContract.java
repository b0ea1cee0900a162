/*
 * Groups the interfaces of the group chat settings screen: a view, two presenter shapes and a data
 * API. GroupChatSettingView takes display updates, dialogs and success or failure reports.
 * GroupChatSettingPresenter and Presenter each list the actions the screen can start, keyed by
 * group id. GroupChatSettingApi is the request layer that GroupChatSettingModel implements. There,
 * changes go through HttpCallback and loads return typed results through RequestCallback.
 */
package com.ralvodor.module.chatting.groupchatsetting;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatSettingsBean;
import com.ralvodor.sharelibrary.view.BottomDialog;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.ralvodor.view.dialog.DialogBtnClickListener;

import java.util.ArrayList;
import java.util.List;

public class GroupChatSettingContract {
    /**
     * Display side: the set methods redraw a single field, the dialog methods ask the user, and
     * each Sucess or Fail pair reports how one request ended.
     */
    public interface GroupChatSettingView {

        void showEditAvatarDialog();

        /**
         * 重设群名
         */
        void setGroupName(String name);

        /**
         * 重设群名片
         */
        void setGroupNickName(String name);

        /**
         * 重设群头像
         */
        void setGroupAvatar(String url);

        void showForbidChatDialog();

        /**
         * Shows items as choices in a bottom sheet; the listener receives the chosen item, and
         * cancelFocus is passed through.
         */
        void showBottomDialog(List<String> items, boolean cancelFocus, BottomDialog.OnItemClickListener listener);

        /**
         * Opens member selection with the given contacts; isAdd picks adding rather than removing.
         */
        void gotoAddOrRemoveMembers(ArrayList<SelectGroupMemberViewBean> contacts, boolean isAdd);

        void showPopDialog(String named, String content, DialogBtnClickListener listener);

        void setMessageMonitorVisiblity();

        void onUpdateGroupNameSucess(String groupName);

        void onUpdateGroupAvatarSucess(String avatar);

        void onUpdateGroupNickNameSucess(String nick);

        void onSetForbidChatSucess();

        void onSetForbidChatFail();

        void onCancelForbidChatSucess();

        void onCancelForbidChatFail();

        void onDeleteAndExitGroupSucess();

        void onDeleteAndExitGroupFail();

        void onDismissGroupSucess();

        void onDismissGroupFail();

        /**
         * 展示群信息
         */
        void showGroupChatSetting(GroupChatSettingsBean.InfoBean infoBean);
    }

    public interface GroupChatSettingPresenter {
        /**
         * 群资料
         */
        void loadGroupInfo(String groupId);

        /**
         * Members to add or remove are passed as a single string, not a list.
         */
        void addMembers(String groupId, String addString);

        void removeMembers(String groupId, String removeString);

        void inviteMembers(String groupId, String addString, boolean truencharge);

        /**
         * 设置忽略
         */
        void setMessageIgnore(String groupId, boolean isMute, String imid, String imids, boolean agree);

        /**
         * 取消忽略
         */
        void cancelMessageIgnore(String groupId, boolean isMute, String imid, String imids, boolean agree);

        void start();

        /**
         * 重设群名
         */
        void updateGroupName(String groupId,String name);

        /**
         * 重设群名片
         */
        void updateGroupNickName(String groupId,String name);

        /**
         * 重设群头像
         */
        void updateGroupAvatar(String groupId,String url);

        /**
         * 群禁言
         */
        void muteAll(String groupId);

        /**
         * 取消群禁言
         */
        void cancelMuteAll(String groupId);

        /**
         * 设置邀请时是否需要群主验证
         */
        void setInviteVerify(String groupId);

        /**
         * 退群
         */
        void exitGroup(String groupId);

        /**
         * 解散群
         */
        void dismissGroup(String groupId);
    }

    /**
     * Request layer. Methods that change something report through HttpCallback, while the two load
     * methods return typed results through RequestCallback.
     */
    public interface GroupChatSettingApi{

        void requestUpdateGroupName(String groupId, String nickname, HttpCallback callback);

        void requestMuteAll(String groupId, HttpCallback callback);

        /**
         * Changes the current member's nickname in the group rather than the group's name.
         */
        void requestUpdateGroupNickName(String groupId, String groupMemberNickName,HttpCallback callback);

        void requestUpdateGroupAvatar(String groupId, String url,HttpCallback callback);

        /**
         * 加载群信息
         */
        void loadGroupSettings(String groupId, RequestCallback<GroupChatSettingsBean> callback);

        /**
         * 加载 群内 成员列表
         */
        void loadGroupMembers(String groupId, RequestCallback<List<GroupChatMemberBean.MembersBean>> callback);

        void requestInviteVerify(String groupId, boolean truencharge, HttpCallback callback);

        void requestCancelMuteAll(String groupId, HttpCallback callback);

        void requestExitGroup(String groupId, HttpCallback callback);

        void requestDismissGroup(String groupId, HttpCallback callback);

        /**
         * The add and remove methods both take the member ids as one string; the model sends it as
         * the imids parameter.
         */
        void requestAddMembers(String groupId, String addString, HttpCallback callback);

        void requestRemoveMembers(String groupId, String addString, HttpCallback callback);


    }
    /**
     * What the settings screen asks of its presenter (GroupChatSettingPresenter).
     */
    public interface Presenter {
        /**
         * A second set of presenter actions. Several overlap with GroupChatSettingPresenter but
         * use different names, such as muteAllMembers and muteAll.
         */
        void loadData();

        /**
         * Takes the caller's own id and a flag telling whether members are being added.
         */
        void setMessageMonitor(String groupId, String mSelfJid, boolean isAddMembers);

        void addGroupMembers(String groupId, String userIds);

        void removeGroupMembers(String groupId, String userIds);

        void loadGroupSettingsById(String groupId);

        void updateGroupNickName(String groupId, String nickName);

        void updateGroupName(String groupId, String name);

        void updateGroupAvatar(String groupId, String avatar);

        /**
         * Has the same parameters as updateGroupSettings, except that the first flag is isMute
         * here and isTop there.
         */
        void saveGroupSettings(String groupId, boolean isMute, String userId, String name, boolean isGroup);

        void muteAllMembers(String groupId);

        void cancelMuteAll(String groupId);

        void updateGroupSettings(String groupId, boolean isTop, String userId, String name, boolean isGroup);

        void exitGroup(String groupId);

        void dismissGroup(String groupId);

        void forbidChat(String groupId);
    }

}
