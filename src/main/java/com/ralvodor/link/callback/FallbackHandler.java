/*
 * Callbacks LinkRouter calls when a link is unavailable, not ready, or cannot be routed.
 */
package com.ralvodor.link.callback;

import android.content.Context;

public interface FallbackHandler {

	void onFallback(Context context, String from);

	void onFallback(Context context, String attach, String from);

	void onFallback(Context context, String from, boolean isNeedLog);

}
