/*
 * Turns each RequestParams into a blocking HTTP call for an RxJava chain and emits that same
 * object with its outcome filled in. The host may first be swapped for a resolved IP, then the
 * call is built as a GET or POST form through OkHttpUtils and run on the calling thread, and a
 * successful body is decrypted and optionally cached. Errors are never thrown downstream; they
 * land in the params' error field.
 */
package com.ralvodor.http;

import android.text.TextUtils;

import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ResponseCache;
import com.ralvodor.util.StringUtils;
import com.tencent.msdk.dns.MSDKDnsResolver;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * 网络请求
 *
 */
public class RequestFunc implements Func1<RequestParams, Observable<RequestParams>> {

    private ResponseCache cache;

    public RequestFunc() {
        cache = HttpClient.getInstance().getCache();
    }

    @Override
    public Observable<RequestParams> call(RequestParams param) {
        return doRequest(param);
    }

    public Observable<RequestParams> doRequest(RequestParams req) {
        String origUrl = req.url;

        String host = DnspodUtil.extractHost(origUrl);

        long preResolve = System.currentTimeMillis();
        String fixedUrl;
        if (!req.isAllowDnspod()) {
            fixedUrl = origUrl;
        } else if (HttpClient.getInstance().isDnspodEnabled()) {
            String preIp  = MSDKDnsResolver.getInstance().getAddrByName(host);
            if (preIp != null) {
                preIp = preIp.split(";")[0];
            }
            fixedUrl = (preIp != null && host != null) ? origUrl.replace(host, preIp) : origUrl;
        } else {
            fixedUrl = DnspodUtil.resolveUrl(origUrl);
        }
        long postResolve = System.currentTimeMillis();
        // Latency is measured from the later of the caller's start time and the start of
        // resolution, so an unset startTime of 0 falls back to now.
        long latencyStartTime = req.startTime > preResolve ? req.startTime : preResolve;
        String userAgent = HttpClient.getInstance().getUserAgent();

        RequestCall call;
        // method 1: GET with params in the url, otherwise POST form
        if (req.method == 1) {
            GetBuilder builder = OkHttpUtils.get();
            if(!ClickUtil.isEmpty(req.headers)) {
                builder.headers(req.headers);
            }
            // The Host header keeps the original name even when the URL now points at an IP; the
            // track headers carry the start timestamp and the resolution time in milliseconds, and
            // all params go into the query string.
            builder.addHeader("Host", host)
                    .addHeader("User-Agent", userAgent)
                    .addHeader("trackRequestStart", String.valueOf(latencyStartTime))
                    .addHeader("trackDnsResolved", String.valueOf(postResolve - preResolve))
                    .url(StringUtils.appendParams(fixedUrl, req.buildUrl(true)))
                    .tag(req.listener);
            call = builder.build();
        } else {
            PostFormBuilder builder = OkHttpUtils.post();
            if(!ClickUtil.isEmpty(req.headers)) {
                builder.headers(req.headers);
            }
            // Only clientid, platform and version go into the query string; the remaining params,
            // from buildUrl(false), form the body.
            builder.addHeader("Host", host)
                    .addHeader("User-Agent", userAgent)
                    .addHeader("trackRequestStart", String.valueOf(latencyStartTime))
                    .addHeader("trackDnsResolved", String.valueOf(postResolve - preResolve))
                    .url(StringUtils.appendParams(fixedUrl, req.getCommonHeaders()))
                    .params(req.buildUrl(false))
                    .tag(req.listener);
            for (Map.Entry<String, File> file : req.getFiles().entrySet()) {
                builder.addFile(file.getKey(), file.getValue().getName(), file.getValue());
            }
            call = builder.build();
        }

        long timeout = req.getTimeout();
        // 15000 is the RequestParams default, so only a changed timeout overrides connect, read
        // and write timeouts together.
        if (timeout != 15000) {
            call.connTimeOut(timeout).readTimeOut(timeout).writeTimeOut(timeout);
        }

        try {
            Response response = call.execute();
            int statusCode = response.code();
            String result = response.body().string();
            req.statusCode = statusCode;
            if (!response.isSuccessful()) {
                Request request = response.request();
                String content = String
                        .format("request:{ method=%s, tag=%s, headers=%s, url=%s }\nresponse:{ protocol=%s, code=%s, message=%s, headers=%s, result=%s }", request.method(),
                                request.tag(), request.headers(), request.url(), response.protocol(), statusCode, response.message(), response.headers(), result);

                req.error = new Exception(content);
                req.fromCache = false;
            } else {
                result = CryptoUtil.decryptResponse(result);
                // fromCache is true only when caching is on, a previous result exists and the new
                // decrypted body equals it, e.g. the same JSON twice in a row; lastResult is then
                // updated for the next comparison.
                req.fromCache = req.isLoadCache() && !TextUtils.isEmpty(req.lastResult) && TextUtils.equals(result, req.lastResult);
                req.lastResult = result;
            }

            // The body must be a JSON object: parsing anything else throws, and the catch below
            // records that as the error. Only errcode 0 is stored; a missing errcode reads as -1
            // and is skipped.
            if (req.isLoadCache() && !TextUtils.isEmpty(result) && cache != null) {
                JSONObject jsonObject = new JSONObject(result);
                int errcode = jsonObject.optInt("errcode", -1);
                if (errcode == 0) {
                    cache.put(req.cacheKey, result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Network, decryption and JSON failures all end here, so the Observable still emits
            // the params exactly once.
            req.error = e;
        }
        return Observable.just(req);
    }
}
