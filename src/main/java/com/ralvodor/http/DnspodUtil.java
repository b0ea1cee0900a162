/*
 * Rewrites a URL so its host is replaced by an IP address looked up through an HTTP DNS server
 * named in manifest meta-data, caching each answer per host for its TTL. resolveUrl leaves the URL
 * untouched when a system proxy is set and uses a live cache entry when there is one. Otherwise it
 * queries the server through fetchDnsRecord, and any failure returns the URL it was given.
 */
package com.ralvodor.http;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;

import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DnspodUtil {
	private static String dnsApiUrl = "http://%s/d?dn=%s&ttl=1";
	private static Map<String, DnsBean> dnsCache = new ConcurrentHashMap<>();
	private static int timeoutMillis = 1000 * 5; //5s

	public static String resolveUrl(String url) {
		try {
			if (Proxy.getDefaultHost() != null) { //是否打开了代理模式
				return url;
			}
			String host = extractHost(url);
			DnsBean dnsBean = dnsCache.get(host);
			long current = System.currentTimeMillis();
			if (dnsBean != null) {
				// Elapsed milliseconds are cut to whole seconds before the comparison, so with ttl
				// 60 an entry fetched 59,999 ms ago is still used and one fetched 60,000 ms ago is
				// fetched again.
				boolean expired = (current - dnsBean.time) / 1000 >= dnsBean.ttl;
				if (!TextUtils.isEmpty(dnsBean.dns) && !expired) {
					url = url.replace(host, dnsBean.dns);
					AppLogger.logInfo("host=" + host + ", value=" + url);
					return url;
				}
			}
			url = fetchDnsRecord(url, host);
		} catch (Exception e) {
			AppLogger.logError("", e);
		}
		return url;
	}

	/**
	 * 通过dns server获取dns记录
	 */
	private static String fetchDnsRecord(String url, String host) throws Exception {
		if (TextUtils.isEmpty(dnsServer())) {
			// No HTTP DNS server is set: the system resolver takes the name as it is.
			return url;
		}
		String text = OkHttpUtils.get().url(String.format(dnsApiUrl, dnsServer(), host))
				.build().connTimeOut(timeoutMillis).readTimeOut(timeoutMillis).execute().body().string();
		// The reply is read as ';'-separated addresses, then ',' and a TTL in seconds, so
		// 'a;b,600' uses a for 600 seconds; a reply without a comma throws, and resolveUrl then
		// keeps the original URL.
		String[] values = text.split(",");
		String ip = values[0].split(";")[0];
		String ttl = values[1];
		dnsCache.put(host, new DnsBean(ip, System.currentTimeMillis(), Integer.valueOf(ttl)));
		return url.replace(host, ip);
	}

	/**
	 * The HTTP DNS server: manifest meta-data DNSPOD_SERVER ("" when it is not set).
	 */
	private static String dnsServer() {
		Context context = HttpClient.getInstance().getContext();
		return context == null ? "" : ConfigUtil.getMetaString(context, "DNSPOD_SERVER");
	}

	public static String extractHost(String url) {
		String host = "";
		try {
			String[] parts = url.split("\\?");
			URL u = new URL(parts[0]);
			host = u.getHost();
		} catch (Exception e) {
			AppLogger.logError("", e);
		}
		return host;
	}

	private static class DnsBean {
		String dns;
		long time;
		long ttl;
		public DnsBean(String dns, long time, int ttl) {
			this.dns = dns;
			this.time = time;
			this.ttl = ttl;
		}
	}
}
