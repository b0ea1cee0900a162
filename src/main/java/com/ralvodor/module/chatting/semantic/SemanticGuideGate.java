/*
 * Decides whether to show the semantic guide. Only the first call per instance can return true,
 * and it does so while a stored global count is below 3 and this uid has not seen it, saving both
 * before returning. Example: count 2 and a new uid give true and count 3; after that every uid
 * gets false.
 */
package com.ralvodor.module.chatting.semantic;

import app.prefs.PrefsHelper;

public class SemanticGuideGate {
    private static final String TIME_KEY = "BEILIAO_CHATTING_SEMANTIC_GUIDE_TIME";
    private static final String USER_KEY = "BEILIAO_CHATTING_SEMANTIC_GUIDE_USER";
    private boolean firstCall = true;

    public boolean shouldShowGuide(String uid) {
        boolean show = false;
        // 只有第一次调用有效
        if (firstCall) {
            if (uid == null) {
                // A null uid shares the per-user key of the empty uid.
                uid = "";
            }
            firstCall = false;
            int times = PrefsHelper.getInt(TIME_KEY, 0);
            boolean underLimit = times < 3;
            boolean shownToUser = PrefsHelper.getBoolean(USER_KEY + uid, false);
            if (underLimit && !shownToUser) {
                times++;
                PrefsHelper.putIntSync(TIME_KEY, times);
                PrefsHelper.putBooleanSync(USER_KEY + uid, true);
                show = true;
            }
        }
        return show;
    }
}
