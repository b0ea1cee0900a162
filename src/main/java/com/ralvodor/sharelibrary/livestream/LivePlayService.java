package com.ralvodor.sharelibrary.livestream;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.base.RequestCallback;
import com.ralvodor.sharelibrary.bean.live.LivePlayInfoBean;

/**
 * 直播数据接口 service
 */
public interface LivePlayService {

    /**
     * 加载直播节目数据
     * @param id 直播间id
     */
    void loadProgramme(String id, RequestCallback<LivePlayInfoBean.DataBean.ProgrammeBean> callback);

    /**
     * 上报用户观看状态，用户ID（uid）和节目ID（id）
     *
     * @param isEnter 是否要进入
     * @param uid 用户ID
     * @param id 节目ID
     */
    void reportWatchState(boolean isEnter, String uid, String id, HttpCallback callback);

    /**
     * 上报用户播放进度
     */
    void reportPlayProgress(String mid, long startTime, int endTime, HttpCallback callback);
}
