/*
 * Turns a link string into an Intent by trying, in order: an empty check, the availability and
 * readiness checks, the app scheme (SCHEME_APP or whatever LinkResolver reports), the
 * SCHEME_BABYWEB prefix (or the resolver's answer), and finally plain URLs. App-scheme links are
 * split into a method name and params for LinkHandler's method-based handle. Babyweb and other
 * URLs are passed on as a URL. The handler fills the Intent that the router returns, and
 * FallbackHandler is called when a link cannot be routed. Outside this package, routers come from
 * the nested Builder fed by a LinkComponent.
 */
package com.ralvodor.link;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ralvodor.link.callback.FallbackHandler;
import com.ralvodor.link.callback.LinkHandler;
import com.ralvodor.link.callback.LinkResolver;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;

import java.util.HashMap;

/**
 * 内链定位、处理
 */
public class LinkRouter {
    /**
     * Same value as LinkParams.KEY_TYPE; in the type= form, routeLink takes the method name from
     * this key.
     */
    public  static final String KEY_TYPE = "type";//function
    /**
     * Link.Builder writes this prefix, so links it builds match schemeOf and go through routeLink.
     */
    public static final String SCHEME_APP = "ibeiliao://";
    public static final String SCHEME_BABYWEB = "babyweb://com.ralvodor/";
    /** 是否debug模式 */
    static final boolean DEBUG_MODE = false;
    private LinkResolver resolver;

    private LinkHandler handler;
    private FallbackHandler fallback;


    LinkRouter(LinkResolver resolver, LinkHandler handler, FallbackHandler fallback) {
        this.resolver = resolver;
        this.handler = handler;
        this.fallback = fallback;
    }

    /**
     * @param context 调用的上下文
     * @param link
     * @return Intent
     */
    public Intent createIntent(Context context, String link) {
        // The shorter overloads fill in defaults: empty from, logging on, no tab, empty source.
        return createIntent(context, link, "");
    }

    public Intent createIntent(Context context, String link, String from) {
        return createIntent(context, link, true, from);
    }

    /**
     * @param context 调用的上下文
     * @param link    链接采蜜本地或者web
     * @param isNeedLog 是否记录日志
     * @param from    记录来源
     * @return Intent
     */
    public Intent createIntent(Context context, String link, boolean isNeedLog, String from) {
        return createIntent(context, link, false, "", isNeedLog, from, "");
    }

    /**
     * @param context 调用的上下文
     * @param link    链接采蜜本地或者web
     * @param isNeedTab 是否需要跳转到首页Tab
     * @param tab 需要跳转到的Tab
     */
    public Intent createIntent(Context context, String link, boolean isNeedTab, String tab,boolean isNeedLog, String from, String source) {
        // Always returns a non-null Intent, and it stays blank for empty or unrecognised links.
        // Example: SCHEME_APP + "type=social&id=5" goes to routeLink. A link with the
        // SCHEME_BABYWEB prefix goes to openInApp without that prefix. A PDF URL goes to openWeb.
        // Any other URL that StringUtils.isUrl accepts goes to openInApp unchanged.
        Intent intent = new Intent();
        if (!isNotEmpty(link)) {
            ToastUtils.showToastRes(context, R.string.bm_app_link_failed);
        } else if (!isAvailable()) {
            fallback.onFallback(context, from);
        } else if (!isReady()) {
            fallback.onFallback(context, "", "");
        } else {
            // Trimming comes before the prefix checks so that leading spaces do not hide a scheme.
            link = trimmed(link);
            String scheme = schemeOf(link);
            // The resolver is asked only when the literal prefix is absent; a null or empty answer
            // moves on to the SCHEME_BABYWEB check.
            if (scheme == null) {
                scheme = resolver.resolveScheme(link);
            }
            if (!TextUtils.isEmpty(scheme)) {
                intent = routeLink(context, scheme, link, isNeedLog, from, source, true);
            } else {
                String schemeBabyWeb = babywebSchemeOf(link);
                if (schemeBabyWeb == null) {
                    schemeBabyWeb = resolver.resolveBabyweb(link);
                }
                if (!TextUtils.isEmpty(schemeBabyWeb)) {
                    intent = openInApp(context, schemeBabyWeb, link, isNeedTab, tab, isNeedLog, from);
                } else if (StringUtils.isUrl(link)) {
                    if (ProtocolRouter.isPdfUrl(link)){
                        intent = openWeb(context, link, isNeedLog, from);
                    }else{
                        intent = openInApp(context, "",link,isNeedTab,tab, isNeedLog, from);
                    }
                } else {
                    // Reached for non-empty text that matches no scheme and is not a URL.
                    Log.e(LinkRouter.class.getSimpleName(), "Invalid link to distinguish");
                    reportInvalid(context, link, isNeedLog);
                }
            }
        }
        return intent;
    }

