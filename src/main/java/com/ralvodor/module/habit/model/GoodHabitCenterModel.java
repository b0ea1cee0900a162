/*
 * Requests the habit center summary for one kindergarten and passes the outcome to the callback
 * given at construction. The kindergarten id is sent as kindergartenid. A single inner handler,
 * reused across requests, parses a success body with GsonUtil into the center bean and routes
 * failures to onError.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.bean.GoodHaabitCenterBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.callback.GoodHabitCenterCallback;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class GoodHabitCenterModel {
    private HttpCallback handler = new GoodHabitCenterHandler();
    private GoodHabitCenterCallback callback;
    
    public GoodHabitCenterModel(GoodHabitCenterCallback callback) {
        this.callback = callback;
    }
    
    public void requestGoodHabitCenter(boolean loading, String kindergardenId) {
        RequestParams params = new RequestParams();
        // Null is passed for the activity; the caller decides only whether a loading indicator
        // shows.
        params.setActivityShowLoading(null, loading);
        params.addParam("kindergartenid", kindergardenId);
        HttpClient.getInstance().request(R.string.teacher_habit_info, params, handler);
    }
    
    
    private class GoodHabitCenterHandler extends HttpCallback2 {
        @Override
        public void onSuccess(int id, String response) {
            // Only the center request id is acted on; other ids fall through without any call.
            switch (id) {
                case R.string.teacher_habit_info:
                    // No errcode or null check happens here, so the callback receives the bean
                    // exactly as GsonUtil returns it.
                    GoodHaabitCenterBean bean = GsonUtil.fromJson(response, GoodHaabitCenterBean.class);
                    callback.onLoaded(bean);
                    break;
            }
        }
    
        @Override
        public void onFailure(int id, Throwable error) {
            switch (id) {
                case R.string.teacher_habit_info:
                    callback.onError();
                    break;
            }
        }
    }
}
