/*
 * Click handler for a class-chat timeline item. It reports a view of the item to the server and,
 * when the item's first link opens a notice detail page, sends an analytics event carrying the
 * notice id. Both ids are parsed once in the constructor, and onClick does nothing unless both
 * parsed.
 */
package com.ralvodor.util;

import android.content.Context;
import android.view.View;

import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.fragment.classchat.ClassChatPresenter;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.util.EventTracker;
import com.ralvodor.teacher.R;

import java.net.URL;
import java.util.HashMap;

public class TimelineClickListener implements View.OnClickListener {

	/**
	 * -1 marks an id that was missing or did not parse.
	 */
	private int kindergartenId = -1;
	private int timelineId = -1;
	private ClassChatItemDataBean clickItem;

	public TimelineClickListener(ClassChatPresenter presenter, ClassChatItemDataBean item) {
		clickItem = item;

		if (presenter != null && presenter.checkinBean != null) {
			kindergartenId = StringUtils.parseInt(presenter.checkinBean.kindergartenid, -1);
		}

		if (item != null) {
			timelineId = StringUtils.parseInt(item.timelineid, -1);
		}

	}

	@Override
	public void onClick(View view) {
		if (kindergartenId != -1 && timelineId != -1) {

			RequestParams rp = new RequestParams();
			rp.addParamValue("kid", Integer.valueOf(kindergartenId));
			rp.addParamValue("timelineid", Integer.valueOf(timelineId));

			// No callback is given, so the server's response is ignored.
			HttpClient.getInstance().request(R.string.teacher_timeline_addPv, rp, null);

			trackNoticeClick(view.getContext());
		}
	}

	// 链接指向通知详情时，上报通知点击事件
	private void trackNoticeClick(Context context) {

		int notify_id = -1;
		if (clickItem != null && !ClickUtil.isEmpty(clickItem.links)) {
			String link = clickItem.links.get(0);

			try {
				URL url = new URL(link);
				String path = url.getPath();

				if (path.contains("notice/detail")) {
					// Takes the last path segment as the notice id, so /notice/detail/123 gives
					// 123. A malformed link is caught and logged, leaving the id at -1.
					String idText = path.substring(path.lastIndexOf('/') + 1);
					notify_id = StringUtils.parseInt(idText, -1);
				}

			} catch (Exception e) {
				AppLogger.logError(e);
			}
		}

		if (notify_id != -1) {

			HashMap<String, String> properties = new HashMap<>();
			properties.put("notify_id", String.valueOf(notify_id));

			EventTracker.onEvent(context, R.string.event_todaybaby_notification, properties);
		}
	}

}
