/* Stand-in for okhttputils 2.6's GetBuilder (see OkHttpUtils): GET with params appended to the url. */
package com.zhy.http.okhttp.builder;

import android.net.Uri;

import com.zhy.http.okhttp.request.OkHttpRequest;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        String full = url;
        if (params != null && !params.isEmpty()) {
            Uri.Builder b = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> e : params.entrySet()) {
                b.appendQueryParameter(e.getKey(), e.getValue());
            }
            full = b.build().toString();
        }
        Request.Builder rb = new Request.Builder().url(full).tag(tag).get();
        return new RequestCall(new OkHttpRequest(rb, headers, id));
    }
}
