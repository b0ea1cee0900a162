/*
 * Drives the group chat settings screen by turning view actions into model requests and passing
 * the results back to the view. Server-backed actions go through GroupChatSettingModel; replies
 * are parsed as BaseBean, and only errcode 0 counts as success. Pin and mute changes never reach
 * the server: they update ConversationCache and broadcast a ConversationDataEvent through
 * ConversationHelper2 so other screens can refresh. Clearing chat records acts on the local
 * Easemob conversation and announces it with ChatRecordsClearedEvent. Loading starts in the
 * constructor, so the view must be ready for callbacks as soon as the presenter is built.
 */
package com.ralvodor.module.chatting.groupchatsetting;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.event.EventBus;
import com.ralvodor.homepage.conversation.data.ConversationCache;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatSettingsBean;
import com.ralvodor.sharelibrary.event.ChatRecordsClearedEvent;
import com.ralvodor.sharelibrary.model.ConversationDataEvent;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the context, view and group id given at construction and creates its own model, so each
 * presenter serves exactly one group.
 */
public class GroupChatSettingPresenter implements GroupChatSettingContract.Presenter {

    private Context context;
    private GroupChatSettingContract.GroupChatSettingView view;
    private String groupId;
    private GroupChatSettingContract.GroupChatSettingApi model;

    public GroupChatSettingPresenter(Context context, GroupChatSettingContract.GroupChatSettingView view, String groupId) {
        this.groupId = groupId;
        this.view = view;
        this.context = context;
        // The model is created before loadData runs, because loadData uses it straight away.
        model = new GroupChatSettingModel(context);
        // Settings are requested immediately, so showGroupChatSetting can arrive before the caller
        // has finished its own setup.
        loadData();

    }