    /**
     * Returns null rather than an empty string when the prefix is absent, and that null is what
     * makes createIntent ask the resolver.
     */
    private String schemeOf(@NonNull String link) {
        String scheme = null;
        if (link.startsWith(SCHEME_APP)) {
            scheme = SCHEME_APP;
        }
        return scheme;
    }

    private String babywebSchemeOf(@NonNull String link) {
        String scheme = null;
        if (link.startsWith(SCHEME_BABYWEB)) {
            scheme = SCHEME_BABYWEB;
        }
        return scheme;
    }

    private Intent openPostTemplate(Context context, String link) {

        int index = link.indexOf(LinkParams.POST_TEMPLATE_URL);
        if (index == 0) {
            Link.Builder builder = Link.fromPostTemplate(link, LinkParams.POST_TEMPLATE_URL);
            if (builder.hasParams()) {
                return createIntent(context, builder.build().getUrl());
            }
        }
        return null;
    }

    /**
     * With a non-empty scheme, the prefix is cut, so SCHEME_BABYWEB + "x" reaches the handler as
     * "x". With an empty scheme, the whole link is passed. The handler's boolean result is not
     * used here.
     */
    private Intent openInApp(Context context, String scheme, String link, boolean isNeedTab, String tab, boolean isNeedLog, String from) {
        String url;
        if (!TextUtils.isEmpty(scheme)) {
            url = link.substring(scheme.length());
        } else {
            url = link;
        }
        Intent intent = new Intent();
        handler.handle(context, intent, url, isNeedTab, tab, isNeedLog, from);
        return intent;
    }

    /**
     * Uses the channel overload with an empty channel; its result is not used either.
     */
    private Intent openWeb(Context context, String link, boolean isNeedLog, String from) {
        Intent intent = new Intent();
        handler.handle(context, intent, link, "", isNeedLog, from);
        return intent;
    }

    private Intent routeLink(Context context, String scheme, String link, boolean isNeedLog, String from, String source, boolean reportOnFailure) {
        // Three forms are handled. "scheme+fn?k=v&..." gives method fn and the query params.
        // "scheme+k=v&..." takes the method from the type param. Any other link uses everything
        // after the scheme as the method. Pieces without a value, such as "k=" or "k", are
        // dropped, and "a=b=c" keeps only a=b.
        HashMap<String, String> params = new HashMap<String, String>();
        String method;
        if (link.contains("?")) {
            // The -1 limit keeps the empty piece after a trailing '?', so strs[1] exists for a
            // link like "x?".
            String[] strs = link.split("\\?", -1);
            method = strs[0].substring(scheme.length()); // trim scheme
            AppLogger.logError("function", "==function==>" + method);
            for (String param : strs[1].split("&")) {
                String[] pair = param.split("=");
                if (pair.length > 1)
                    params.put(pair[0], pair[1]);
            }
        } else if (link.contains("=")) {
            for (String param : link.substring(scheme.length()).split("&")) { // 去掉scheme
                String[] pairs = param.split("=");
                if (pairs.length > 1)
                    params.put(pairs[0], pairs[1]);
            }
            // Null when there is no type param, and that null method is passed on to the handler.
            method = params.get(KEY_TYPE);
        } else {
            method = link.substring(scheme.length());
        }
        Intent intent = new Intent();
        // createIntent always passes true for reportOnFailure, so a false from the handler leads
        // to reportInvalid.
        if (!handler.handle(context, method, intent, params, isNeedLog, from) && reportOnFailure) {
            reportInvalid(context, link, isNeedLog);
        }
        return intent;
    }

    /**
     * Passes the failed link to the fallback's three-argument overload, together with the logging
     * flag.
     */
    private void reportInvalid(Context context, String link, boolean isNeedLog) {
        AppLogger.logWarn(String.format("不支持的内链 %s", link));
        if (fallback != null) {
            fallback.onFallback(context, link, isNeedLog);
        }
    }

    private boolean isNotEmpty(String link) {
        return !TextUtils.isEmpty(link);
    }

    private boolean isReady() {
        return true;
    }

    private boolean isAvailable() {
        return true;
    }

    private String trimmed(String link) {
        return link == null ? null : link.trim();
    }

    /**
     * Router builder to obtain router.
     */
    public static class Builder {

        /**
         * Reads the package-visible fields that the component filled in its constructor.
         */
        public LinkRouter build(LinkComponent component) {
            return new LinkRouter(component.resolver, component.builder, component.link);
        }
    }
}
