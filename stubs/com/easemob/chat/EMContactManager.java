/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.chat): the account's blacklist, kept by the IM
 * stand-in (backend, /im/blacklist): messages from a blacklisted account are refused.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

    private static final EMContactManager INSTANCE = new EMContactManager();

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    /**
     * both is ignored here; in the SDK it chooses whether messages stop both ways or only from the
     * listed account.
     */
    public void addUserToBlackList(String username, boolean both) throws EaseMobException {
        EMServerLink.call("/im/blacklist", "username", EMChatManager.getInstance().getCurrentUser(),
                "target", username, "op", "add");
        List<String> blacklist = EMChatManager.getInstance().store().blacklist;
        if (!blacklist.contains(username)) {
            blacklist.add(username);
        }
    }

    public void deleteUserFromBlackList(String username) throws EaseMobException {
        EMServerLink.call("/im/blacklist", "username", EMChatManager.getInstance().getCurrentUser(),
                "target", username, "op", "remove");
        EMChatManager.getInstance().store().blacklist.remove(username);
    }

    public List<String> getBlackListUsernames() {
        return new ArrayList<>(EMChatManager.getInstance().store().blacklist);
    }
}