    @Override
    public void loadData() {
        // Also runs after every successful member add or remove. Errors are ignored, so on failure
        // the view keeps whatever it showed last.
        model.loadGroupSettings(groupId, new RequestCallback<GroupChatSettingsBean>() {
            @Override
            public void onSuccess(GroupChatSettingsBean result) {
                // A reply without info is dropped silently rather than sent to the view as empty
                // settings.
                if (result != null && result.info != null) {
                    view.showGroupChatSetting(result.info);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    @Override
    public void setMessageMonitor(String groupId, final String mSelfJid, final boolean isAddMembers) {
        // Fetches the current members and maps each one to a SelectGroupMemberViewBean holding
        // imid, photo and nick for the add/remove picker.
        model.loadGroupMembers(groupId, new RequestCallback<List<GroupChatMemberBean.MembersBean>>() {
            @Override
            public void onSuccess(List<GroupChatMemberBean.MembersBean> result) {
                if (result != null) {
                    ArrayList<SelectGroupMemberViewBean> list = new ArrayList<>();
                    for (GroupChatMemberBean.MembersBean member : result) {
                        SelectGroupMemberViewBean memberBean = new SelectGroupMemberViewBean();
                        memberBean.imid = member.imid;
                        memberBean.photo = member.photo;
                        memberBean.nick = member.nick;
                        // When adding, every member is kept. When removing, the member whose imid
                        // matches mSelfJid is left out. For example, members A, B and self give
                        // three entries for adding and two for removing.
                        if (isAddMembers || !TextUtils.equals(mSelfJid, memberBean.imid)) {
                            list.add(memberBean);
                        }
                    }
                    // Runs even when the list is empty. Nothing is sent to the view when the
                    // member result is null.
                    view.gotoAddOrRemoveMembers(list, isAddMembers);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    @Override
    public void addGroupMembers(String groupId, String userIds) {
        // The settings are reloaded on any successful transport reply, without parsing errcode, so
        // the view always reflects the server's current state.
        model.requestAddMembers(groupId, userIds, new HttpCallback2() {
            @Override
            public void onSuccess(int type, String str) {
                loadData();
            }
        });
    }

    @Override
    public void removeGroupMembers(String groupId, String userIds) {
        model.requestRemoveMembers(groupId, userIds, new HttpCallback2() {
            @Override
            public void onSuccess(int type, String str) {
                loadData();
            }
        });
    }

    @Override
    public void loadGroupSettingsById(String groupId) {

    }

    @Override
    public void updateGroupNickName(String groupId, final String nickName) {

        // The name is passed back to the view only when the parsed reply has errcode 0. A reply
        // with a non-zero errcode shows nothing, and only a transport failure shows the toast.
        model.requestUpdateGroupName(groupId, nickName, new HttpCallback2() {
            @Override
            public void onSuccess(int type, String str) {
                BaseBean result = GsonUtil.fromJson(str, BaseBean.class);
                if (result != null && result.errcode == 0) {
                    view.onUpdateGroupNameSucess(nickName);
                }
            }

            @Override
            public void onFailure(int errcode, Throwable error) {
                ToastUtils.showCenterToast(context, "由于网络原因，设置群名失败，请稍后再试...");
            }
        });
    }

    @Override
    public void updateGroupName(String groupId, final String name) {
        // This follows the same pattern: the view callback fires only on errcode 0, and the toast
        // appears only on transport failure.
        model.requestUpdateGroupAvatar(groupId, name, new HttpCallback2() {
            @Override
            public void onSuccess(int type, String str) {
                BaseBean result = GsonUtil.fromJson(str, BaseBean.class);
                if (result != null && result.errcode == 0) {
                    view.onUpdateGroupAvatarSucess(name);
                }
            }

            @Override
            public void onFailure(int errcode, Throwable error) {
                ToastUtils.showCenterToast(context, "由于网络原因，设置群头像失败，请稍后再试...");
            }
        });
    }

    @Override
    public void updateGroupAvatar(String groupId, final String avatar) {
        // This follows the same pattern: errcode 0 reaches the view, and a transport failure shows
        // the toast.
        model.requestUpdateGroupNickName(groupId, avatar, new HttpCallback2() {
            @Override
            public void onSuccess(int type, String str) {
                BaseBean result = GsonUtil.fromJson(str, BaseBean.class);
                if (result != null && result.errcode == 0) {
                    view.onUpdateGroupNickNameSucess(avatar);
                }
            }

            @Override
            public void onFailure(int errcode, Throwable error) {
                ToastUtils.showCenterToast(context, "由于网络原因，设置群昵称失败，请稍后再试...");
            }
        });
    }

    @Override
    public void saveGroupSettings(String groupId, boolean isMute, String userId, String name, boolean isGroup) {
        ConversationDataEvent event = new ConversationDataEvent();
        event.chatId = groupId;
        event.type = 6;
        event.isInterruptionFree = isMute;
        event.topTime = System.currentTimeMillis();
        event.changed = true;
        event.userId = userId;
        event.title = name;
        // The existing pin time is read from the cache, so this event keeps the current pin state.
        // A stored 0 means the conversation is not pinned, which makes isTop false.
        event.topTime = ConversationCache.getTopTime(groupId);
        event.isTop = event.topTime != 0L;
        event.isGroup = isGroup;
        ConversationCache.setMute(event.chatId, event.isInterruptionFree);
        // Uses the plain post because the pin state is unchanged, so ConversationCache.topChatIds
        // does not need updating.
        ConversationHelper2.postConversationEvent(event);
    }

    @Override
    public void muteAllMembers(String groupId) {
        // A reply with a non-zero errcode and a transport failure both end in onSetForbidChatFail,
        // so the view always gets exactly one outcome.
        model.requestMuteAll(groupId, new HttpCallback2() {
            @Override
            public void onSuccess(int type, String str) {
                BaseBean result = GsonUtil.fromJson(str, BaseBean.class);
                if (result != null && result.errcode == 0) {
                    view.onSetForbidChatSucess();
                } else {
                    view.onSetForbidChatFail();
                }
            }

            @Override
            public void onFailure(int errcode, Throwable error) {
                view.onSetForbidChatFail();
            }
        });
    }


    @Override
    public void cancelMuteAll(String groupId) {
        // This mirrors muteAllMembers: errcode 0 means success, and any other reply or a failure
        // leads to onCancelForbidChatFail.
        model.requestCancelMuteAll(groupId, new HttpCallback2() {
            @Override
            public void onSuccess(int type, String str) {
                BaseBean result = GsonUtil.fromJson(str, BaseBean.class);
                if (result != null && result.errcode == 0) {
                    view.onCancelForbidChatSucess();
                } else {
                    view.onCancelForbidChatFail();
                }
            }

            @Override
            public void onFailure(int errcode, Throwable error) {
                view.onCancelForbidChatFail();
            }
        });
    }

    @Override
    public void updateGroupSettings(String groupId, boolean isTop, String userId, String name, boolean isGroup) {
        ConversationDataEvent event = new ConversationDataEvent();
        event.chatId = groupId;
        event.type = 5;
        event.isTop = isTop;
        event.topTime = System.currentTimeMillis();
        event.changed = true;
        event.userId = userId;
        event.title = name;
        event.isGroup = isGroup;
        event.isInterruptionFree = ConversationCache.isMute(groupId);
        // Pinning stores the current time as the pin time. Unpinning stores 0, the value that
        // hasConversation and saveGroupSettings read as "not pinned".
        if (event.isTop) {
            ConversationCache.setTopTime(event.chatId, event.topTime);
        } else {
            ConversationCache.setTopTime(event.chatId, 0L);
        }
        // The top time is stored first, then applyConversationChange adds the chat to topChatIds
        // or removes it and posts the event. Listeners therefore see both cache fields already
        // updated.
        ConversationHelper2.applyConversationChange(event);
    }

    @Override
    public void exitGroup(String groupId) {
        // The view gets success only on errcode 0. An unparsable reply, a non-zero errcode and a
        // transport failure all lead to onDeleteAndExitGroupFail.
        model.requestExitGroup(groupId, new HttpCallback2() {
            @Override
            public void onSuccess(int type, String str) {
                BaseBean result = GsonUtil.fromJson(str, BaseBean.class);
                if (result != null && result.errcode == 0) {
                    view.onDeleteAndExitGroupSucess();
                } else {
                    view.onDeleteAndExitGroupFail();
                }
            }

            @Override
            public void onFailure(int errcode, Throwable error) {
                view.onDeleteAndExitGroupFail();

            }
        });
    }

    @Override
    public void dismissGroup(String groupId) {
        // Same outcome handling as exitGroup, with the results going to the dismiss callbacks.
        model.requestDismissGroup(groupId, new HttpCallback2() {
            @Override
            public void onSuccess(int type, String str) {
                BaseBean result = GsonUtil.fromJson(str, BaseBean.class);
                if (result != null && result.errcode == 0) {
                    view.onDismissGroupSucess();
                } else {
                    view.onDismissGroupFail();
                }

            }

            @Override
            public void onFailure(int errcode, Throwable error) {
                view.onDismissGroupFail();

            }
        });
    }

    @Override
    public void forbidChat(String groupId) {
        // 清空聊天记录
        EMChatManager.getInstance().clearConversation(groupId);
        ToastUtils.showCenterToastRes(context, R.string.bm_chat_clear_group_chat_records_sucess);
        // Posted after the clear, so listeners that reload messages find the conversation already
        // empty.
        ChatRecordsClearedEvent e = new ChatRecordsClearedEvent();
        EventBus.post(e);
    }

}
