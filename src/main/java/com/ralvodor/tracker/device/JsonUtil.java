package com.ralvodor.tracker.device;

import com.google.gson.Gson;

/**
 * JSON of a track record as the upload sends it.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
