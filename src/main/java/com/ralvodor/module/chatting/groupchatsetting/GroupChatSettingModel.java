/*
 * Implements the settings request layer by sending HTTP requests and passing loads on to
 * GroupInfoRepository. Each request method builds RequestParams with groupid and any other fields
 * and calls setActivityShowLoading(null, false). It then sends the request through the HttpClient
 * singleton to an endpoint given as a string resource id. Results go straight to the caller's
 * callback. Group settings and member lists come from the repository created in the constructor.
 */
package com.ralvodor.module.chatting.groupchatsetting;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatSettingsBean;
import com.ralvodor.sharelibrary.group.GroupInfoRepository;

import java.util.List;

public class GroupChatSettingModel implements GroupChatSettingContract.GroupChatSettingApi {

    /**
     * Created once per model from the given context and used only by the two load methods.
     */
    GroupInfoRepository shareService;

    public GroupChatSettingModel(Context context) {
        shareService = GroupInfoRepository.create(context);
    }

    @Override
    public void requestUpdateGroupName(String groupId, String groupName, HttpCallback callback) {
        RequestParams rq = new RequestParams();
        // Every request in this class makes this same loading call before adding parameters.
        rq.setActivityShowLoading(null, false);
        rq.addParam("name", groupName);
        rq.addParam("groupid", groupId);
        // The endpoint is a string resource id resolved by HttpClient; the name update and the
        // avatar update share it.
        HttpClient.getInstance().request(R.string.bm_chat_group_update, rq, callback);
    }

    @Override
    public void requestUpdateGroupNickName(String groupId, String groupMemberNickName, HttpCallback callback) {
        // The group member nickname goes to its own updateNick resource under the nick key.
        RequestParams rq = new RequestParams();
        rq.setActivityShowLoading(null, false);
        rq.addParam("groupid", groupId);
        rq.addParam("nick", groupMemberNickName);
        HttpClient.getInstance().request(R.string.bm_chat_group_updateNick, rq, callback);
    }

    @Override
    public void requestUpdateGroupAvatar(String groupId, String url, HttpCallback callback) {
        RequestParams rq = new RequestParams();
        rq.setActivityShowLoading(null, false);
        rq.addParam("groupid", groupId);
        rq.addParam("avatar", url);
        // Same resource as the name update, but the request carries avatar instead of name.
        HttpClient.getInstance().request(R.string.bm_chat_group_update, rq, callback);
    }

    @Override
    public void loadGroupSettings(String groupId, RequestCallback<GroupChatSettingsBean> callback) {
        // The callback is handed to the repository unchanged, so its calling thread and error
        // reporting are set by the repository.
        shareService.loadSettings(groupId,callback);
    }

    @Override
    public void loadGroupMembers(String groupId, RequestCallback<List<GroupChatMemberBean.MembersBean>> callback) {
        // Members come back as GroupChatMemberBean.MembersBean items, passed through from the
        // repository.
        shareService.fetchMembers(groupId,callback);
    }

    @Override
    public void requestInviteVerify(String groupId, boolean truencharge, HttpCallback callback) {

    }

    @Override
    public void requestMuteAll(String groupId, HttpCallback callback) {
        RequestParams rq = new RequestParams();
        rq.setActivityShowLoading(null, false);
        rq.addParam("groupid", groupId);
        // Mute-all sends only the groupid; cancel below uses the cancelMute resource with the same
        // single parameter.
        HttpClient.getInstance().request(R.string.bm_chat_group_muteAll, rq, callback);
    }

    @Override
    public void requestCancelMuteAll(String groupId, HttpCallback callback) {
        RequestParams rq = new RequestParams();
        rq.setActivityShowLoading(null, false);
        rq.addParam("groupid", groupId);
        HttpClient.getInstance().request(R.string.bm_chat_group_cancelMute, rq, callback);

    }

    @Override
    public void requestExitGroup(String groupId, HttpCallback callback) {
        RequestParams rq = new RequestParams();
        rq.setActivityShowLoading(null, false);
        rq.addParam("groupid", groupId);
        // Exit and dismiss send only the groupid and differ only in their resource.
        HttpClient.getInstance().request(R.string.bm_chat_group_exit, rq, callback);
    }

    @Override
    public void requestDismissGroup(String groupId, HttpCallback callback) {
        RequestParams rq = new RequestParams();
        rq.setActivityShowLoading(null, false);
        rq.addParam("groupid", groupId);
        HttpClient.getInstance().request(R.string.bm_chat_group_dismiss, rq, callback);
    }

    @Override
    public void requestAddMembers(String groupId, String addString, HttpCallback callback) {
        RequestParams rq = new RequestParams();
        rq.setActivityShowLoading(null, false);
        rq.addParam("groupid", groupId);
        // The whole id string goes in as imids unchanged, so the caller decides how several ids
        // are joined.
        rq.addParam("imids", addString);
        HttpClient.getInstance().request(R.string.bm_chat_group_add, rq, callback);
    }

    @Override
    public void requestRemoveMembers(String groupId, String addString, HttpCallback callback) {
        RequestParams rq = new RequestParams();
        rq.setActivityShowLoading(null, false);
        rq.addParam("groupid", groupId);
        rq.addParam("imids", addString);
        // The removal goes to the kickout resource with the same imids parameter that adding uses.
        HttpClient.getInstance().request(R.string.bm_chat_group_kickout, rq, callback);
    }


}
