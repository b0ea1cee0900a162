package com.ralvodor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last reply of cached requests, by request key, across restarts.
 */
public class ResponseCache {
    private final SharedPreferences store;

    public ResponseCache(Context context) {
        store = context.getSharedPreferences("response_cache", Context.MODE_PRIVATE);
    }

    /**
     * The stored reply, or null when there is none.
     */
    public String get(String key) {
        return store.getString(key, null);
    }

    public void put(String key, String value) {
        store.edit().putString(key, value).apply();
    }
}
