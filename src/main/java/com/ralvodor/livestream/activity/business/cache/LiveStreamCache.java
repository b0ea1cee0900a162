/*
 * Stores the live-session creation bean as JSON in preferences, one entry per openId under openId
 * + "_" + KEY. load returns null when the entry is empty or fails to parse. Once lock is called,
 * save and clear do nothing for the rest of this instance's life, while load still reads.
 */
package com.ralvodor.livestream.activity.business.cache;

import android.text.TextUtils;

import app.prefs.PrefsHelper;

import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;

/**
 * 直播创建信息的本地缓存
 */
public class LiveStreamCache {

    private static final String KEY = "LIVE_STREAM_CREATE_BEAN_KEEPER";

    private boolean locked = false;

    public LiveStreamCreateBean load(String openId) {
        String json = PrefsHelper.getString(cacheKey(openId), "");

        LiveStreamCreateBean bean = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                bean = (LiveStreamCreateBean) GsonUtil.fromJson2(json, LiveStreamCreateBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bean;
    }

    public void save(String openId, LiveStreamCreateBean bean) {
        if (!isLocked()) {
            // Saving null counts as clearing, which writes an empty string instead of removing the
            // key.
            if (bean == null) {
                clear(openId);
            } else {
                PrefsHelper.putStringSync(cacheKey(openId), GsonUtil.toJson(bean));
            }
        }
    }

    public void clear(String openId) {
        if (!isLocked()) {
            AppLogger.logWarn("Clear live stream cache");
            PrefsHelper.putStringSync(cacheKey(openId), "");
        }
    }

    private String cacheKey(String openId) {
        // String concatenation turns a null openId into the prefix "null", so all null callers
        // share one entry.
        return openId + "_" + KEY;
    }

    public boolean isLocked() {
        return locked;
    }

    public void lock() {
        locked = true;
    }
}
