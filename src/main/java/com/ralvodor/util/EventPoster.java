/*
 * Posts an ActivityEvent on EventBus, either empty or carrying an Activity. Every method is static
 * and synchronized on the class, so posts from different threads run one at a time.
 */
package com.ralvodor.util;

import android.app.Activity;

import com.ralvodor.event.ActivityEvent;
import com.ralvodor.event.EventBus;

/**
 * 分发事件
 *
 */
public class EventPoster {
	public static synchronized void postEvent() {
		EventBus.post(new ActivityEvent());
	}
	
	public static synchronized void postActivityEvent(Activity activity){
		EventBus.post(new ActivityEvent(activity));
	}
	
	public static synchronized void onActivityCreated(Activity activity){
	}

	public static synchronized void onActivityPaused(Activity activity){
	}
	
	public static synchronized void onActivityDestroyed(Activity activity) {
	}
}
