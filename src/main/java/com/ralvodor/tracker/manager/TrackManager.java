/*
 * Turns public log, page and session calls into android.os.Message objects posted to a
 * TrackHandler running on one background TrackThread. Events travel as TrackEvent in msg.obj,
 * attribute maps ride in the message Bundle, and page names go as plain strings. Flushes and
 * session changes are empty messages identified only by what. init must run first because it
 * creates the handler; before that each send throws and the error goes to TrackCrypto.handleError.
 * stopSession instead writes the session end on an RxJava thread, then requests a flush at most
 * once every five seconds.
 */
package com.ralvodor.tracker.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.ralvodor.http.HttpSubscriber;
import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.tracker.trackdata.SerializableMap;
import com.ralvodor.tracker.trackdata.TrackEvent;
import com.ralvodor.tracker.trackdata.TrackSession;
import com.ralvodor.tracker.worker.HomeBroadCastReceiver;
import com.ralvodor.tracker.worker.TrackActivityCallbacks;
import com.ralvodor.tracker.worker.TrackComponentCallbacks;
import com.ralvodor.tracker.worker.TrackEventRecorder;
import com.ralvodor.tracker.worker.TrackHandler;
import com.ralvodor.tracker.worker.TrackThread;
import com.ralvodor.util.AppLogger;

import java.util.Arrays;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 数据采集
 */
public class TrackManager {
    /**
     * The thread is created and started when the class is first loaded, so its looper exists
     * before init builds the handler on it.
     */
    private static final TrackThread trackThread = createWorkerThread(TrackThread.class.getSimpleName());
    public static boolean enabled = false;
    /**
     * Milliseconds timestamp shared by the five-second flush throttle in flushIfStale.
     */
    public static long lastFlushTime = 0;

    /**
     * Static and created only while null, so a later init with another context keeps the handler
     * built with the first context.
     */
    private static TrackHandler bLTrackHandler;
    private static TrackManager instance;
    private TrackEventRecorder recorder;
    private Context context;
    private Action1<String> logCallback;

    public void setLogCallback(Action1<String> callback) {
        logCallback = callback;
    }

    public Action1<String> getLogCallback() {
        return logCallback;
    }

    /**
     * Passes all arguments to the callback as one string. For example ("open", 10, 20) becomes
     * "[open, 10, 20]", and a map argument prints through its own toString.
     */
    private void notifyCallback(Object... param) {
        if (logCallback != null) {
            logCallback.call(Arrays.toString(param));
        }
    }

    public static TrackManager getInstance() {
        if (instance == null) {
            synchronized (TrackManager.class) {
                if (instance == null) {
                    instance = new TrackManager();
                }
            }
        }
        return instance;
    }

    private TrackManager() {
    }

