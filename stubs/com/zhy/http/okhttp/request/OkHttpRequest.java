/* Stand-in for okhttputils 2.6's OkHttpRequest (see OkHttpUtils): the built request and its id. */
package com.zhy.http.okhttp.request;

import java.util.Map;

import okhttp3.Request;

public class OkHttpRequest {
    private final Request.Builder builder;
    private final int id;

    /**
     * Unlike the library, a null url is not rejected with IllegalArgumentException here.
     */
    public OkHttpRequest(Request.Builder builder, Map<String, String> headers, int id) {
        this.builder = builder;
        this.id = id;
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
    }

    public int getId() {
        return id;
    }

    public Request generateRequest() {
        return builder.build();
    }

    public RequestCall build() {
        return new RequestCall(this);
    }
}
