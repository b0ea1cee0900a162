/*
 * Sends the live-programme requests through the shared HttpClient instance. Each request-sending
 * method builds RequestParams with setLoadCache(false), adds its form values and requests the
 * endpoint named by a string resource. The reply is handed to the caller's HttpCallback.
 */
package com.ralvodor.livestream.activity.business.extensionbiz;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.LiveStreamContract;

/**
 * 节目开播等相关业务接口。
 * 该类只是对 http 业务相关调用做简单封装
 */
public class LiveProgrammeApi implements LiveStreamContract.LiveStreamApi {

    @Override
    public void fetchTvList(boolean fromCache, String kindergartenId, HttpCallback httpCallback) {

    }

    @Override
    public void addProgramme(int type, String classIDs, String kindergartenId,
                             boolean landscape, String programmeName, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        params.addParam("name", programmeName);
        params.addParam("classIds", classIDs);
        params.addParam("kindergartenId", kindergartenId);
        // Orientation is encoded as 1 for landscape and 2 for portrait.
        params.addParamValue("orientation", landscape ? 1 : 2);

        HttpClient.getInstance().request(
                R.string.api_teacher_plus_live_programme_add,
                params,
                httpCallback);
    }

    @Override
    public void pushProgramme(Context context, String streamName, HttpCallback httpCallback) {
    }

    @Override
    public void closeProgramme(String programmeId, boolean deleteProgramme, HttpCallback httpCallback) {
        RequestParams param = new RequestParams();
        param.setLoadCache(false);
        param.addParam("programmeId", programmeId);
        // isDelete is sent as 0 when deleteProgramme is true and as 1 when it is false.
        param.addParamValue("isDelete", deleteProgramme ? 0 : 1);
        HttpClient.getInstance().request(R.string.api_teacher_plus_live_close, param, httpCallback);
    }

    @Override
    public void queryProgramme(String programmeId, HttpCallback httpCallback) {
        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        params.addParam("programmeId", programmeId);
        // Only the programme id is sent; the reply arrives through httpCallback.
        HttpClient.getInstance().request(R.string.api_teacher_plus_live_status,
                params, httpCallback);
    }

}
