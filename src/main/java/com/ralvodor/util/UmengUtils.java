/*
 * Sends analytics through the Umeng MobclickAgent SDK and through TrackManager. Plain events carry
 * the "openid" stored in preferences. Page timing is reported to Umeng only for names in a fixed
 * list, built by a static initializer before any method runs. The "Safely" methods catch and drop
 * any Throwable, so analytics failures never reach the caller.
 */
package com.ralvodor.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.tracker.manager.TrackManager;
import com.umeng.analytics.MobclickAgent;

import app.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * UmengAgent 事件/数据统计工具类
 *
 */
public class UmengUtils {
	/**
	 * Page names are compared as exact strings; names not in this list get no page start or end
	 * events.
	 */
	private static String[] defaultPageNames = new String[] {
			"ClassHomeFragment",//班级首页
			"BigImageActivity",//大图浏览
			"VideoDownloadAct",//视频播放
			"ClassChatDetailActivity",//群聊天设置
			"ParentsRemindAty",//家长提醒设置页
			"SharePhotoesActivity",//分享照片页
			"ClassTimelineV4List",//说说列表
			"ClassMessageListAct",//私信列表
			"ChatHomeFragment",//聊天首页
			"ChattingActivity",//聊天页
			"UserHomeFragment",//个人主页
			"BabyMemoryAty",//宝宝档案页
			"CommunityActivity",//育儿圈首页
			"TopicDetailActivity",//话题详情页
			"UserSettingAct"//设置页
		};
	/**
	 * Filled by the static block below, so it is non-null whenever a static method runs.
	 */
	private static ArrayList<String>  pageNames = null;
	static{
		initPageNames();
	}

	/**
	 * 带有用户ID的事件
	 * @param ctx
	 * @param key 事件key
	 */
	public static void trackEventWithOpenId(Context ctx, String key) {
		HashMap<String,String> value = new HashMap<String, String>();
		// Uses "" when no openid is stored, and the event is still sent.
		value.put("openid", PrefsHelper.getString("openid", ""));
		MobclickAgent.onEvent(ctx, key, value);
	}
	public static void onEvent(Context context, String eventId){
		trackEventWithOpenId(context, eventId);
	}

	public static void logEventWithJson(Context ctx, String key, JSONObject jsonKey) {
		MobclickAgent.onEvent(ctx, key);
	}
	public static void onEvent(Context context, String eventId, JSONObject json){
		logEventWithJson(context, eventId, json);
	}

	public static void logEventWithMap(Context ctx, String key,
			HashMap<String, String> value) {
		MobclickAgent.onEvent(ctx, key, value);
	}

	/**
	 * 统计Activity运行时间，一般用于onResume中
	 * @param ctx
	 * @param activityName 页面名字（自定义）
	 */
	public static void onPageResume(Context ctx, String activityName){
		// The page start is sent only for listed, non-empty names, while onResume is still sent
		// for any non-null context; onPageEnd follows the same pattern with onPause.
		if (!TextUtils.isEmpty(activityName) && pageNames.contains(activityName)) {
			MobclickAgent.onPageStart(activityName);
		}
		if (ctx != null) MobclickAgent.onResume(ctx);
	}
	/**
	 * 统计Activity运行时间，一般用于onPause中
	 * @param ctx
	 */
	public static void onPageEnd(Context ctx, String activityName){
		if (!TextUtils.isEmpty(activityName) && pageNames.contains(activityName)) {
			MobclickAgent.onPageEnd(activityName);
		}
		if (ctx != null) MobclickAgent.onPause(ctx);
	}

	public void trackTiming(String key, long duration){
		TrackManager.getInstance().pageStart(key);
	}
	
	/**
	 * 安全上传自增事件
	 * 
	 * @param ctx
	 * @param key
	 */
	public static void trackEventSafely(Context ctx,String key){
		// Umeng is called first, so if it throws, the TrackManager event is skipped and nothing is
		// reported.
		try {
			trackEventWithOpenId(ctx, key);
			TrackManager.getInstance().logEvent(key);
		} catch (Throwable e) {
		}
	}
	
	/**
	 * 安全上传带参数的自增事件
	 * 
	 * @param ctx
	 * @param key
	 * 
	 */
	public static void trackEventWithMapSafely(Context ctx,String key,HashMap<String, String> value){
		try {
			// Same order as above: a Throwable from Umeng skips TrackManager.
			logEventWithMap(ctx, key, value);
			TrackManager.getInstance().logAttrEvent(key, value);
		} catch (Throwable e) {
		}
	}
	
	/**
	 * 安全上传耗时事件
	 * 
	 * @param eid
	 *            要上传的事件描述，如界面名字
	 * @param startTime
	 *            开始时间,例如System.currentTimeMillis()
	 * @param endTime
	 *            结束时间
	 */
	public static void trackDurationWithMapSafely(String eid,long startTime,long endTime,HashMap<String, String> value){
		try {
			// Both times are passed on unchanged; no duration is computed here.
			TrackManager.getInstance().logTimedAttrEvent(eid, startTime, endTime, value);
		} catch (Throwable e) {
		}
	}
	
	public static void trackDurationSafely(String eid,long startTime,long endTime){
		try {
			TrackManager.getInstance().logTimedEvent(eid, startTime, endTime);
		} catch (Throwable e) {
		}
	}
	
	/**
	 * 初始化可用的页面名称列表
	 */
	private static void initPageNames() {
		// The null check makes the list get built only once; it copies every default name in
		// order.
		if (pageNames == null) {
			int length = defaultPageNames.length;
			pageNames = new ArrayList<String>(length);
			for (int i = 0; i < length; i++) {
				pageNames.add(defaultPageNames[i]);
			}
		}
	}
}
