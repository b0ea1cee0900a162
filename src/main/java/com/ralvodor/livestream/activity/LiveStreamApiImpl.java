/*
 * Builds the request parameters for each live-programme server call and passes them to the shared
 * HttpClient singleton. The endpoint is chosen by a string resource id, and the result goes to the
 * caller's HttpCallback. Each call builds its own RequestParams, so the methods share no state and
 * need no particular call order among themselves.
 */
package com.ralvodor.livestream.activity;

import android.app.Activity;
import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.livestream.R;

/**
 * 文件描述：LiveStream 关联的所有header 拼装 & 调用入口
 */
public class LiveStreamApiImpl implements LiveStreamContract.LiveStreamApi {

    @Override
    public void fetchTvList(boolean authSubmit, String kindergartenId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // Only this request lets the caller choose result handling; every other request built in
        // this class sets setHandleResult(false).
        params.setHandleResult(authSubmit);
        params.addParamValue("kindergartenId", kindergartenId /*幼儿园id*/);
        HttpClient.getInstance().request(R.string.api_teacher_tv_list, params, callback);
    }

    @Override
    public void addProgramme(int tvId, String classIds, String kindergartenId, boolean authSubmit, String programmeName, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // 创建新的直播节目
        params.setHandleResult(false);
        params.addParamValue("tvId", tvId);
        params.addParam("kindergartenId", kindergartenId /*幼儿园id*/);
        params.addParam("classIds", classIds);
        params.addParamValue("name", programmeName /*直播标题*/);
        HttpClient.getInstance().request(R.string.api_teacher_tv_programme_add, params, callback);
    }

    @Override
    public void pushProgramme(Context ctx, String programmeId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // 推流
        if (ctx instanceof Activity) {
            params.setActivityShowLoading((Activity) ctx, true);
        }
        params.setHandleResult(false);
        params.addParamValue("programmeId", programmeId /*直播节目id*/);
        HttpClient.getInstance().request(R.string.api_teacher_tv_programme_push_param, params, callback);
    }

    @Override
    public void queryProgramme(String programmeId, HttpCallback callback) {
        // 查询节目
        // 暂无
    }

    @Override
    public void closeProgramme(String programmeId, boolean isDelete, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // 关闭直播
        params.setHandleResult(false);
        params.addParamValue("programmeId", programmeId /*直播节目id*/);
        // The flag is sent as a number: isDelete true is sent as 0, and false as 1.
        params.addParamValue("isDelete", isDelete ? 0 : 1);
        HttpClient.getInstance().request(R.string.api_teacher_tv_programme_live_close, params, callback);
    }
}
