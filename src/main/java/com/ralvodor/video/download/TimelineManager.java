package com.ralvodor.video.download;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

/**
 * The timeline requests of the video screen: the video's new status, deleting the memory that
 * holds it, and adding the video to the baby's lifetime. Replies go back to the helper.
 */
public class TimelineManager {

    private final VideoDownloadHelper helper;

    public TimelineManager(VideoDownloadHelper helper) {
        this.helper = helper;
    }

    public void updateTimelineStatus(String timelineId, String status) {
        RequestParams params = new RequestParams();
        params.addParam("timelineid", timelineId);
        params.addParam("status", status);
        HttpClient.getInstance().request(R.string.teacher_timeline_videostatus, params, null);
    }

    public void deleteMemory(String memoryId) {
        RequestParams params = new RequestParams();
        params.addParam("id", memoryId);
        HttpClient.getInstance().request(R.string.teacher_lifetime_delete, params, new HttpCallback2() {
            @Override
            public void onSuccess(int task, String response) {
                MemoryBabyDeleteParseBean bean = GsonUtil.fromJson(response, MemoryBabyDeleteParseBean.class);
                if (bean != null && bean.errcode == 0) {
                    helper.onTimelineDeleted(bean);
                }
            }
        });
    }

    public void addVideoToTimeline(String videoUrl, String timelineId) {
        RequestParams params = new RequestParams();
        params.addParam("url", videoUrl);
        params.addParam("rid", timelineId);
        params.addParam("rtype", "video");
        HttpClient.getInstance().request(R.string.teacher_lifetime_pic_add, params, new HttpCallback2() {
            @Override
            public void onSuccess(int task, String response) {
                BaseBean bean = GsonUtil.fromJson(response, BaseBean.class);
                if (bean != null && bean.errcode == 0) {
                    helper.onTimelineAdded();
                }
            }
        });
    }
}
