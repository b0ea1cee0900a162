package com.ralvodor.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvodor.http.download.FileDownloader;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.ResponseCache;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;

import app.prefs.PrefsHelper;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sends a request named by an R.string API key (whose value is the request path on the server
 * named by the manifest meta-data SERVER_API3) or by a full URL, with RequestParams, and answers
 * the HttpCallback on the main thread with the key as task. The pipeline: CacheResultMapper (the
 * cached reply, delivered first when the request loads cache), RequestFunc (the request over
 * OkHttp, decrypted by CryptoUtil), HttpSubscriber; the common params go with every request.
 */
public class HttpClient {

    private static volatile HttpClient instance;

    private Context context;
    private boolean debug;
    private String userAgent = "";
    private final Map<String, String> commonParams = new ConcurrentHashMap<>();
    private DialogFactory loadingFactory;
    private DialogFactory errorFactory;
    private ResponseListener responseListener;
    private ResponseCache cache;
    private boolean dnspodEnabled;
    private final Object tag = new Object();

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public void init(Context context, boolean debug) {
        this.context = context.getApplicationContext();
        this.debug = debug;
        HttpExecutor.setAppContext(this.context);
        cache = new ResponseCache(this.context);
    }

    public Context getContext() {
        return context;
    }

    public Object getTag() {
        return tag;
    }

    public ResponseCache getCache() {
        return cache;
    }

    public boolean isDnspodEnabled() {
        return dnspodEnabled;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * A param sent with every request (a request's own value of the same name wins).
     */
    public void addParam(String key, String value) {
        if (key != null && value != null) {
            commonParams.put(key, value);
        }
    }

    public void setLoadingFactory(DialogFactory loadingFactory) {
        this.loadingFactory = loadingFactory;
    }

    public void setErrorFactory(DialogFactory errorFactory) {
        this.errorFactory = errorFactory;
    }

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * The server named by a manifest meta-data key, ending in '/'.
     */
    public String getServerUrl(String metaKey) {
        String server = ConfigUtil.getMetaString(context, metaKey);
        if (server != null && !server.endsWith("/")) {
            server = server + "/";
        }
        return server;
    }

    public String getUrl(int apiResId) {
        return join(getServerUrl("SERVER_API3"), context.getString(apiResId));
    }

    public String getUrl(int apiResId, Map<String, String> query) {
        return appendQuery(getUrl(apiResId), query);
    }

    /**
     * The API URL with each "{name}" of its path replaced by the map's value; other entries go in
     * the query.
     */
    public String buildUrl(int apiResId, Map<String, String> params) {
        String url = getUrl(apiResId);
        Map<String, String> rest = new TreeMap<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                String key = "{" + e.getKey() + "}";
                if (url.contains(key)) {
                    url = url.replace(key, String.valueOf(e.getValue()));
                } else {
                    rest.put(e.getKey(), e.getValue());
                }
            }
        }
        return appendQuery(url, rest);
    }

    public void request(int apiResId, RequestParams params, HttpCallback callback) {
        send(apiResId, getUrl(apiResId), params, callback);
    }

    public void request(String url, RequestParams params, HttpCallback callback) {
        send(0, url, params, callback);
    }

    /**
     * The API path of apiResId on another server than SERVER_API3.
     */
    public void request(String baseUrl, int apiResId, RequestParams params, HttpCallback callback) {
        send(apiResId, join(baseUrl, context.getString(apiResId)), params, callback);
    }

    /**
     * Sends the request again with the same params and callback (the error dialog's retry).
     */
    public void retry(RequestParams request) {
        send(request.type, request.url, request, request.listener);
    }

    public void download(String url, File file, DownloadCallback callback) {
        FileDownloader.getInstance().download(context, url, file, callback);
    }

    /**
     * Cancels the downloads or uploads that run for this callback.
     */
    public void cancel(DownloadCallback callback) {
        OkHttpUtils.getInstance().cancelTag(callback);
        if (callback != null) {
            callback.onCancel(0);
        }
    }

