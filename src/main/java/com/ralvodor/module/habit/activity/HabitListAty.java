/*
 * Lists habits in a refresh list view under a banner header with a report button.
 * HabitListPresenter is created in processBiz, initialised with this view, and pushes state back
 * through setAdapter, showFailView, showListView, showEmptyView and showLoadView. Title-bar and
 * header clicks are routed to presenter methods. A delivered HabitListRefreshEvent reloads the
 * data.
 */
package com.ralvodor.module.habit.activity;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.module.habit.adapter.HabitListAdapter;
import com.ralvodor.module.habit.contract.HabitContract;
import com.ralvodor.module.habit.presenter.HabitListPresenter;
import com.ralvodor.module.habit.model.bean.HabitListRefreshEvent;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.UmengUtils;

public class HabitListAty extends FrameBaseActivity implements HabitContract.HabitListView{

	private CusRelativeLayout rootLayout;
	
	private HabitListPresenter hlPresenter;
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_habit_list);
	}

	@Override
	protected void findViewById() {
		
		rootLayout = (CusRelativeLayout) mFindViewById(R.id.rel_parent);
		rootLayout.titleTextView.setText(R.string.habit_list_title);
		rootLayout.rightMostButton.setText(R.string.habit_list_detail);
		rootLayout.rightMostButton.setVisibility(View.VISIBLE);
		// The color and the rel_top and btn_right_most ids come from the wallet module's R class.
		int color = ContextCompat.getColor(this, com.ralvodor.wallet.R.color._666666);
		rootLayout.rightMostButton.setTextColor(color);
		setupHeader();
	}

	private void setupHeader() {
		View view = View.inflate(this,R.layout.activity_habit_list_header,null);
		View rel_top = view.findViewById(com.ralvodor.wallet.R.id.rel_top);
		TextView btn_report = (TextView) view.findViewById(R.id.btn_report);
		btn_report.setOnClickListener(this);
		int screenWidth = DensityUtil.getScreenWidth(this);
		// Scales the banner to a 375:160 width-to-height ratio with integer division. A
		// 1080-pixel-wide screen gives 1080*160/375 = 460 pixels.
		int height = screenWidth*160/375;
		rel_top.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height));
		rootLayout.refreshListView.addHeaderView(view);
		// Both auto-loading and pull-to-refresh are turned off, so new data comes only from
		// presenter calls such as loadData.
		rootLayout.refreshListView.setAutoLoadEnable(false);
		rootLayout.refreshListView.setPullRefreshEnable(false);
	}

	@Override
	protected void setListener() {
		rootLayout.rightButton.setOnClickListener(this);
		rootLayout.rightMostButton.setOnClickListener(this);
		rootLayout.backButtonView.setOnClickListener(this);
		
	}

	@Override
	protected void processBiz() {
		hlPresenter = new HabitListPresenter(this);
		// The presenter is created and initialised before showGuide. Click and event handlers
		// dereference hlPresenter, so they expect processBiz to have run.
		hlPresenter.init(this);
		hlPresenter.showGuide(this);
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			// The clicked view's context is cast to Activity and handed to the presenter, which
			// closes the page.
			hlPresenter.finishPage((Activity) v.getContext());
			break;
		case com.ralvodor.wallet.R.id.btn_right_most://说明
			hlPresenter.openDescUrl(v.getContext());
			UmengUtils.trackEventSafely(HabitListAty.this,getString(R.string.event_habit_instructions_teacher));
		    break;
		case R.id.btn_report:
			hlPresenter.openWeeklyReport(v.getContext());
			UmengUtils.trackEventSafely(HabitListAty.this,getString(R.string.event_habit_report_teacher));
		    break;	
		}
	}

	@Override
	public void setAdapter(HabitListAdapter adapter) {
		rootLayout.refreshListView.setAdapter(adapter);
	}

	@Override
	public void showFailView(CusRelativeLayout.RetryListener listener) {
		rootLayout.setRetryListener(listener);
	}

	@Override
	public void showListView() {
		rootLayout.showListView();
	}

	@Override
	public void showEmptyView() {
		rootLayout.showEmptyView();
	}

	@Override
	public void showLoadView(boolean isLoadData) {
		// true shows the loading view and false hides it.
		if(isLoadData){
			rootLayout.showLoadingView();
		}else{
			rootLayout.hideLoadingView();
		}
	}
	public void onEvent(HabitListRefreshEvent event){
		// Null events are ignored, and any other event triggers a fresh presenter load.
		if(event != null){
			hlPresenter.loadData();
		}
	}

}
