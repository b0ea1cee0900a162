/*
 * Implements the contract's data loader by requesting the habit list for the check-in id that the
 * presenter supplies.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.contract.HabitContract;
import com.ralvodor.module.habit.presenter.HabitListPresenter;
import com.ralvodor.teacher.R;

public class HabitListModel implements HabitContract.DataLoader {
    private HabitListPresenter view;
    
    public HabitListModel(HabitListPresenter presenter) {
        view = presenter;
    }
    
    @Override
    public void loadData() {
        RequestParams params = new RequestParams(true);
        params.addParamValue("checkinid", view.getCheckinId());
        // No handler is kept here: the response goes to whatever handler the presenter returns
        // from getResponseHandler.
        HttpClient.getInstance().request(R.string.teacher_habit_list, params, view.getResponseHandler());
    }
}
