package com.mirirex;

import android.content.Context;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.mirirex.bean.ContactInfoParseBean;
import com.mirirex.bean.ManagerEventBean;
import com.ralvodor.event.EventBus;

import app.prefs.PrefsHelper;

/**
 * The management console ("管理通") session: it logs in with the saved account, keeps the console
 * contacts and the last message sent to each, and tells the waiting screen the outcome with a
 * ManagerEventBean (actionType 1 = the login screen is needed, 0 = the saved account is used).
 */
public class ContactInfoManager {
    public static final int ACTION_LOGGED_IN = 0;
    public static final int ACTION_NEED_LOGIN = 1;

    private static ContactInfoManager instance;

    public Context context;
    /** Console entries by kindergarten. */
    public final SimpleArrayMap<String, ContactInfoParseBean.ContactInfoData> contactInfoMap =
            new SimpleArrayMap<String, ContactInfoParseBean.ContactInfoData>();
    /** Console contacts by member id. */
    public final SimpleArrayMap<String, ContactInfoParseBean.ContactInfoData> contacts =
            new SimpleArrayMap<String, ContactInfoParseBean.ContactInfoData>();
    /** The last message json sent to each contact, by kindergarten id and IM id. */
    private final SimpleArrayMap<String, String> lastMessages = new SimpleArrayMap<String, String>();
    public boolean loaded;
    public boolean enabled;
    private boolean needLogin;

    public static synchronized ContactInfoManager getInstance() {
        if (instance == null) {
            instance = new ContactInfoManager();
        }
        return instance;
    }

    /**
     * true starts the automatic login with the saved account at once.
     */
    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
        if (needLogin) {
            login(true);
        }
    }

    /**
     * Logs in with the saved account; without one (autoLogin false, or nothing saved) the
     * subscribers are sent to the login screen.
     */
    public void login(boolean autoLogin) {
        boolean hasAccount = !TextUtils.isEmpty(PrefsHelper.getString("openid", ""))
                && !TextUtils.isEmpty(PrefsHelper.getString("accesstoken", ""));
        ManagerEventBean bean = new ManagerEventBean();
        if (autoLogin && hasAccount) {
            enabled = true;
            loaded = true;
            needLogin = false;
            bean.actionType = ACTION_LOGGED_IN;
        } else {
            enabled = false;
            bean.actionType = ACTION_NEED_LOGIN;
        }
        EventBus.post(bean);
    }

    /**
     * Called after a fresh login: drops the previous account's contacts and messages and logs in
     * again when forced or still pending.
     */
    public void refresh(boolean force) {
        if (force || needLogin) {
            contactInfoMap.clear();
            contacts.clear();
            lastMessages.clear();
            loaded = false;
            login(true);
        }
    }

    public void updateLastMessage(String kid, String imid, String messageJson) {
        if (messageJson == null) {
            return;
        }
        lastMessages.put(kid + "_" + imid, messageJson);
    }
}
