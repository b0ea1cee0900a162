/*
 * Declares two hooks, each taking a Context and an item id.
 */
package com.ralvodor.community.story.request;

import android.content.Context;

public interface StoryReporter {
    void reportDuration(Context context, String id);
    void reportPlay(Context context, String id);
}
