/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.chat): the groups of the logged-in account.
 * The IM stand-in (backend, /im/groups, /im/group) holds the groups and their members; this
 * device keeps the last list it fetched, and the group events pulled by EMChatManager update it
 * and reach the GroupChangeListeners.
 */
package com.easemob.chat;

import com.easemob.EMValueCallBack;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

    private static final EMGroupManager INSTANCE = new EMGroupManager();

    private final List<GroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    private Map<String, EMGroup> groups() {
        return EMChatManager.getInstance().store().groups;
    }

    public EMGroup getGroup(String groupId) {
        Map<String, EMGroup> groups = groups();
        synchronized (groups) {
            return groups.get(groupId);
        }
    }

    public List<EMGroup> getAllGroups() {
        Map<String, EMGroup> groups = groups();
        synchronized (groups) {
            return new ArrayList<>(groups.values());
        }
    }

    /** Loads the groups of this device; a device that holds none asks the server. */
    public void loadAllGroups() {
        // Unlike the SDK, whose loadAllGroups only reads the groups saved in its local database,
        // this stub may call the server here, and a server error is dropped, leaving the list
        // empty.
        if (groups().isEmpty() && EMChatManager.getInstance().getCurrentUser() != null) {
            try {
                getGroupsFromServer();
            } catch (EaseMobException ignored) {
            }
        }
    }

    public List<EMGroup> getGroupsFromServer() throws EaseMobException {
        JSONArray array = (JSONArray) EMServerLink.call("/im/groups", "username",
                EMChatManager.getInstance().getCurrentUser());
        List<EMGroup> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(EMGroup.fromJson(array.optJSONObject(i)));
        }
        Map<String, EMGroup> groups = groups();
        synchronized (groups) {
            groups.clear();
            for (EMGroup group : list) {
                groups.put(group.getGroupId(), group);
            }
        }
        return list;
    }

    public void asyncGetGroupsFromServer(final EMValueCallBack<List<EMGroup>> callback) {
        new Thread("em-groups") {
            @Override
            public void run() {
                try {
                    callback.onSuccess(getGroupsFromServer());
                } catch (EaseMobException e) {
                    callback.onError(e.getErrorCode(), e.getMessage());
                }
            }
        }.start();
    }

    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        EMGroup group = EMGroup.fromJson((JSONObject) EMServerLink.call("/im/group", "groupId", groupId));
        Map<String, EMGroup> groups = groups();
        synchronized (groups) {
            if (group.getMembers().contains(EMChatManager.getInstance().getCurrentUser())) {
                groups.put(groupId, group);
            }
        }
        return group;
    }

    public void addGroupChangeListener(GroupChangeListener listener) {
        listeners.add(listener);
    }

    public void removeGroupChangeListener(GroupChangeListener listener) {
        listeners.remove(listener);
    }

    /** A group event pulled from the server: joined, removed from, or dismissed. */
    void handle(String kind, JSONObject event) {
        String groupId = event.optString("groupId");
        String groupName = event.optString("groupName");
        Map<String, EMGroup> groups = groups();
        if ("group_joined".equals(kind)) {
            try {
                getGroupFromServer(groupId);
            } catch (EaseMobException ignored) {
            }
            for (GroupChangeListener l : listeners) {
                l.onInvitationReceived(groupId, groupName, event.optString("inviter"), "");
            }
        } else if ("group_removed".equals(kind)) {
            synchronized (groups) {
                groups.remove(groupId);
            }
            for (GroupChangeListener l : listeners) {
                l.onUserRemoved(groupId, groupName);
            }
        } else if ("group_destroyed".equals(kind)) {
            synchronized (groups) {
                groups.remove(groupId);
            }
            for (GroupChangeListener l : listeners) {
                l.onGroupDestroy(groupId, groupName);
            }
        }
    }
}
