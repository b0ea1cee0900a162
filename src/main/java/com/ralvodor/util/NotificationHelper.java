package com.ralvodor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralvodor.http.HttpSubscriber;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.notification.NotificationBuilder;
import com.ralvodor.sharelibrary.badge.BadgeUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.List;

import app.prefs.PrefsHelper;
import easemob.ext.cache.NotifySettings;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Process-wide helper; the static manager and context are shared by every caller of getInstance.
 */
public class NotificationHelper {

	public static final int NOTIFY_ID = 9;
	public static int DEFAULT_NOTIFY_ID = 41;
	public static final int NOTIFY_CODE = 10013;

	private static NotificationManager notificationManager;
	private static Context appContext;
	static RemoteViews contentView;
	private long lastNotifyTime;
	private long[] vibratePattern = new long[] { 0, 100, 200, 300 };
	private static NotificationHelper instance;
	private final int minNotifyId = 100;
	private int maxNotifyId = 120;
	private int notifyCount = 0;

	private NotificationHelper(Context context) {
		appContext = context;
		notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Later calls only swap the context; the manager obtained from the first context is kept.
	 */
	public static NotificationHelper getInstance(Context context) {
		if( instance == null )
			instance = new NotificationHelper(context);
		else
			appContext = context;
		return instance;
	}

	public void showNotification(int notifyId, String title, String content, Intent intent) {
		// Request code 0 with FLAG_CANCEL_CURRENT means each new call cancels the previous
		// PendingIntent, so older notifications shown this way stop opening their intent.
		PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notification = buildNotification(title, content, null, contentIntent);
		// Cancelling first makes a reused id post as a fresh notification instead of silently
		// updating the old one.
		notificationManager.cancel(notifyId);
		sendNotification(notifyId, notification);
	}

	public void showOngoingNotification(int notifyId, String title, String content, Intent intent) {
		PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notification = buildNotification(title, content, null, contentIntent);
		// Assigning flags replaces any flags the builder set; auto-cancel still lets a tap clear
		// the ongoing notification.
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		notificationManager.cancel(notifyId);
		sendNotification(notifyId, notification);
	}

	public void showBigNotification(final int notifyId, String title, String content, Bitmap picture, Intent intent) {
		PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notification = buildNotification(title, content, picture, contentIntent);
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
		notificationManager.cancel(notifyId);
		sendNotification(notifyId, notification);
	}

	private void sendNotification(final int notifyId, Notification notification) {
		// Badge counting runs off the main thread and notify runs on the main thread; the
		// notification is posted only when that pipeline delivers it.
		Observable.just(notification)
						.subscribeOn(Schedulers.io())
						.map(new Func1<Notification, Notification>() {
							@Override
							public Notification call(final Notification notification) {
								// The unread badge count is only computed and set on Xiaomi
								// devices.
								if( Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") ) {
									String mid = PrefsHelper.getString("openid", "");
									List<EMConversation> conversationsByType = EMChatManager.getInstance().getConversationsByType(
											EMConversation.EMConversationType.Chat);
									int msgNum = 0;
									for( EMConversation conversation : conversationsByType ) {
										msgNum += conversation.getUnreadMsgCount();
									}
									msgNum += PushMessageCache.getInstance().getUnreadCommunityCount(mid);
									msgNum += PushMessageCache.getInstance().getUnreadPublicCount(mid);
									// The sum of counts is set as the badge even when it is 0,
									// which clears it.
									if( msgNum >= 0 ) {
										BadgeUtil.setBadgeCount(notification, msgNum);
									}
								}
								return notification;
							}
						}).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpSubscriber() {
							@Override
							public void onNext(Object result) {
								Notification notification = (Notification) result;
								try {
									notificationManager.notify(notifyId, notification);
								} catch( Throwable e ) {
									// Errors from notify are logged and swallowed so a failed post
									// cannot crash the subscriber.
									AppLogger.logInfo("通知栏bug", e);
								}
							}
						});
	}

	private Notification buildNotification(CharSequence title, CharSequence content, Bitmap picture, PendingIntent pendingIntent) {
		Notification notification;
		if( picture == null ) {
			notification = buildSimpleNotification(title, content, pendingIntent);
		} else {
			notification = NotificationBuilder.buildNotification(appContext, false, title, content, picture, vibratePattern, pendingIntent);
		}
		applyDefaults(notification);
		return notification;
	}

	private Notification buildSimpleNotification(CharSequence title, CharSequence content, PendingIntent pendingIntent) {
		long when = System.currentTimeMillis();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
		builder.setSmallIcon(appContext.getApplicationInfo().icon)
							.setTicker(content).setWhen(when).setContent(contentView).setVibrate(vibratePattern);
		if( title != null ) {
			builder.setContentTitle(title);
		}
		if( content != null ) {
			builder.setContentText(content);
		}
		if( pendingIntent != null )
			builder.setContentIntent(pendingIntent);
		return builder.build();
	}

	private void applyDefaults(Notification notification) {
		NotifySettings appSetting = NotifySettings.getInstance(appContext);
		long when = System.currentTimeMillis();
		AppLogger.logWarn(String.format("current=%s, last=%s", when, lastNotifyTime));
		int defaults;
		// Sound and vibration are allowed at most once per second; posts within 1000 ms of the
		// last alerting one only get lights. lastNotifyTime is only updated when it alerts.
		if( when - lastNotifyTime > 1000 ) {
			if( appSetting.isSound() && appSetting.isVibrate() ) {
				defaults = Notification.DEFAULT_ALL;
			} else if( appSetting.isVibrate() ) {// 仅震动
				defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
			} else if( appSetting.isSound() ) {// 仅声音
				defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
			} else {// 都不开
				defaults = Notification.DEFAULT_LIGHTS;
			}
			lastNotifyTime = when;
		} else {
			defaults = Notification.DEFAULT_LIGHTS;
		}
		notification.defaults = defaults;
	}

	public NotificationManager getNotificationManager() {
		return notificationManager;
	}

	/**
	 * 发送通知(可能会替换已存在的)
	 * 
	 * @param notification
	 */
	public void notifyNotification(Notification notification) {
		// Ids cycle through a fixed range, so this can replace an older notification that has the
		// same id.
		notificationManager.notify(nextNotifyId(), notification);
	}

	public void showDefaultNotification(String title, String content, Intent intent) {
		showNotification(nextNotifyId(), title, content, intent);
	}

	public void cancel(int notifyId) {
		notificationManager.cancel(notifyId);
	}

	/**
	 * The first calls return 1, 2, ... up to 120; after that the ids cycle 100..120. Not
	 * synchronized.
	 */
	public int nextNotifyId() {
		++notifyCount;
		if( notifyCount > maxNotifyId ) {
			notifyCount = minNotifyId;
		}
		return notifyCount;
	}
}
