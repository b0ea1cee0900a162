/*
 * Sends a rich-text post through the shared HttpClient, with the title, plate id and content JSON
 * plus fixed client and rich-text flags.
 */
package com.ralvodor.community.writepost;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;

public class HttpPostSender implements PostContract.PostSender {
    @Override
    public void sendPost(int action, String plateId, String title, String content, HttpCallback2 callback) {
        RequestParams param = new RequestParams(false);

        param.addParam("clientid", "1");
        param.addParam("title", title);
        param.addParam("plate_id", plateId);
        param.addParam("isRichText", "1");
        param.addParam("contentRichJson", content);

        // The action code chooses the request, and the outcome is reported to the given callback.
        HttpClient.getInstance().request(action, param, callback);
    }
}
