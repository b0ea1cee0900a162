/*
 * Requests the baby list for a class and user through the shared HttpClient, with the endpoint
 * chosen by a string resource id. The cache flag is passed straight to the request parameters, and
 * the raw response goes to the caller's callback.
 */
package com.ralvodor.module.babymgmt.api;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.babymgmt.contract.BabyContract;
import com.ralvodor.teacher.R;

public class BabyListApi implements BabyContract.BabyRequester {

    /**
     * 宝贝列表
     * @param fromCache 是否检查缓存
     */
    @Override public void requestBabies(boolean fromCache,
                    String classId, String userId,
                    HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.setLoadCache(fromCache);
        params.addParam("classid", classId);
        params.addParam("kid", userId);
        HttpClient.getInstance().request(R.string.teacher_baby_list, params, httpCallback);
    }
}
