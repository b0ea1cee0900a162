package com.ralvodor.igexin;

import android.content.Context;
import android.os.AsyncTask;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.ralvodor.bean.ChatHomeSelectBean;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.bean.MpQrBtnBean;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.bean.PublicMsgBean;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DbHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The push messages kept on the device (DbHelper's database): public-account messages
 * (PublicMessageBean, by chat id cid; notices among them carry a notifyid), class and community
 * messages (ClassAndCommunityMessageBean, type "class" / "community"), the quick-reply buttons of
 * public accounts and the recent chat-home choices. Rows belong to the openid that received them;
 * a stored message has isRead 1 until it is read (then 0).
 */
public class PushMessageCache {

    public static final int PAGE_SIZE = 20;

    private static final PushMessageCache INSTANCE = new PushMessageCache();

    private Context context;

    public static PushMessageCache getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A push payload from the push service: handled (notification, events) and stored.
     */
    public void bindPushClient(Context context, String json) {
        PushMessageHandler.getInstance().handlePushMessage(context, json, db());
    }

    private DbUtils db() {
        return DbHelper.getDb();
    }

    // ---- public-account messages

    /** The latest message of each public account of the user, newest first. */
    public List<PublicMessageBean> getPublicMessages(String openId) {
        Map<Integer, PublicMessageBean> latest = new LinkedHashMap<>();
        for (PublicMessageBean b : this.<PublicMessageBean>findAll(Selector.from(PublicMessageBean.class).where("openId", "=", openId)
                .orderBy("createdatetime", true))) {
            if (!latest.containsKey(b.cid)) {
                latest.put(b.cid, b);
            }
        }
        return new ArrayList<>(latest.values());
    }

    public int getUnreadPublicCount(String openId) {
        return count(Selector.from(PublicMessageBean.class).where("openId", "=", openId).and("isRead", "=", 1));
    }

    public int getUnreadCountByCid(String openId, int cid) {
        return count(Selector.from(PublicMessageBean.class).where("openId", "=", openId)
                .and("cid", "=", cid).and("isRead", "=", 1));
    }

    /** The messages of one public account that the account openId received, newest first. */
    public List<PublicMessageBean> getMessagesByCid(int cid, String openId) {
        return getMessagesByCidPage(cid, openId, 1);
    }

    public List<PublicMessageBean> getMessagesByCidPage(int cid, String openId, int page) {
        Selector s = Selector.from(PublicMessageBean.class).where("openId", "=", openId).and("cid", "=", cid);
        return findAll(s.orderBy("createdatetime", true).limit(PAGE_SIZE).offset(Math.max(page - 1, 0) * PAGE_SIZE));
    }

    public void markPublicReadByCid(int cid) {
        PublicMessageBean read = new PublicMessageBean();
        read.isRead = 0;
        update(read, WhereBuilder.b("openId", "=", openId()).and("cid", "=", cid), "isRead");
    }

    /** Marks one chat's messages read (a public account's). */
    public void markMessageRead(int cid) {
        markPublicReadByCid(cid);
    }

    /** Deletes one message by its row id. */
    public void deletePublicMessage(int id) {
        delete(PublicMessageBean.class, WhereBuilder.b("id", "=", id));
    }

    /** Deletes a public account's messages in the background. */
    public void deleteMessageAsync(final int cid) {
        final String openId = openId();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                delete(PublicMessageBean.class, WhereBuilder.b("openId", "=", openId).and("cid", "=", cid));
                return null;
            }
        }.execute();
    }

    // ---- notices (public messages with a notify id)

    /** Stores a notice that arrived by push, not yet acknowledged. */
    public void saveNotify(String openId, PublicMsgBean.NtBean nt, PublicMessageBean message) {
        message.openId = openId;
        message.notifyid = nt.notify_id;
        message.ack = false;
        if (message.url == null) {
            message.url = nt.url;
        }
        if (message.head_text == null) {
            message.head_text = nt.head_text;
        }
        if (message.tail_text == null) {
            message.tail_text = nt.tail_text;
        }
        message.sender = nt.sender;
        if (nt.data != null && message.content == null) {
            message.content = nt.data.content;
        }
        try {
            db().save(message);
        } catch (DbException e) {
            AppLogger.logError("PushMessageCache", "saveNotify", e);
        }
    }

    public void acknowledgeNotify(String openId, int notifyId) {
        PublicMessageBean acked = new PublicMessageBean();
        acked.ack = true;
        update(acked, WhereBuilder.b("openId", "=", openId).and("notifyid", "=", notifyId), "ack");
    }

    public void removeNotify(String openId, int notifyId) {
        delete(PublicMessageBean.class, WhereBuilder.b("openId", "=", openId).and("notifyid", "=", notifyId));
    }

    /** Unread public-account messages and notices: the "system" badge. */
    public int getSystemCount(String openId) {
        return getUnreadPublicCount(openId);
    }

    /** Unread class and community messages: the "school" badge. */
    public int getSchoolCount(String openId) {
        return getUnreadClassCount(openId) + getUnreadCommunityCount(openId);
    }

    // ---- class and community messages

    public int getUnreadClassCount(String openId) {
        return countUnread(openId, "class");
    }

    public int getUnreadCommunityCount(String openId) {
        return countUnread(openId, "community");
    }

    public List<ClassAndCommunityMessageBean> getUnreadClassMessages(String openId) {
        return findAll(Selector.from(ClassAndCommunityMessageBean.class).where("openId", "=", openId)
                .and("type", "=", "class").and("isRead", "=", 1).orderBy("createdatetime", true));
    }

    public List<ClassAndCommunityMessageBean> getClassMessagePage(String openId, int page) {
        return page(openId, "class", page);
    }

    public List<ClassAndCommunityMessageBean> getCommunityMessagePage(String openId, int page) {
        return page(openId, "community", page);
    }

    /** The latest community message, or null. */
    public ClassAndCommunityMessageBean getCommunityMessage(String openId) {
        List<ClassAndCommunityMessageBean> list = this.<ClassAndCommunityMessageBean>findAll(Selector.from(ClassAndCommunityMessageBean.class)
                .where("openId", "=", openId).and("type", "=", "community").orderBy("createdatetime", true).limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    /** Sets every class message of the user to the bean's isRead. */
    public void markClassMessagesRead(ClassAndCommunityMessageBean bean, String openId) {
        update(bean, WhereBuilder.b("openId", "=", openId).and("type", "=", "class"), "isRead");
    }

    public void markCommunityMessagesRead(ClassAndCommunityMessageBean bean, String openId) {
        update(bean, WhereBuilder.b("openId", "=", openId).and("type", "=", "community"), "isRead");
    }

    public void deleteClassMessage(int id) {
        delete(ClassAndCommunityMessageBean.class, WhereBuilder.b("id", "=", id));
    }

    private int countUnread(String openId, String type) {
        return count(Selector.from(ClassAndCommunityMessageBean.class).where("openId", "=", openId)
                .and("type", "=", type).and("isRead", "=", 1));
    }

    private List<ClassAndCommunityMessageBean> page(String openId, String type, int page) {
        return findAll(Selector.from(ClassAndCommunityMessageBean.class).where("openId", "=", openId)
                .and("type", "=", type).orderBy("createdatetime", true)
                .limit(PAGE_SIZE).offset(Math.max(page - 1, 0) * PAGE_SIZE));
    }

    // ---- quick-reply buttons and chat-home choices

    public List<MpQrBtnBean> getMpQrButtons() {
        return findAll(Selector.from(MpQrBtnBean.class));
    }

    public void saveMpQrButton(MpQrBtnBean bean) {
        try {
            db().save(bean);
        } catch (DbException e) {
            AppLogger.logError("PushMessageCache", "saveMpQrButton", e);
        }
    }

    /** Stores a chat-home choice (one row per nick: a later choice replaces it). */
    public void saveChatHomeSelect(ChatHomeSelectBean bean) {
        delete(ChatHomeSelectBean.class, WhereBuilder.b("nick", "=", bean.nick));
        try {
            db().save(bean);
        } catch (DbException e) {
            AppLogger.logError("PushMessageCache", "saveChatHomeSelect", e);
        }
    }

    /** The latest chat-home choices, newest first. */
    public List<ChatHomeSelectBean> getChatHomeSelects(int limit) {
        return findAll(Selector.from(ChatHomeSelectBean.class).orderBy("createdatetime", true).limit(limit));
    }

    // ---- helpers

    private static String openId() {
        return app.prefs.PrefsHelper.getString("openid", "");
    }

    private <T> List<T> findAll(Selector selector) {
        DbUtils db = db();
        if (db != null) {
            try {
                List<T> list = db.findAll(selector);
                if (list != null) {
                    return list;
                }
            } catch (DbException e) {
                AppLogger.logError("PushMessageCache", "findAll", e);
            }
        }
        return new ArrayList<>();
    }

    private int count(Selector selector) {
        DbUtils db = db();
        try {
            return db == null ? 0 : (int) db.count(selector);
        } catch (DbException e) {
            AppLogger.logError("PushMessageCache", "count", e);
            return 0;
        }
    }

    private void update(Object values, WhereBuilder where, String column) {
        DbUtils db = db();
        try {
            if (db != null) {
                db.update(values, where, column);
            }
        } catch (DbException e) {
            AppLogger.logError("PushMessageCache", "update", e);
        }
    }

    private void delete(Class<?> type, WhereBuilder where) {
        DbUtils db = db();
        try {
            if (db != null) {
                db.delete(type, where);
            }
        } catch (DbException e) {
            AppLogger.logError("PushMessageCache", "delete", e);
        }
    }
}
