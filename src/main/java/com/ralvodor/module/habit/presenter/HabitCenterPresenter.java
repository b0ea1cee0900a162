/*
 * Presenter for the habit center. It loads a class's habits through GoodHabitCenterModel, fills
 * the list and a circular progress bar from the response, and keeps the response's description
 * link for later. openReport and openDescUrl are navigation entry points the screen calls after a
 * load.
 */
package com.ralvodor.module.habit.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.bean.GoodHaabitCenterBean;
import com.ralvodor.module.habit.activity.WeeklyReportActivity;
import com.ralvodor.module.habit.callback.GoodHabitCenterCallback;
import com.ralvodor.module.habit.model.GoodHabitCenterModel;
import com.ralvodor.module.habit.view.GoodHabitCenterView;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ProtocolRouter;

public class HabitCenterPresenter implements GoodHabitCenterCallback {

    private GoodHabitCenterView view;
    private GoodHabitCenterModel model;
    /**
     * Set only by a successful onLoaded. It stays null until then, so openDescUrl does nothing,
     * and it keeps its previous value when a later load fails.
     */
    private String descUrl;

    public HabitCenterPresenter(GoodHabitCenterView view) {
        this.view = view;
        model = new GoodHabitCenterModel(this);
    }

    public void loadHabits(boolean isPtr, String classId) {
        model.requestGoodHabitCenter(isPtr, classId);
    }

    @Override
    public void onLoaded(GoodHaabitCenterBean goodHaabitCenterBean) {
        view.stopLoadingView();
        if (goodHaabitCenterBean == null || goodHaabitCenterBean.errcode != 0) {
            view.setReTryView();
            return;
        }
        view.showHabitListData(goodHaabitCenterBean.habits);
        // all_count and join_count are passed unchanged; the view decides how they form the bar's
        // ratio.
        view.setCircleProgressBar(goodHaabitCenterBean.all_count, goodHaabitCenterBean.join_count);
        descUrl = goodHaabitCenterBean.desc_url;
    }

    @Override
    public void onError() {
        view.stopLoadingView();
        view.setReTryView();
    }

    public void openReport(Context context, String classId) {
        Intent intent = new Intent(context, WeeklyReportActivity.class);
        // The class id travels under the key kindergartenid, so WeeklyReportActivity must read it
        // under that same name.
        intent.putExtra("kindergartenid", classId);
        ActivityLauncher.startActivity(context, intent);
    }

    public void openDescUrl(Context context){
        if (!TextUtils.isEmpty(descUrl)) {
            ProtocolRouter.createIntent(context, descUrl);
        }
    }
}
