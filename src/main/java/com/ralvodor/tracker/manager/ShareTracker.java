/*
 * Reports a share action through TrackManager as the event_share_all_info attribute event and logs
 * the parameters. The nested classes hold only int constants.
 */
package com.ralvodor.tracker.manager;

import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

public class ShareTracker {


    /**
     * 上报分享日志事件
     * @param sharedUrl	分享链接
     * @param sharedChannel 分享至
     * @param sharedProduct 分享内容
     */
    public static void postShareData(String sharedUrl, int sharedChannel, int sharedProduct){
        Map<String,String > paramsMap = new HashMap<>();
        // start_time and end_time are two separate reads of the current time in seconds. They are
        // equal unless a second boundary passes between the reads.
        paramsMap.put("start_time",""+ TrackCrypto.currentTimeSeconds());
        paramsMap.put("end_time", "" + TrackCrypto.currentTimeSeconds());
        paramsMap.put("shared_url", sharedUrl);//存放分享链接
        paramsMap.put("shared_channel",""+ sharedChannel);//存放分享入口
        // A product of 0 is reported as 1. Every other value passes through unchanged.
        paramsMap.put("shared_product",""+(sharedProduct == 0?1:sharedProduct));
        TrackManager.getInstance().logAttrEvent("event_share_all_info", paramsMap);
        AppLogger.logInfo("ShareTrackManager", "postShareData->paramsMap="+paramsMap);
    }

    /**
     * These numbers match the message types TrackManager posts as literals: 1 plain event, 2 page
     * start, 3 page end, 4 pause, 5 resume, 6 event with attributes, 7 flush, 8 session start.
     */
    public static class TrackMessageType {
        public static final int TYPE_UNKNOWN = 0;
        public static final int TYPE_EVENT = 1;
        public static final int TYPE_PAGE_START = 2;
        public static final int TYPE_PAGE_END = 3;
        public static final int TYPE_PAUSE = 4;
        public static final int TYPE_RESUME = 5;
        public static final int TYPE_EVENT_WITH_ATTRS = 6;
        public static final int TYPE_FLUSH = 7;
        public static final int TYPE_SESSION_START = 8;
    }

    public static class ShareProductType{
        public static final int PRODUCT_TYPE_ONE = 1;
        public static final int PRODUCT_TYPE_TWO = 2;
        public static final int PRODUCT_TYPE_THREE = 3;
    }
}
