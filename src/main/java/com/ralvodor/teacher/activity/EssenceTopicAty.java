/*
 * Shows the recommended topics of one plate, the plate coming from the "COMMUNITY_INFO" extra, as
 * a list that loads more pages as the user scrolls. The base class's onCreate calls loadLayout,
 * findViewById, setListener and processBiz in that order, and processBiz binds the header, which
 * sets plateId, before the first request so requestTopics can send it. Every response goes to
 * RecommendCallback, which appends items to the shared topics list or switches to the empty,
 * no-more or fail state. The page field is shared: load-more raises it before requesting, a
 * failure steps it back, and reloadFirstPage resets it to 1.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.TopicListAdapter;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.ViewStateHelper;

import java.util.ArrayList;

public class EssenceTopicAty extends FrameBaseActivity {
	private RefreshListView topicList;
	private ImageView loadingView;
	private View loadFailView;
	private View backButton;
	private TextView titleText;
	private Intent intent;

	/**
	 * Plate info read from the launching intent; its name and plate_id fill the header and the
	 * request.
	 */
	private TopicListParseBean.Info topicInfo;
	/**
	 * Backing list handed to the adapter in processBiz; showTopics clears and appends to this same
	 * instance.
	 */
	private ArrayList<Object> topics;
	private String plateId;
	private TopicListAdapter topicAdapter;
	private View emptyView;
	private TextView backText;
	private final int editRequestCode = 1011;
	private final int replyRequestCode = 1012;

	/**
	 * 1-based page number sent with every request; page 1 means the list is replaced rather than
	 * extended.
	 */
	private int page = 1;
	/**
	 * One callback instance serves all list requests.
	 */
	private HttpCallback callback = new RecommendCallback();

	private class RecommendCallback extends HttpCallback2 {
		@Override
		public void onSuccess(int msgid, String rawData) {
			// The body is parsed before checking msgid; only the plate recommends message is
			// handled, and a null parse returns early.
			TopicListParseBean bean = GsonUtil.fromJson(rawData,
					TopicListParseBean.class);
			switch (msgid) {
			case R.string.api_teacher_plate_recommends:
				AppLogger.logInfo("parseBean==" + bean);
				if (bean == null) {
					return;
				}
				// errcode 0 clears any fail state (null retry callback) and adds the page's items.
				if (bean.errcode == 0) {
					ViewStateHelper.setupListLoadFail(topicAdapter,
							loadFailView, null);
					showTopics(bean);
				} else if (bean.errcode == 10001) {
					ViewStateHelper.setupListLoadFail(topicAdapter,
							loadFailView, null);
					int curCount = topicAdapter.getCount();
					if (curCount == 0) {
						showEmptyView(true);
						topicList.setVisibility(View.GONE);
					} else {
						ToastUtils.showCenterToast(EssenceTopicAty.this,
								getString(R.string.listnomore));
						topicList.setVisibility(View.VISIBLE);
						topicList.setPullLoadEnable(false);
						topicList.setNoMoreData(true);
					}
				}
				break;
			}
			// Reached for every parsed response, whatever the msgid, so the spinner and both list
			// indicators stop.
			finishLoading();
		}

		@Override
		public void onFailure(int msgid, Throwable error) {
			// A failure steps a load-more page back so it is asked for again. With items already
			// shown it otherwise only stops the spinners below. The fail view with
			// its retry button appears only when nothing is listed yet.
			if (page > 1) {
				page--;
			}
			if (topicAdapter == null || topicAdapter.getCount() < 1) {
				topicList.setVisibility(View.GONE);
				showEmptyView(false);
				ViewStateHelper.setupListLoadFail(topicAdapter,
						loadFailView,
						new ViewStateHelper.LoadFailCallback() {
							@Override
							public void onRetry() {
								reloadFirstPage();
								ViewStateHelper.showLoading(loadingView,
										true);
							}
						});
			}
			finishLoading();
		}
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.essence_topic_list_activity);
	}

	@Override
	protected void findViewById() {
		topicList = (RefreshListView) findViewById(R.id.listClassList);
		// Pull-to-refresh stays off until a first page arrives; showTopics turns it on when page
		// <= 1.
		topicList.setPullRefreshEnable(false);
		topicList.setAutoLoadEnable(true);
		loadingView = (ImageView) findViewById(R.id.iv_loading);
		loadFailView = findViewById(R.id.ly_loading_fail);
		loadFailView.setBackgroundResource(R.color.translucent);
		backButton = findViewById(R.id.navi_bar_leftbtn);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		backText = (TextView) findViewById(R.id.text_back);
		// Ties the title bar to the list through PublicUtils.
		PublicUtils.bindScrollToTop(findViewById(R.id.view_title), topicList);
	}

	@Override
	protected void setListener() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		topicList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadFirstPage();
			}

			@Override
			public void onLoadMore() {
				// The page is raised before the request; onFailure lowers it again so the same
				// page is retried.
				page++;
				requestTopics(true);
			}
		});
	}

	@Override
	protected void processBiz() {
		// The spinner is hidden again in finishLoading when a response or failure comes back.
		ViewStateHelper.showLoading(loadingView, true);
		// bindHeader reads fields of this object directly, so the intent must carry it.
		topicInfo = getIntent().getParcelableExtra("COMMUNITY_INFO");
		bindHeader(null, topicInfo);
		topics = new ArrayList<Object>();
		topicAdapter = new TopicListAdapter(this, topics);
		topicList.setAdapter(topicAdapter);
		topicAdapter.setBackString(getString(R.string.essence_content));
		// Only this first load allows the cache; reloadFirstPage always asks without it.
		requestTopics(true);
	}

	private void showEmptyView(boolean show) {
		// The ViewStub is inflated on the first call only; later calls just toggle visibility, and
		// onFailure calls it with false so the view exists but stays hidden.
		if (emptyView == null) {
			findViewById(R.id.vstub_empty).setVisibility(View.VISIBLE);
			emptyView = findViewById(R.id.view_empty);
			emptyView.setBackgroundResource(R.color.translucent);
			TextView tipView = (TextView) emptyView.findViewById(R.id.tv_empty);
			tipView.setText(R.string.huatichat_nocontent_jinghua);
		}
		emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void bindHeader(CommunityParseBean.Plate plate,
			TopicListParseBean.Info plateinfo) {
		// Sets the back label to the plate name and stores plateId, which requestTopics sends with
		// each page.
		backText.setText(plateinfo.name);
		titleText.setText(R.string.essence_content);
		plateId = plateinfo.plate_id;

	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	protected void onDestroy() {
		ViewStateHelper.showLoading(loadingView, false);
		EventBus.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
		case R.id.imgToHome:
			this.finish();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A reply result code, the edit request code or result 999 all reload the list from page
		// 1.
		if (resultCode == replyRequestCode || requestCode == editRequestCode) {
			reloadFirstPage();
		} else if (resultCode == 999) {
			reloadFirstPage();
		}
	}

	/**
	 * Stops whichever indicator was running: the first-load spinner, pull-refresh or load-more.
	 */
	private void finishLoading() {
		ViewStateHelper.showLoading(loadingView, false);
		topicList.stopRefresh();
		topicList.stopLoadMore();
	}

	/**
	 * openCache decides whether the HTTP client may answer from cache.
	 */
	private void requestTopics(boolean openCache) {
		RequestParams params = new RequestParams();
		params.addParamValue("page", page);
		params.addParam("plate_id", plateId);
		params.setLoadCache(openCache);
		HttpClient.getInstance().request(R.string.api_teacher_plate_recommends, params,
				callback);
	}

	private void showTopics(TopicListParseBean parseBean) {
		ArrayList<TopicListParseBean.Top> topsList;
		if (null != parseBean.top) {
			topsList = parseBean.top;
		}
		ArrayList<TopicListParseBean.Main> mainList;
		if (null != parseBean.main) {
			mainList = parseBean.main;
		}
		ArrayList recommendList = null;
		if (null != parseBean.recommend) {
			recommendList = parseBean.recommend;
		}
		// On the first page old items are dropped before the new ones are added.
		if (page <= 1) {
			topics.clear();
			topicList.setPullRefreshEnable(true);
		}
		if (recommendList != null) {
			topics.addAll(recommendList);
		}
		AppLogger.logError("topics.size() === "+topics.size());
		// Load-more is turned on only once more than 14 items are listed: 15 items on page 1
		// enable it, 14 leave it as it was.
		if (topics.size() > 14) {
			topicList.setPullLoadEnable(true);
			topicList.setNoMoreData(false);
		}
	}

	/**
	 * Used by pull-to-refresh, retry, edit/reply/999 results and event "5". It always restarts from
	 * page 1 without cache.
	 */
	private void reloadFirstPage() {
		page = 1;
		requestTopics(false);
	}

	/**
	 * Reloads from page 1 when the string event "5" arrives through the EventBus registration made
	 * in the base onCreate.
	 */
	public void onEvent(String event) {
		if ("5".equals(event)) {
			reloadFirstPage();
		}

	}

}