    /**
     * 初始化track模块
     */
    public void init(Context context) {
        this.context = context;
        if (bLTrackHandler == null) {
            bLTrackHandler = new TrackHandler(trackThread.getLooper(), context);
        }
        sendEmptyTrackMessage(0);
        // The cast requires the Application context. If it fails, or any registration throws, the
        // remaining registrations are skipped and the error goes to handleError.
        try {
            ((Application) context).registerActivityLifecycleCallbacks(new TrackActivityCallbacks());
            context.registerComponentCallbacks(new TrackComponentCallbacks());
            context.registerReceiver(new HomeBroadCastReceiver(), new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Throwable t) {
            TrackCrypto.handleError(context, t);
        }
    }

    /**
     * 创建一个后台线程,并启动
     */
    private static TrackThread createWorkerThread(String tName) {
        TrackThread trackThread = new TrackThread(tName, 10);
        trackThread.start();
        return trackThread;
    }

    /**
     * 获取事件记录器
     *
     * @return recorder
     */
    public TrackEventRecorder getRecorder() {
        if (recorder == null) {
            recorder = new TrackEventRecorder();
        }
        // Every call posts a flush (7), even when the recorder already exists.
        flush();
        return recorder;
    }

    /**
     * 发送flush消息
     */
    public void flush() {
        sendEmptyTrackMessage(7);
    }

    // 记录实时打点事件
    public void logEvent(String tagId) {
        // Each log method queues the event first, then reports it to the log callback on the
        // caller's thread.
        recordEvent(tagId);
        notifyCallback(tagId);
    }

    // 记录时间间隔打点事件
    public void logTimedEvent(String tagId, long timeBegin, long timeEnd) {
        recordTimedEvent(tagId, timeBegin, timeEnd);
        notifyCallback(tagId, timeBegin, timeEnd);
    }

    // 记录实时自定义打点事件
    public void logAttrEvent(String eventId, Map<String, String> map) {
        recordAttrEvent(eventId, map);
        notifyCallback(eventId, map);
    }

    // 记录时间自定义打点事件
    public void logTimedAttrEvent(String eventId, long timeBegin, long timeEnd, Map<String, String> map) {
        recordTimedAttrEvent(eventId, timeBegin, timeEnd, map);
        notifyCallback(eventId, timeBegin, timeEnd, map);
    }

    public void pageStart(String pageName) {
        sendPageStart(pageName);
    }

    public void pageEnd(String pageName) {
        sendPageEnd(pageName);
    }

    public void startSession() {
        sendSessionStart();
    }

    /**
     * 暂停session
     */
    public void pauseSession() {
        sendSessionPause();
    }

    /**
     * 恢复session
     */
    public void resumeSession() {
        sendSessionResume();
    }

    /**
     * 停止session
     */
    public void stopSession() {
        // saveSessionEnd only schedules its work, so this flush check runs without waiting for the
        // session end to be stored.
        saveSessionEnd();
        flushIfStale();
    }

    public void flushIfDue() {
        flushIfStale();
    }

    // 距上次发送超过5秒才再次发送
    private void flushIfStale() {
        // With lastFlushTime 10000, a call at 12000 gives 2000 and sends nothing, while a call at
        // 16000 gives 6000 and posts message 10. lastFlushTime starts at 0, so the first call
        // sends. Math.abs also lets a clock moved backwards by more than five seconds trigger a
        // send.
        if (Math.abs(System.currentTimeMillis() - lastFlushTime) > 5000L) {
            sendEmptyTrackMessage(10);
            lastFlushTime = System.currentTimeMillis();

        }
    }

    private void recordEvent(String id) {
        // Empty or null ids are dropped here. The attribute variants send whatever id they are
        // given.
        if (!TextUtils.isEmpty(id)) {
            TrackEvent temp = new TrackEvent();
            temp.event_id = id;
            sendTrackMessage(temp, 1);
        }
    }

    /**
     * 有起始点的事件用这个
     *
     * @param id
     *            id
     * @param start_time
     *            开始时间
     * @param end_time
     *            结束时间
     */
    private void recordTimedEvent(String id, long start_time, long end_time) {
        if (!TextUtils.isEmpty(id)) {
            TrackEvent temp = new TrackEvent();
            temp.event_id = id;
            // The times are passed through unchanged, in whatever unit the caller used.
            temp.start_time = start_time;
            temp.end_time = end_time;
            sendTrackMessage(temp, 1);
        }
    }

    /**
     * 用于事件带有属性的情况
     *
     * @param id
     *            id
     * @param map
     *            [key: 属性名 ,value: 属性值]
     */
    @SuppressWarnings("serial")
    private void recordAttrEvent(String id, Map<String, String> map) {
        // The map is wrapped in SerializableMap and stored under attrSerialMap in the message
        // Bundle. The event itself rides in msg.obj with what 6, so the handler has to read both
        // parts.
        try {
            TrackEvent temp = new TrackEvent();
            temp.event_id = id;
            SerializableMap keyValueMaps = new SerializableMap();
            keyValueMaps.setMap(map);
            Bundle bundle = new Bundle();
            bundle.putSerializable("attrSerialMap", keyValueMaps);
            sendTrackMessageWithData(temp, 6, bundle);
        } catch (Exception e) {
            TrackCrypto.handleError(context, e);
        }
    }

    /**
     * 用于事件带有属性的情况,且有起始点
     *
     * @param id
     *            id
     * @param start_time
     *            开始时间
     * @param end_time
     *            结束时间
     * @param map
     *            [key: 属性名 ,value: 属性值]
     */
    @SuppressWarnings("serial")
    private void recordTimedAttrEvent(String id, long start_time, long end_time, Map<String, String> map) {
        try {
            TrackEvent temp = new TrackEvent();
            temp.event_id = id;
            temp.start_time = start_time;
            temp.end_time = end_time;
            SerializableMap keyValueMaps = new SerializableMap();
            keyValueMaps.setMap(map);
            Bundle bundle = new Bundle();
            bundle.putSerializable("attrSerialMap", keyValueMaps);
            sendTrackMessageWithData(temp, 6, bundle);
        } catch (Exception e) {
            TrackCrypto.handleError(context, e);
        }
    }

    private void sendPageStart(String pageName) {
        // Page messages carry the bare page name as msg.obj: 2 for start and 3 for end.
        sendTrackMessage(pageName, 2);
    }

    private void sendPageEnd(String pageName) {
        sendTrackMessage(pageName, 3);
    }

    private void sendSessionStart() {
        sendEmptyTrackMessage(8);
    }

    private void sendSessionPause() {
        sendEmptyTrackMessage(4);
    }

    private void sendSessionResume() {
        sendEmptyTrackMessage(5);
    }

    private void saveSessionEnd() {
        // Nothing runs until subscribe at the end of the chain. The map step then runs on a new
        // thread: it stamps the open session's end_time with the current time in seconds and
        // stores it through deleteSession.
        Observable.just(new Object()).map(new Func1<Object, Observable<?>>() {

            @Override
            public Observable<?> call(Object t) {
                try {
                    TrackSession session = TrackDbHelper.getInstance().findOpenSession();
                    if (session != null) {
                        TrackCrypto.logDebug("Sessions", "" + Thread.currentThread().getName() + "session end time--->" + session.start_time);
                        session.end_time = TrackCrypto.currentTimeSeconds();
                        TrackDbHelper.getInstance().deleteSession(session);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.logError("Session", "callback end Save Tracksession fail db -->" + e.getMessage());
                } finally {
                    // resumeSession sits in finally, so message 5 is posted even when no session
                    // was open or the database call failed.
                    TrackManager.getInstance().resumeSession();
                }

                // All the work happens inside this map call. The main-thread subscriber receives
                // only the null returned here.
                return null;
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpSubscriber<Object>() {
            @Override
            public void onNext(Object o) {
                super.onNext(o);
            }
        });

    }

    /**
     * 发送空消息
     */
    private void sendEmptyTrackMessage(int type) {
        // Any failure, including the null handler before init, is reported instead of thrown. The
        // finally block logs the handler on every call, not only on errors.
        try {
            bLTrackHandler.sendEmptyMessage(type);
        } catch (Throwable t) {
            TrackCrypto.handleError(context, t);
            AppLogger.logError("Session", " BLTrackManager sendTrackMessage---> exception" + t.getMessage());
        } finally {
            AppLogger.logError("Session", " BLTrackManager sendTrackMessage---> " + "" + bLTrackHandler);
        }

    }

    /**
     * 发送消息
     *
     * @param obj
     *            消息
     * @param type
     *            消息类型
     */
    private void sendTrackMessage(Object obj, int type) {
        try {
            // Message.obtain takes a message from the pool, and what carries the type number. Once
            // sendMessage hands the message to the handler's queue, it must not be reused.
            Message msg = Message.obtain();
            msg.obj = obj;
            msg.what = type;
            bLTrackHandler.sendMessage(msg);
        } catch (Throwable t) {
            AppLogger.logError("Session", " BLTrackManager sendTrackMessage---> exception" + t.getMessage());
            TrackCrypto.handleError(context, t);
        }

    }

    /**
     * 发送消息,并带有keyValuePair键值对
     *
     * @param obj
     *            消息
     * @param type
     *            消息类型
     */
    private void sendTrackMessageWithData(Object obj, int type, Bundle data) {
        try {
            Message msg = Message.obtain();
            msg.obj = obj;
            msg.what = type;
            msg.setData(data);
            bLTrackHandler.sendMessage(msg);
        } catch (Throwable t) {
            AppLogger.logError("Session", " BLTrackManager sendTrackMessage---> exception" + t.getMessage());
            TrackCrypto.handleError(context, t);
        }

    }

}
