/*
 * Presenter for the habit list screen. It owns the backing list behind HabitListAdapter, asks
 * HabitListModel (the DataLoader) to fetch data, and receives results through its inner
 * ListCallback. init must run first, because it creates the adapter and reads the check-in id.
 * ListCallback then refills and orders the list, and switches the view between list, empty and
 * failure states.
 */
package com.ralvodor.module.habit.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.habit.activity.ClassWeeklyReportActivity;
import com.ralvodor.module.habit.activity.HabitGuideActivity;
import com.ralvodor.module.habit.adapter.HabitListAdapter;
import com.ralvodor.module.habit.contract.HabitContract.DataLoader;
import com.ralvodor.module.habit.contract.HabitContract.HabitActions;
import com.ralvodor.module.habit.contract.HabitContract.HabitListView;
import com.ralvodor.module.habit.model.HabitListModel;
import com.ralvodor.module.habit.model.bean.HabitListParseBean;
import com.ralvodor.module.habit.model.bean.HabitListParseBean.Habits;
import com.ralvodor.sharelibrary.view.CusRelativeLayout.RetryListener;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProtocolRouter;

import app.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class HabitListPresenter implements HabitActions {

    private HabitListView view;
    private DataLoader dataLoader;
    private ListCallback responseHandler;
    private HabitListAdapter adapter;
    private Context context;
    private RetryListener retryListener;
    private ArrayList<Habits> habits;
    private String checkinId;
    private String descUrl;

    public HabitListPresenter(HabitListView view) {
        this.view = view;
        // The view is cast to Context, so it must be an Android Context such as the Activity
        // itself, or construction throws ClassCastException.
        this.context = (Context) view;
        initialize();
    }

    private void initialize() {
        dataLoader = new HabitListModel(this);
        responseHandler = new ListCallback();
        habits = new ArrayList<>();
        // Retry goes straight to the loader without calling showLoadView(true), so no loading
        // indicator is shown for a retried request.
        retryListener = new RetryListener() {
            @Override
            public void onRetry() {
                dataLoader.loadData();
            }
        };
    }

    @Override
    public void init(Context context) {
        // context must be an Activity, because the check-in id comes from its launching Intent.
        Intent intent = ((Activity) context).getIntent();
        adapter = new HabitListAdapter(context, habits, this);
        view.setAdapter(adapter);
        checkinId = intent.getStringExtra("checkinid");
        // Without a checkinid extra, the adapter is attached but nothing is requested and no
        // loading view is shown.
        if (!TextUtils.isEmpty(checkinId)) {
            view.showLoadView(true);
            loadData();
        }
    }

    /**
     * 展示引导页
     */
    public void showGuide(Context context) {
        // This method only reads the flag and never writes it, so it opens the guide on every call
        // while the flag stays false.
        if (!PrefsHelper.getBoolean("GOOD_HABIT_GUIDE_HAS_SHOW", false)) {
            Intent intent = new Intent(context, HabitGuideActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 加载数据
     */
    public void loadData() {
        dataLoader.loadData();
    }

    @Override
    public void openDescUrl(Context context) {
        if (!TextUtils.isEmpty(descUrl)) {
            ProtocolRouter.createIntent(context, descUrl);
        }
    }

    @Override
    public void openWeeklyReport(Context context) {
        Intent intent = new Intent(context, ClassWeeklyReportActivity.class);
        intent.putExtra("checkinid", checkinId);
        ActivityLauncher.startActivity(context, intent);
    }

    @Override
    public void finishPage(Activity activity) {
        activity.finish();
    }

    public ListCallback getResponseHandler() {
        return responseHandler;
    }

    public class ListCallback extends HttpCallback2 {

        private ListCallback() {
        }

        @Override
        public void onSuccess(int taskId, String r) {
            // Only the teacher_habit_list task is handled, but the loading indicator is hidden
            // whatever the task id.
            switch (taskId) {
                case R.string.teacher_habit_list:
                    HabitListParseBean parseBean = (HabitListParseBean) GsonUtil.fromJson2(r, HabitListParseBean.class);
                    if (parseBean != null && parseBean.errcode == 0) {
                        // A null or empty habits array keeps the previously shown items, so a
                        // refresh that returns nothing does not wipe the list.
                        if (parseBean.habits != null && !parseBean.habits.isEmpty()) {
                            habits.clear();
                            habits.addAll(parseBean.habits);
                            sortHabits();
                            adapter.notifyDataSetChanged();
                        }
                        // The choice between empty and list uses the adapter's count, meaning what
                        // is shown after this update, not the response alone.
                        if (adapter != null && adapter.getCount() <= 0) {
                            view.showEmptyView();
                        } else {
                            view.showListView();
                        }
                        if (!TextUtils.isEmpty(parseBean.desc_url)) {
                            descUrl = parseBean.desc_url;
                        }
                    }
                    break;
            }
            view.showLoadView(false);
        }

        /**
         * Stable partition: in-progress habits (status 1) keep their relative order and come
         * first, and all others follow. Example: statuses 1,2,1,1,0 for a to e give the order
         * a,c,d,b,e with showItemType a=1, c=0, d=3, b=2, e=0. A single in-progress habit keeps 1.
         */
        private void sortHabits() {
            final int size = habits.size();
            List<Habits> doingHabits = new ArrayList<>();
            List<Habits> finishedHabits = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                Habits habit = habits.get(i);
                habit.showItemType = 0;
                if (habit.status == 1) {//进行中
                    if (doingHabits.isEmpty()) {
                        habit.showItemType = 1;
                    }
                    doingHabits.add(habit);
                } else {//第一项已完成
                    if (finishedHabits.isEmpty()) {
                        habit.showItemType = 2;
                    }
                    finishedHabits.add(habit);
                }
            }
            //进行中的多于一项时，最后一项标记为 3
            int doingSize = doingHabits.size();
            if (doingSize > 1) {
                doingHabits.get(doingSize - 1).showItemType = 3;
            }
            habits.clear();
            habits.addAll(doingHabits);
            habits.addAll(finishedHabits);
        }

        @Override
        public void onFailure(int taskId, Throwable e) {
            switch (taskId) {
                case R.string.teacher_habit_list:
                    // The failure view appears only when nothing is listed yet; a failed refresh
                    // over existing items leaves them on screen.
                    if (adapter == null || adapter.getCount() < 1) {
                        view.showFailView(retryListener);
                    }
                    break;
            }
        }
    }

    public String getCheckinId() {
        return checkinId;
    }
}
