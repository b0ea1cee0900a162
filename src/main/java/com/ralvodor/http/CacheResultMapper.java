/*
 * RxJava mapping step that, for requests flagged to load from cache, copies the stored result for
 * cacheKey into the request and marks it fromCache before passing it on.
 */
package com.ralvodor.http;

import com.ralvodor.util.ResponseCache;

import rx.functions.Func1;

public class CacheResultMapper implements Func1 {
	private ResponseCache cacheStore;

	public CacheResultMapper() {
		this.cacheStore = HttpClient.getInstance().getCache();
	}

	@Override
	public Object call(Object obj) {
		return attachCachedResult((RequestParams) obj);
	}

	public RequestParams attachCachedResult(RequestParams requestParams) {
		if (requestParams.isLoadCache() && cacheStore != null) {
			requestParams.lastResult = cacheStore.get(requestParams.cacheKey);
			requestParams.fromCache = true;
		}
		return requestParams;
	}

}
