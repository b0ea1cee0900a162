/*
 * Static facade over greenrobot's default EventBus that logs exceptions instead of throwing them,
 * and keeps its own list so each subscriber is registered at most once.
 */
package com.ralvodor.event;

import com.ralvodor.util.AppLogger;

import java.util.ArrayList;

/**
 * 事件总线
 */
public class EventBus
{
	private static de.greenrobot.event.EventBus eventBus = de.greenrobot.event.EventBus.getDefault();
	private static ArrayList<Object> registered = new ArrayList<Object>();

	public static void register(Object subscriber)
	{
		try
		{
			// Checked first because the underlying bus rejects a second registration of the same
			// subscriber.
			if (!registered.contains(subscriber))
			{
				registered.add(subscriber);
				eventBus.register(subscriber);
			}
		}catch(Exception e) {
			AppLogger.logInfo("", e);
		}
		
	}

	public static void unregister(Object subscriber)
	{
		try
		{
			// Only subscribers in the list are passed to the underlying unregister.
			if (registered.contains(subscriber))
			{
				registered.remove(subscriber);
				eventBus.unregister(subscriber);
			}
		}catch(Exception e) {
			AppLogger.logInfo("", e);
		}
	}

	public static void post(Object event)
	{
		try {
			eventBus.post(event);
		}catch(Exception e) {
			AppLogger.logInfo("", e);
		}
	}

}
