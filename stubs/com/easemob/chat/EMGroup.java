/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.chat): a chat group as the IM server holds it.
 */
package com.easemob.chat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    private String groupName;
    private String description;
    private String owner;
    private final List<String> members = new ArrayList<>();

    EMGroup(String groupId) {
        this.groupId = groupId;
    }

    static EMGroup fromJson(JSONObject json) {
        EMGroup group = new EMGroup(json.optString("groupId"));
        group.groupName = json.optString("groupName");
        group.description = json.optString("description");
        group.owner = json.optString("owner");
        JSONArray members = json.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            group.members.add(members.optString(i));
        }
        return group;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getMembers() {
        return members;
    }

    public int getAffiliationsCount() {
        return members.size();
    }

    @Override
    public String toString() {
        return groupName;
    }
}
