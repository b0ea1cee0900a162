/*
 * Requests the per-class ranking for one habit template in a kindergarten and passes the outcome
 * to the callback given at construction. The kindergarten id is sent as a string and templateid as
 * an int. A single inner handler, reused across requests, parses a success body with GsonUtil and
 * routes failures to onError.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.bean.WeeklyRankingBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.callback.WeeklyRankingCallback;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class WeeklyRankingModel {
    private HttpCallback handler = new WeeklyRankingHandler();
    private WeeklyRankingCallback callback;
    
    public WeeklyRankingModel(WeeklyRankingCallback callback) {
        this.callback = callback;
    }
    
    public void requestWeeklyRanking(boolean loading, String kindergardenId, int templateid) {
        RequestParams params = new RequestParams();
        // Null is passed for the activity; only the loading flag comes from the caller.
        params.setActivityShowLoading(null, loading);
        params.addParam("kindergartenid", kindergardenId);
        // templateid is an int here, so it goes through addParamValue rather than addParam.
        params.addParamValue("templateid", templateid);
        HttpClient.getInstance().request(R.string.teacher_habit_rank, params, handler);
    }
    
    
    private class WeeklyRankingHandler extends HttpCallback2 {
        @Override
        public void onSuccess(int id, String response) {
            // Only the rank request id is acted on; other ids fall through silently.
            switch (id) {
                case R.string.teacher_habit_rank:
                    // errcode is not checked here, so a bean with a nonzero errcode still reaches
                    // onLoaded.
                    WeeklyRankingBean bean = GsonUtil.fromJson(response, WeeklyRankingBean.class);
                    callback.onLoaded(bean);
                    break;
            }
        }
        
        @Override
        public void onFailure(int id, Throwable error) {
            switch (id) {
                case R.string.teacher_habit_rank:
                    callback.onError();
                    break;
            }
        }
    }
}
