/*
 * Recognises the secretary account by either of its two fixed ids. Builds a ChatUser for it from
 * the current user's database, or, when that lookup returns null, fills one in locally with those
 * ids, a localized nick and a fixed avatar.
 */
package com.ralvodor.chat.message;

import android.content.Context;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.UserDbHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.AppLogger;

public class BlacklistUtils {

    /**
     * True only for an exact match with one of the two ids. Equals is called on the literals, so a
     * null openId gives false.
     */
    public static boolean isSecretary(String openId) {
        return "85020".equals(openId) ||
                "88ba51a240cf32596fec094fa9688262".equals(openId);
    }

    public static ChatUser getSecretaryUser(Context context) {
        ChatUser entity = UserDbHelper.openForCurrentUser(context).queryUser(String.valueOf(85020));

        if (entity == null) {
            AppLogger.logError("Can not get Nestly secretary info from user db");
            entity = new ChatUser();
            entity.setImid("88ba51a240cf32596fec094fa9688262");
            entity.setMemberid("85020");
            entity.setNick(context.getString(R.string.beiliao_secretary));
            entity.setPhoto("http://avatar-cdn.example/avatar/85020/1434012195.6353.jpg");
        }
        return entity;
    }
}
