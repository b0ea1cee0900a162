/*
 * Loads one habit's detail for a class and check-in, then renders the header colour and banner, a
 * progress ratio, the remaining days and an expandable list of done and failed entries. loadInfo
 * issues the request with an inline callback that parses the JSON, normalises the counts and then
 * drives every view call. descUrl is captured from the same response for openDescUrl.
 */
package com.ralvodor.module.habit.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.ralvodor.bean.HabitInfoBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.habit.adapter.HabitInfoExpandableAdapter;
import com.ralvodor.module.habit.model.HabitDetailModel;
import com.ralvodor.module.habit.view.HabitInfoView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.StringUtils;

public class HabitInfoPresenter {

    private Activity activity;
    private HabitInfoView view;
    private HabitDetailModel model;

    public String classId;
    public String habitId;
    public String checkinId;
    private String descUrl;

    public HabitInfoPresenter(Activity activity, HabitInfoView view) {
        this.activity = activity;
        this.view = view;
        this.model = new HabitDetailModel();
    }

    public void onRefresh() {
        loadInfo();
    }

    public void loadInfo() {
        // All three ids must be set on the public fields beforehand; if any is empty, loadInfo
        // fails at once without sending a request.
        if (TextUtils.isEmpty(classId) || TextUtils.isEmpty(habitId) || TextUtils.isEmpty(checkinId)) {
            view.showFailed();
            return;
        }
        view.showLoadingView();
        model.requestHabitDetail(false, classId, habitId, checkinId, new HttpCallback2() {
            @Override
            public void onSuccess(int taskId, String r) {
                view.stopLoadingView();
                HabitInfoBean parser = (HabitInfoBean) GsonUtil.fromJson2(r, HabitInfoBean.class);
                if (null == parser || parser.errcode != 0) {
                    view.showFailed();
                    return;
                }
                if (parser.info == null) {
                    view.showEmpty(-1);
                    return;
                }
                // With nothing done yet, both lists are emptied so the adapter built below shows
                // no entries.
                if (parser.info.done == 0) {
                    if (null != parser.done)
                        parser.done.clear();
                    if (null != parser.fail)
                        parser.fail.clear();
                }
                // Counts above 20 collapse to 21, so 35 done becomes 21. That capped value is what
                // showEmpty, the ratio and the remaining days use.
                if (parser.info.done > 20) {
                    parser.info.done = 21;
                }
                // showEmpty does not return here; the header, progress and adapter are still
                // rendered after it.
                if (ListUtil.isEmpty(parser.done) && ListUtil.isEmpty(parser.fail)) {
                    view.showEmpty(parser.info.done);
                }

                HabitInfoBean.InfoBean info = parser.info;
                descUrl = info.desc_url;
                // A null or malformed info.color falls back to the habit green.
                view.showHeaderState(StringUtils.parseColor(info.color, activity.getResources().getColor(R.color._87da77)), info.name, info.banner);
                // Multiplying by 1.0 forces floating-point division. For example, 5 done of 21
                // days gives about 0.238 rather than 0, and showDayInfo then receives 16.
                view.showProgressView((float) ((info.done * 1.0) / info.days),
                        activity.getResources().getColor(R.color._87da77),
                        activity.getResources().getColor(R.color._efeeec),
                        info.icon);
                view.showDayInfo((info.days - info.done));
                view.showHabitList(new HabitInfoExpandableAdapter(activity, parser));
                view.stopLoadingView();
            }

            @Override
            public void onFailure(int taskId, Throwable e) {
                view.stopLoadingView();
                view.showFailed();
            }
        });

    }

    public void onPause() {
    }

    public void openDescUrl(){
        if (!TextUtils.isEmpty(descUrl)) {
            ProtocolRouter.createIntent(activity, descUrl);
        }
    }

}
