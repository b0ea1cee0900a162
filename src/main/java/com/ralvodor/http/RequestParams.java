/*
 * Describes one request and carries its outcome back. Callers set the method, URL, params, files,
 * headers, timeout and the cache and lifecycle flags; the package-private result fields near the
 * end are written by RequestFunc during execution. The copy constructor duplicates the settings
 * but not those result fields.
 */
package com.ralvodor.http;

import android.app.Activity;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestParams {

    /**
     * When false, RequestFunc sends the URL unchanged with no host resolution.
     */
    private boolean allowDnspod = true;

    /**
     * 1 sends a GET; any other value, including the default 0, sends a POST form.
     */
    int method;
    /**
     * 需要请求的地址
     */
    public String url;
    /**
     * 请求标识
     */
    int type;

    HttpCallback listener;
    /**
     * ConcurrentHashMap rejects null keys and values, which is why addParam filters them.
     */
    private Map<String, String> params = new ConcurrentHashMap<String, String>();
    private Map<String, File> files;

    Map<String, String> headers;

    /**
     * params is copied into this object's own map, but files and headers are shared with the other
     * instance, so adding a file or header to one shows in both. A null argument yields default
     * settings.
     */
    public RequestParams(RequestParams other) {
        if (other != null) {
            showLoading = other.showLoading;
            cancelOnDestroy = other.cancelOnDestroy;
            activity = other.activity;
            loadCache = other.loadCache;
            handleResult = other.handleResult;
            method = other.method;
            url = other.url;
            type = other.type;
            listener = other.listener;
            params.putAll(other.params);
            files = other.files;
            setTimeout(other.getTimeout());
            setLoadCacheOnError(other.isLoadCacheOnError());
            headers = other.headers;
            allowDnspod = other.allowDnspod;
        }
    }

    public RequestParams(boolean isLoadCache) {
        loadCache = isLoadCache;
        loadCacheOnError = true;
    }

    public RequestParams(boolean cancelOnDestroy, boolean showLoading, boolean loadCache) {
        this.cancelOnDestroy = cancelOnDestroy;
        this.showLoading = showLoading;
        this.loadCache = loadCache;
    }

    public RequestParams() {
    }

    /**
     * 是否加载缓存，设置为true时会缓存成功的请求结果
     */
    private boolean loadCache = false;
    private boolean showLoading = false;
    private boolean cancelOnDestroy = false;
    private Activity activity;
    /**
     * 超时时间，默认15s
     */
    private long timeout = 15 * 1000;
    /**
     * 加载失败时，是否加载缓存
     */
    private boolean loadCacheOnError = true;

    /**
     * 是否处理返回结果，默认需要
     */
    private boolean handleResult = true;

    /**
     * 绑定activity，并设置是否显示加载中
     *
     * @param activity 绑定的activity
     * @param show     显示加载中
     */
    public void setActivityShowLoading(Activity activity, boolean show) {
        this.activity = activity;
        this.showLoading = show;
    }

    /**
     * 绑定activity，并设置是否在销毁时取消请求
     *
     * @param activity 生命周期绑定
     * @param cancel   取消请求
     */
    public void setActivityCancelOnDestroy(Activity activity, boolean cancel) {
        this.activity = activity;
        this.cancelOnDestroy = cancel;
    }

    public RequestParams addParam(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return this;
    }

    /**
     * 添加参数，值转为字符串
     *
     * @param key   参数key
     * @param value 参数内容
     * @return instance
     */
    public RequestParams addParamValue(String key, Object value) {
        // A null value becomes the text "null" and is sent, unlike addParam, which skips null
        // values.
        addParam(key, String.valueOf(value));
        return this;
    }

    /**
     * No null check here: a null key or value makes the backing map throw NullPointerException.
     */
    public void addParams(Map<String, String> data) {
        params.putAll(data);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> buildUrl(boolean encryptAll) {
        // RequestFunc passes true for GET query strings and false for POST form bodies.
        return CryptoUtil.encryptParams(url, encryptAll, params);
    }

    public Map<String, String> getCommonHeaders() {
        // Copies only the three common values that are present and non-empty, e.g. {clientid=a,
        // version=""} gives {clientid=a}; RequestFunc puts these in the POST query string.
        Map<String, String> defaultHeaders = new HashMap<String, String>();
        String clientId = params.get("clientid");
        String platform = params.get("platform");
        String version = params.get("version");
        if (!TextUtils.isEmpty(clientId)) {
            defaultHeaders.put("clientid", clientId);
        }
        if (!TextUtils.isEmpty(platform)) {
            defaultHeaders.put("platform", platform);
        }
        if (!TextUtils.isEmpty(version)) {
            defaultHeaders.put("version", version);
        }
        return defaultHeaders;
    }


    /**
     * A second file under the same name replaces the first.
     */
    public void addFile(String name, File file) {
        Map<String, File> files = getFiles();
        files.put(name, file);
    }

    /**
     * Created on first access, so callers always get a mutable map, never null.
     */
    public Map<String, File> getFiles() {
        if (files == null) {
            files = new HashMap<String, File>();
        }
        return files;
    }

    /**
     * Result state written by RequestFunc: lastResult is compared with the next decrypted body to
     * set fromCache, cacheKey names the cache entry for successful responses, and startTime, when
     * later than resolution start, marks the latency start.
     */
    String lastResult;
    String cacheKey;
    long startTime;
    Throwable error;
    boolean fromCache;
    int statusCode;

    @Override
    public String toString() {
        return "ReqParam{" +
                ", headers=" + headers +
                ", isFromCache=" + fromCache +
                ", allowDnspod=" + allowDnspod +
                ", loadCache=" + loadCache +
                ", loadCacheOnError=" + loadCacheOnError +
                ", handleResult=" + handleResult +
                " }" +
                "\nurl= " + buildFullUrl();
    }

    public String buildFullUrl() {
        // The "?" is always appended, even with no params. Entries with an empty key or value are
        // skipped but still get a separator, e.g. {a=1, b=""} in that order gives "url?a=1&";
        // order is the hash map's iteration order, and values are appended as is.
        StringBuilder sb = new StringBuilder(url != null ? url : "").append("?");
        if (params != null) {
            boolean isFirst = false;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!isFirst) {
                    isFirst = true;
                } else {
                    sb.append("&");
                }
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    sb.append(key).append("=").append(value);
                }
            }
        }
        return sb.toString();

    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Milliseconds; RequestFunc leaves library timeouts alone unless this differs from 15000.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public boolean isLoadCacheOnError() {
        return loadCacheOnError;
    }

    public void setLoadCacheOnError(boolean loadCacheOnError) {
        this.loadCacheOnError = loadCacheOnError;
    }

    /**
     * 是否对返回结果进行处理，默认true
     */
    public boolean isHandleResult() {
        return handleResult;
    }

    public void setHandleResult(boolean handleResult) {
        this.handleResult = handleResult;
    }

    public boolean isCancelOnDestroy() {
        return cancelOnDestroy;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public boolean isLoadCache() {
        return loadCache;
    }

    public void setLoadCache(boolean loadCache) {
        this.loadCache = loadCache;
    }

    /**
     * 是否使用dnspod
     */
    public void setAllowDnspod(boolean allowDnspod) {
        this.allowDnspod = allowDnspod;
    }

    public boolean isAllowDnspod() {
        return allowDnspod;
    }

    /**
     * 添加请求头
     */
    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        // LinkedHashMap keeps headers in insertion order; a repeated key replaces its value.
        headers.put(key, value);
    }
}
