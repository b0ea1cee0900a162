/*
 * Process-wide singleton that fetches a timeline recommendation at most once per day per user and
 * caches it in preferences. loadRecommend serves the cached response when it parsed as a success
 * and was stored today; otherwise it requests a new one. Both paths end in deliverRecommend, which
 * decides whether the callback fires. Every preference key is suffixed with the login open id, so
 * cached data and day stamps are kept per user.
 */
package com.ralvodor.module.home;

import com.ralvodor.bean.TimelineHelperParseBean;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpClient;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.Callback;

import java.util.Calendar;

import app.prefs.PrefsHelper;

public class TimelineHelper {

	private int lastDay;

	private final String beanKey = "TimelineRecommendHelper.bean";
	private final String lastDayKey = "TimelineRecommendHelper.lastDay";
	private final String shownDayKey = "TimelineRecommendHelper.shownDay";

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private volatile static TimelineHelper instance;

	private TimelineHelper() {
	}

	public static TimelineHelper getInstance() {
		if (instance == null) {
			synchronized (TimelineHelper.class) {
				if (instance == null) {
					instance = new TimelineHelper();
				}
			}
		}
		return instance;
	}

	public void loadRecommend(Callback<TimelineHelperParseBean> callback) {
		loadRecommend(callback, true);
	}

	public void loadRecommend(final Callback<TimelineHelperParseBean> callback, final boolean limitOnce) {
		final String openId = LoginStateHelper.getOpenId();
		lastDay = PrefsHelper.getInt(lastDayKey + openId, 0);
		String json = PrefsHelper.getString(beanKey + openId, "");
		final TimelineHelperParseBean bean = GsonUtil.fromJson(json, TimelineHelperParseBean.class);
		if (bean != null && bean.isSuccess() && lastDay == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
			deliverRecommend(callback, bean, limitOnce, openId);
		} else {
			// With limitOnce false, a request goes out only when nothing was fetched yet today.
			if (limitOnce || lastDay != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
				RequestParams params = new RequestParams();
				HttpClient.getInstance().request(R.string.teacher_timeline_helper, params, new HttpCallback2() {
					@Override
					public void onSuccess(int code, String json) {
						// The day stamp and the raw JSON are saved before parsing. So even a
						// response that does not parse as a success counts as today's fetch.
						lastDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
						PrefsHelper.putIntSync(lastDayKey + openId, lastDay);
						PrefsHelper.putStringSync(beanKey + openId, json);
						TimelineHelperParseBean bean = GsonUtil.fromJson(json, TimelineHelperParseBean.class);
						if (bean != null && bean.isSuccess()) {
							deliverRecommend(callback, bean, limitOnce, openId);
						}
					}
				});
			}
		}
	}

	// 每天只回调一次，shownTip 为 false 时不限制
	private void deliverRecommend(Callback<TimelineHelperParseBean> callback, TimelineHelperParseBean bean, boolean shownTip, String openId) {
		// The shown-day stamp is written before the callback. With shownTip true, a second call on
		// the same day returns without calling back.
		int day = PrefsHelper.getInt(shownDayKey + openId, 0);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (day != today || !shownTip) {
			PrefsHelper.putIntSync(shownDayKey + openId, today);
			if (callback != null) {
				callback.onResult(bean);
			}
		}
	}
}