    private void send(int type, String url, RequestParams params, HttpCallback callback) {
        final RequestParams req = params == null ? new RequestParams() : params;
        req.type = type;
        req.url = url;
        req.listener = callback;
        // the user's token and openid as last stored (login, reset password, change mobile)
        addParam("accesstoken", PrefsHelper.getString("accesstoken", null));
        addParam("openid", PrefsHelper.getString("openid", null));
        for (Map.Entry<String, String> e : commonParams.entrySet()) {
            if (!req.getParams().containsKey(e.getKey())) {
                req.addParam(e.getKey(), e.getValue());
            }
        }
        req.cacheKey = url + new TreeMap<>(req.getParams());
        req.startTime = System.currentTimeMillis();
        req.error = null;
        req.fromCache = false;
        req.lastResult = null;
        final Dialog loading = showDialog(loadingFactory, req);

        Observable.just(req)
                .map(new CacheResultMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .map(cached -> {
                    RequestParams r = (RequestParams) cached;
                    if (r.fromCache && !TextUtils.isEmpty(r.lastResult)) {
                        deliver(r, r.lastResult);
                    }
                    return r;
                })
                .observeOn(Schedulers.io())
                .flatMap(new RequestFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpSubscriber<RequestParams>() {
                    @Override
                    public void onNext(RequestParams r) {
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        finish(r);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                        req.error = e;
                        finish(req);
                    }
                });
    }

    private void finish(RequestParams r) {
        Activity activity = r.getActivity();
        if (r.isCancelOnDestroy() && activity != null && activity.isFinishing()) {
            if (r.listener != null) {
                r.listener.onCancel(r.type);
            }
            return;
        }
        if (r.error != null) {
            if (r.isLoadCacheOnError() && r.isLoadCache() && !TextUtils.isEmpty(r.lastResult)) {
                // The cached reply was already delivered before the request went out.
                return;
            }
            if (r.isHandleResult() && r.isShowLoading()) {
                showDialog(errorFactory, r);
            }
            if (r.listener != null) {
                r.listener.onFailure(r.type, r.error);
            }
            return;
        }
        if (r.fromCache) {
            // The reply equals the cached one delivered before.
            return;
        }
        deliver(r, r.lastResult);
    }

    private void deliver(RequestParams r, String result) {
        if (responseListener != null && errcode(result) != 0) {
            responseListener.onResponse(r, result);
        }
        if (r.listener != null) {
            r.listener.onSuccess(r.type, result);
        }
    }

    private static int errcode(String json) {
        try {
            return new JSONObject(json).optInt("errcode", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    private static Dialog showDialog(DialogFactory factory, RequestParams req) {
        Activity activity = req.getActivity();
        if (factory == null || activity == null || !req.isShowLoading() || activity.isFinishing()) {
            return null;
        }
        Dialog dialog = factory.createDialog(activity, req);
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }

    private static String join(String server, String path) {
        if (server == null) {
            return path;
        }
        if (server.endsWith("/") && path.startsWith("/")) {
            return server + path.substring(1);
        }
        if (!server.endsWith("/") && !path.startsWith("/")) {
            return server + "/" + path;
        }
        return server + path;
    }

    private static String appendQuery(String url, Map<String, String> query) {
        if (query == null || query.isEmpty()) {
            return url;
        }
        Uri.Builder b = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : query.entrySet()) {
            b.appendQueryParameter(e.getKey(), e.getValue());
        }
        return b.build().toString();
    }

    /**
     * Builds the loading dialog, or the error dialog that offers a retry, for an Activity-bound
     * request.
     */
    public interface DialogFactory {
        Dialog createDialog(Activity activity, RequestParams request);
    }

    /**
     * Sees every reply that carries an errcode other than 0, before the request's callback.
     */
    public interface ResponseListener {
        void onResponse(RequestParams request, String json);
    }
}
