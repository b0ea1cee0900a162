package com.ralvodor.module.chatting.helper;

import app.prefs.PrefsHelper;

/**
 * The unsent text of a chat (its draft), kept per chat id in the preferences, so the chat opens
 * with it and the conversation list shows it as "[草稿] ...".
 */
public class ChatDisplayHelper {

    private static final String KEY_PREFIX = "CHAT_DRAFT_";

    public static void saveDraft(String chatId, String draft) {
        PrefsHelper.putStringSync(KEY_PREFIX + chatId, draft == null ? "" : draft);
    }

    public static String getDraft(String chatId) {
        return PrefsHelper.getString(KEY_PREFIX + chatId, "");
    }
}
