/*
 * Wraps an xUtils DbUtils database holding tracking events, attributes, pages and sessions. A row
 * with end_time 0 counts as still open, and any other end_time counts as finished. The finders use
 * that split to return pending or completed data, and the close methods use it to finish stale
 * rows. init must run before any other method, because the static DbUtils handle is null until
 * then. Some methods throw DbException to the caller; the rest pass the error to
 * TrackCrypto.handleError and return null or nothing.
 */
package com.ralvodor.tracker.manager;

import android.content.Context;

import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.tracker.trackdata.TrackAttribute;
import com.ralvodor.tracker.trackdata.TrackEvent;
import com.ralvodor.tracker.trackdata.TrackPage;
import com.ralvodor.tracker.trackdata.TrackSession;
import com.ralvodor.util.ConfigUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 数据库操作管理类<br>
 * 数据库工程中用单例<br>
 */
public class TrackDbHelper {
    private static TrackDbHelper instance;
    /**
     * Static, so a later init replaces the handle for every caller. The database name comes from
     * ConfigUtil for the given context.
     */
    private static DbUtils dbManager;
    private Context context;

    public static TrackDbHelper getInstance() {
        if (instance == null) {
            synchronized (TrackDbHelper.class) {
                if (instance == null) {
                    instance = new TrackDbHelper();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        dbManager = DbUtils.create(context, ConfigUtil.getTrackDbName(context));
    }

    public List<TrackAttribute> getAttributes(long trackEventId) throws DbException {
        // Attributes link to their event through the trackevent_id column.
        return dbManager.findAll(Selector.from(TrackAttribute.class).where("trackevent_id", "=", Long.valueOf(trackEventId)));
    }

    public void saveEvent(TrackEvent event) throws DbException {
        dbManager.save(event);
    }

    public void savePage(TrackPage page) throws DbException {
        dbManager.save(page);
    }

    public void deletePage(TrackPage page) throws DbException {
        // Like deleteSession, this calls update on the row instead of removing it.
        dbManager.update(page, new String[]{});
    }

    public TrackPage findOpenPage(String pageName) throws DbException {
        // An open page is one whose end_time is still 0. Only the first match is returned.
        return dbManager.findFirst(Selector.from(TrackPage.class).where("page_name", "=", pageName)
                        .and("end_time", "=", 0));
    }

    public void saveSession(TrackSession session) throws DbException {
        dbManager.save(session);
    }

    public void deleteSession(TrackSession session) throws DbException {
        // This updates rather than deletes: saveSessionEnd sets end_time on the open session and
        // calls this method to store it.
        dbManager.update(session, new String[]{});
    }

    public TrackSession findOpenSession() throws DbException {
        return dbManager.findFirst(Selector.from(TrackSession.class).where("end_time", "=", 0));
    }

    public void saveAttribute(TrackAttribute attr) {
        try {
            dbManager.save(attr);
        } catch (Exception e) {
            TrackCrypto.handleError(context, e);
        }
    }

    /**
     * 获得event -实时打点数据
     */
    public synchronized List<TrackEvent> getEvents() {
        List<TrackEvent> list = null;
        try {
            // Returns every event except event_new_session ones, open or finished. On failure the
            // error goes to handleError and null is returned.
            list = dbManager.findAll(Selector.from(TrackEvent.class)
                    .where("event_id", "!=", "event_new_session"));

        } catch (Exception e) {
            TrackCrypto.handleError(context, e);
            return list;
        }
        return list;
    }

    /**
     * 获取new session 数据
     */
    public synchronized List<TrackEvent> getNewSessionEvents() {
        List<TrackEvent> list = null;
        try {
            // Returns only event_new_session rows that already have a nonzero end_time. Open ones
            // are left for closeNewSessionEvents to finish.
            list = dbManager.findAll(Selector.from(TrackEvent.class)
                    .where("event_id", "=", "event_new_session").and(WhereBuilder.b("end_time", "!=", 0)));
        } catch (Exception e) {
            TrackCrypto.handleError(context, e);
        }
        return list;
    }

    /**
     * 获取page数据
     */
    public synchronized List<TrackPage> getPages() {
        List<TrackPage> list = null;
        try {
            // Returns finished pages only, the ones with a nonzero end_time.
            list = dbManager.findAll(Selector.from(TrackPage.class).where("end_time", "!=", 0));

        } catch (Exception e) {
            TrackCrypto.handleError(context, e);
        }
        return list;
    }

    /**
     * 获取session数据
     */
    public synchronized List<TrackSession> getSessions() {

        List<TrackSession> list = null;
        try {
            list = dbManager.findAll(Selector.from(TrackSession.class).where("end_time", "!=", 0));

        } catch (Exception e) {
            TrackCrypto.handleError(context, e);
        }
        return list;
    }

    /**
     * Removes exactly the given entities. Errors go to handleError instead of being thrown, unlike
     * the throwing save methods.
     */
    public void deleteAll(List<?> list) {
        try {
            dbManager.deleteAll(list);
        } catch (Exception e) {
            TrackCrypto.handleError(context, e);
        }
    }

    /**
     * Empties the whole table of the given entity class.
     */
    public void clearTable(@SuppressWarnings("rawtypes") Class clazz) {
        try {
            dbManager.deleteAll(clazz);
        } catch (Exception e) {
            TrackCrypto.handleError(context, e);
        }
    }

    public List<TrackPage> getUnfinishedPages() throws Exception {
        return dbManager.findAll(Selector.from(TrackPage.class).where("end_time", "=", 0));
    }

    public void updatePages(List<TrackPage> pages) throws Exception {
        // Writes only the end_time column of each page.
        dbManager.updateAll(pages, "end_time");
    }

    public List<TrackSession> getUnfinishedSessions() {
        List<TrackSession> list = null;
        try {
            // A session counts as unfinished once it has a start_time but still no end_time.
            list = dbManager.findAll(
                    Selector.from(TrackSession.class).where("start_time", "!=", 0).and("end_time", "=", 0));
        } catch (Exception e) {

            TrackCrypto.handleError(context, e);
        }
        return list;
    }

    // 关闭掉new_session 事件结束时间没有完成的上报数据
    public void closeNewSessionEvents(long localEndTime,long currentTime) {
            try {
                // Sets end_time to currentTime on new-session events stored with end_time equal to
                // localEndTime. The blank TrackEvent only carries the value, and only its end_time
                // column is written. Errors are printed, not passed to handleError.
                WhereBuilder where = WhereBuilder.b("event_id", "=", "event_new_session");
                where.and("end_time", "=",localEndTime);
                TrackEvent trackEvent=new TrackEvent();
                trackEvent.end_time = currentTime;
                dbManager.update(trackEvent, where,
                        "end_time");
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    // 关闭掉未完成的上报session数据
    public void closeOpenSessions(long currentTime) {
        try {
            // Every started session that is still open gets end_time = currentTime, and again only
            // that column is written. Any Throwable is printed and dropped.
            WhereBuilder where = WhereBuilder.b("start_time", "!=", 0);
            where.and("end_time", "=", 0);
            TrackSession trackSession=new TrackSession();
            trackSession.end_time = currentTime;
            dbManager.update(trackSession, where,
                    "end_time");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


}
