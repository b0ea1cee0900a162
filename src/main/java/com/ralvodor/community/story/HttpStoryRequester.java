package com.ralvodor.community.story;

import com.ralvodor.community.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;

public class HttpStoryRequester implements StoryApi.StoryRequester {

    @Override
    public void requestStory(long storyId, long albumId, HttpCallback callback) {
        final int action = R.string.parent_story_info;
        // A zero storyId fails at once through the callback with this action id, and no request is
        // sent.
        if (storyId == 0) {
            if (callback != null) {
                callback.onFailure(action, new IllegalStateException("storyId is 0"));
            }
        } else {
            RequestParams params = new RequestParams();
            params.put("storyId", Long.valueOf(storyId));
            params.put("albumId", Long.valueOf(albumId));
            params.put("isWhile", String.valueOf(1));
            // The parameters are signed before posting.
            params.setSign(true);
            HttpClient.getInstance().request(action, params, callback);
        }

    }
}
