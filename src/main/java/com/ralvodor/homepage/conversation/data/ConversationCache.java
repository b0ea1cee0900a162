package com.ralvodor.homepage.conversation.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvodor.homepage.conversation.item.ConversationItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The one static cache of the conversation list (chat tab): the items shown, in order, with the
 * pinned chats first (topChatIds), and the per-chat pin times and do-not-disturb flags, which
 * outlive the process in the "conversation_cache" preferences that init opens.
 */
public class ConversationCache {

    public static final List<ConversationItem> conversationItems = Collections.synchronizedList(new ArrayList<ConversationItem>());
    public static final Map<String, ConversationItem> conversationMap = new HashMap<>();
    public static final Map<String, Object> dataCache = new HashMap<>();
    /** Ids of the pinned chats; they fill the first topChatIds.size() slots of conversationItems. */
    public static final List<String> topChatIds = Collections.synchronizedList(new ArrayList<String>());
    public static final Set<String> verifiedGroupIds = Collections.synchronizedSet(new HashSet<String>());
    public static final Set<String> identifyChatIds = Collections.synchronizedSet(new HashSet<String>());

    /** The list was loaded in this process; false makes the next load start afresh. */
    public static boolean loaded;
    /** The next load asks the server for the groups before showing the list. */
    public static boolean loadRemote = true;
    public static boolean cacheValid = true;
    public static boolean fromLogin;

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("conversation_cache", Context.MODE_PRIVATE);
    }

    public static long getTopTime(String chatId) {
        return prefs == null ? 0L : prefs.getLong("top_" + chatId, 0L);
    }

    public static void setTopTime(String chatId, long time) {
        if (prefs != null) {
            prefs.edit().putLong("top_" + chatId, time).apply();
        }
    }

    public static boolean isMute(String chatId) {
        return prefs != null && prefs.getBoolean("mute_" + chatId, false);
    }

    public static void setMute(String chatId, boolean mute) {
        if (prefs != null) {
            prefs.edit().putBoolean("mute_" + chatId, mute).apply();
        }
    }

    public static boolean isInterruptionFree(String chatId) {
        return isMute(chatId);
    }

    /** A muted chat sends no notification. */
    public static boolean isIgnored(String chatId) {
        return isMute(chatId);
    }

    public static void clearUnread(String chatId) {
        ConversationItem item = find(chatId);
        if (item != null) {
            item.unreadCount = 0;
        }
    }

    public static void remove(String chatId) {
        ConversationItem item = find(chatId);
        if (item != null) {
            conversationItems.remove(item);
        }
        conversationMap.remove(chatId);
        topChatIds.remove(chatId);
    }

    private static ConversationItem find(String chatId) {
        synchronized (conversationItems) {
            for (ConversationItem item : conversationItems) {
                if (item.chatid != null && item.chatid.equals(chatId)) {
                    return item;
                }
            }
        }
        return null;
    }
}
