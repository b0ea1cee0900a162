/*
 * Groups the story request contract with an empty marker interface.
 */
package com.ralvodor.community.story;

import com.ralvodor.http.HttpCallback;

public interface StoryApi {

    interface StoryRequester {
        void requestStory(long storyId, long albumId, HttpCallback callback);
    }

    interface StoryApiMarker {

    }
}
