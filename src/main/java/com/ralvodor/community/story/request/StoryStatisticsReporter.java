/*
 * Sends audio-story statistics as signed HTTP POST requests. reportPlay stores the current time in
 * seconds and sends an "act=pla" report. reportDuration sends that stored start and the current
 * time as "st" and "et" with "act=dur", and does nothing until reportPlay has run on the same
 * instance. Both hand their params to sendReport, which puts them in the query string, signs them
 * with SignatureUtil and posts with app id, user id, timestamp and signature headers, only logging
 * the outcome.
 */
package com.ralvodor.community.story.request;

import android.content.Context;
import android.text.TextUtils;

import app.prefs.PrefsHelper;
import com.ralvodor.tracker.device.DeviceInfo;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class StoryStatisticsReporter implements StoryReporter {
    /**
     * Holds the meta-data key that is looked up through ConfigUtil, not the host value itself.
     */
    private final String host = "STORY_HOST";
    /**
     * Play start in whole epoch seconds. A value of 0 means no play has been reported yet, and the
     * field is not cleared after a duration report.
     */
    private int startTime;

    public static StoryStatisticsReporter create() {
        return new StoryStatisticsReporter();
    }

    public void sendReport(Context context, String url, Map<String, String> params, String userId){
        final String appId = ConfigUtil.getMetaString(context, "STORY_APPID");
        final String secretKey = ConfigUtil.getMetaString(context, "STORY_SECRET");
        // Seconds, not milliseconds; the same value is signed and also sent in the timestamp
        // header.
        final long timestamp = System.currentTimeMillis() / 1000;
        StringBuilder sb = new StringBuilder();
        List<String> queryParams = new ArrayList<>();
        for (String k : params.keySet()) {
            String v = params.get(k);
            queryParams.add(k + "=" + v);
            sb.append(k).append("=").append(v).append("&");
        }
        // The query string follows the map's iteration order, while the signature sorts the pairs,
        // so the two orders need not match. An empty params map makes substring(0, -1) throw.
        url += "?" + sb.substring(0, sb.length() - 1);

        List<String> headers = Arrays.asList(
                new String[]{"x-msxiaoice-request-app-id:" + appId, "x-msxiaoice-request-user-id:" + userId});
        String signature = "";
        try {
            // The signed method and path are fixed, so the signature fits only the AudioStoryInst
            // endpoint that both callers use; the signed body is empty.
            signature = SignatureUtil.buildSignature("post", "/api/App/MiniSiteData/AudioStoryInst",
                    queryParams, headers, "", timestamp, secretKey);
        } catch (Exception e) {
            // If signing fails, no request is sent at all.
            e.printStackTrace();
            return;
        }
        OkHttpUtils.post().url(url).addHeader("x-msxiaoice-request-app-id", appId)
                .addHeader("x-msxiaoice-request-user-id", userId)
                .addHeader("x-msxiaoice-request-timestamp", String.valueOf(timestamp))
                .addHeader("x-msxiaoice-request-signature", signature)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                AppLogger.logError(arg1);

            }

            @Override
            public void onResponse(String arg0, int arg1) {
                AppLogger.logWarn(arg0);
            }
        });
    }

    /**
     * Falls back to the build hash when no openid is stored.
     */
    private String getUserId() {
        String openId = PrefsHelper.getString("openid", "");
        if (TextUtils.isEmpty(openId)) {
            openId = DeviceInfo.getBuildHash();
        }
        return openId;
    }

    @Override
    public void reportDuration(Context context, String id) {
        if (TextUtils.isEmpty(id) || startTime == 0) return;
        int st = startTime;
        int et = (int) (System.currentTimeMillis() / 1000);
        String url = String.format("%sapi/App/MiniSiteData/AudioStoryInst", ConfigUtil.getMetaString(context, host));
        String userId = getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("st", String.valueOf(st));
        params.put("et", String.valueOf(et));
        params.put("rid", id);
        params.put("mm_status", String.valueOf(0));
        params.put("act", "dur");
        params.put("pid", "7");
        sendReport(context, url, params, userId);
    }

    @Override
    public void reportPlay(Context context, String id) {
        if (TextUtils.isEmpty(id)) return;
        String url = String.format("%sapi/App/MiniSiteData/AudioStoryInst", ConfigUtil.getMetaString(context, host));
        startTime = (int) (System.currentTimeMillis() / 1000);
        int pt = startTime;
        String userId = getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("pt", String.valueOf(pt));
        params.put("rid", id);
        params.put("mm_status", String.valueOf(0));
        params.put("act", "pla");
        params.put("pid", "7");
        sendReport(context, url, params, userId);
    }
}
