/*
 * Groups the three roles of the habit-list screen: a view that switches between list, empty,
 * loading and failure states, a loader that fetches data, and the actions the screen triggers.
 * HabitListPresenter implements the actions and drives the view.
 */
package com.ralvodor.module.habit.contract;

import android.app.Activity;
import android.content.Context;

import com.ralvodor.module.habit.adapter.HabitListAdapter;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;

public interface HabitContract {

    public interface HabitListView {

        public void showListView();

        public void showEmptyView();

        public void showLoadView(boolean show);

        public void setAdapter(HabitListAdapter adapter);

        public void showFailView(CusRelativeLayout.RetryListener retryListener);

    }

    public interface DataLoader {

        public void loadData();

    }

    public interface HabitActions {

        public void init(Context context);

        public void openDescUrl(Context context);

        public void openWeeklyReport(Context context);

        public void finishPage(Activity context);

    }
}
