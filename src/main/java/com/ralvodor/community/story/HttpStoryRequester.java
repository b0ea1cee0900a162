/*
 * Implements the story requester by sending storyId, albumId and a fixed isWhile value through the
 * shared HttpClient. It uses one string resource id as the action id, both for the request and for
 * the early failure.
 */
package com.ralvodor.community.story;

import com.ralvodor.community.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;

public class HttpStoryRequester implements StoryApi.StoryRequester {

    @Override
    public void requestStory(long storyId, long albumId, HttpCallback callback) {
        final int action = R.string.parent_story_info;
        // A zero storyId sends nothing and fails through the callback at once. With a null
        // callback the call then has no effect.
        if (storyId == 0) {
            if (callback != null) {
                callback.onFailure(action, new IllegalStateException("storyId is 0"));
            }
        } else {
            RequestParams params = new RequestParams();
            params.addParamValue("storyId", Long.valueOf(storyId));
            params.addParamValue("albumId", Long.valueOf(albumId));
            params.addParam("isWhile", String.valueOf(1));
            params.setAllowDnspod(true);
            HttpClient.getInstance().request(action, params, callback);
        }

    }
}
