/*
 * Keeps a group's members by IM id so that nickname and avatar lookups need no request.
 * loadMembers asks the repository for the member list and replaces the map with it, and the
 * resolve methods read that map, returning "" until a load has filled it. All access to the map
 * locks on the map itself, so a lookup never sees a half-filled map.
 */
package com.ralvodor.module.chatting.helper;

import android.content.Context;

import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean;
import com.ralvodor.sharelibrary.group.GroupInfoRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The names and avatars of a group chat's members by IM id, as the group's member list gives
 * them (nick in the group, photo); loadMembers fills it.
 */
public class ChatNameResolver {

    private final String groupId;
    private final GroupInfoRepository repository;
    private final Map<String, GroupChatMemberBean.MembersBean> members = new HashMap<>();

    public ChatNameResolver(Context context, String groupId) {
        this.groupId = groupId;
        this.repository = GroupInfoRepository.create(context);
    }

    public void loadMembers(final RequestCallback<Map<String, GroupChatMemberBean.MembersBean>> callback) {
        repository.loadMembers(groupId, new RequestCallback<List<GroupChatMemberBean.MembersBean>>() {
            @Override
            public void onSuccess(List<GroupChatMemberBean.MembersBean> list) {
                synchronized (members) {
                    // The map is cleared before filling, so members missing from the new list
                    // disappear; a null list leaves the map empty, and a repeated imid keeps the
                    // last entry.
                    members.clear();
                    if (list != null) {
                        for (GroupChatMemberBean.MembersBean member : list) {
                            members.put(member.imid, member);
                        }
                    }
                }
                if (callback != null) {
                    // The callback gets the resolver's own map, not a copy, so a later load
                    // changes what it holds.
                    callback.onSuccess(members);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // A failed load keeps the previous map.
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    /** The member's nick in the group, or "" while unknown. */
    public String resolveNickName(String imid) {
        synchronized (members) {
            GroupChatMemberBean.MembersBean member = members.get(imid);
            return member == null || member.nick == null ? "" : member.nick;
        }
    }

    public String resolveAvatarUrl(String imid) {
        synchronized (members) {
            GroupChatMemberBean.MembersBean member = members.get(imid);
            return member == null || member.photo == null ? "" : member.photo;
        }
    }
}
