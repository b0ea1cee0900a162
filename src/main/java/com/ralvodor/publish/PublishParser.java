package com.ralvodor.publish;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.constants.AppConstants;

import java.util.ArrayList;
import java.util.List;

import app.prefs.PrefsHelper;

/**
 * Reads the posts queued for publishing, which PublishService keeps in prefs as JSON (one entry
 * per numbered key, only the @Expose fields).
 */
public class PublishParser {

    /** Told the queued posts each time it is registered. */
    public interface PublishListener {
        void onPublishListChanged(List<ChatdetailPublish> publishList);
    }

    private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /** One stored entry back as a post; null when the text is empty or not a post. */
    public static ChatdetailPublish parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, ChatdetailPublish.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Hands the listener the queue as stored now (entries 1 to the stored count). */
    public static void register(Context context, PublishListener listener) {
        if (listener == null) {
            return;
        }
        List<ChatdetailPublish> list = new ArrayList<>();
        int count = PrefsHelper.getInt(AppConstants.PUBLISH_COUNT_KEY, 0);
        for (int i = 1; i <= count; i++) {
            ChatdetailPublish publish = parse(PrefsHelper.getString(AppConstants.PUBLISH_ITEM_KEY_PREFIX + i, ""));
            if (publish != null) {
                list.add(publish);
            }
        }
        listener.onPublishListChanged(list);
    }
}
