/*
 * Keeps a persistent set of string keys for notifications that should show a red dot, and reports
 * membership and a count. The set is loaded from a JSON string in PrefsHelper when the single
 * instance is created. It is written back synchronously after each add or remove that changes it.
 * Changes are expected on the main thread, but off-thread calls are only logged.
 */
package com.ralvodor.notification;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.prefs.PrefsHelper;
import com.ralvodor.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.Set;

/**
 * 待通知标红处理
 */
public class NotificationDotKeeper {

    static NotificationDotKeeper instance;

    /**
     * A missing, empty or unparseable stored value leaves dotSet null, so the fallback gives an
     * empty set rather than a crash.
     */
    private NotificationDotKeeper() {
        String json = PrefsHelper.getString(SHARED_NOTICATION_DOT, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                dotSet = (Set<String>) GsonUtil.fromJson(json, new TypeToken<HashSet<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dotSet == null) {
            dotSet = new HashSet<>();
        }
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static NotificationDotKeeper getInstance() {
        if (instance == null) {
            synchronized (NotificationDotKeeper.class) {
                if (instance == null) {
                    instance = new NotificationDotKeeper();
                }
            }
        }
        return instance;
    }

    private static final String SHARED_NOTICATION_DOT = "SHARED_NOTICATION_DOT";

    private static final String TAG = "NotificationKeeper";

    /**
     * 存储已改变的通知
     */
    private Set<String> dotSet;

    /**
     * Reads the in-memory set only and never touches storage.
     */
    public boolean hasDot(String key) {
        return dotSet.contains(key);
    }

    /**
     * A duplicate key is a no-op, so storage is rewritten only when the set actually grows.
     */
    public void addDot(String key) {
        checkMainThread();
        if (dotSet.contains(key)) {
        } else {
            dotSet.add(key);
            PrefsHelper.putStringSync(SHARED_NOTICATION_DOT, GsonUtil.toJson(dotSet));
        }
    }

    /**
     * Returns true only when the key was present and the stored JSON was rewritten. Removing an
     * absent key writes nothing.
     */
    public boolean removeDot(String key) {
        checkMainThread();
        boolean result;
        if (dotSet.contains(key)) {
            dotSet.remove(key);
            PrefsHelper.putStringSync(SHARED_NOTICATION_DOT, GsonUtil.toJson(dotSet));
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public int getDotCount() {
        return dotSet.size();
    }

    /**
     * Only logs an error and does not throw, so an off-thread call still goes on to change the
     * set.
     */
    private void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e(TAG, "You must call this method on the main thread");
        }
    }

}
