/*
 * Builds the HTTP requests for one baby's parents and for removing that baby; both send class id,
 * user id and baby id under the same parameter names. Each call goes through the shared
 * HttpClient, picks the endpoint by a string resource id, and delivers the raw response to the
 * caller's callback.
 */
package com.ralvodor.module.babymgmt.api;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.babymgmt.contract.BabyInfoContract;
import com.ralvodor.teacher.R;

public class BabyInfoApi implements BabyInfoContract.BabyInfoRequester {

    /**
     * 获取宝贝家长
     * @param fromCache 是否检查缓存
     */
    @Override public void requestParents(boolean fromCache,
                    String classId, String userId, int babyId,
                    HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setLoadCache(fromCache);
        params.addParam("classid", classId);
        params.addParam("kid", userId);
        // The int baby id goes through addParamValue, while the string ids use addParam.
        params.addParamValue("babyid", babyId);
        HttpClient.getInstance().request(R.string.teacher_baby_getParents, params, callback);
    }

    /**
     * 移除宝贝
     * @param fromCache 是否检查缓存
     */
    @Override public void requestRemoveBaby(boolean fromCache,
                    String classId, String userId, int babyId,
                    HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setLoadCache(fromCache);
        params.addParam("classid", classId);
        params.addParam("kid", userId);
        params.addParamValue("babyid", babyId);
        HttpClient.getInstance().request(R.string.teacher_baby_removeBaby, params, callback);
    }
}
