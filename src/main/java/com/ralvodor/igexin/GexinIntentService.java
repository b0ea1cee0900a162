/*
 * Handles push SDK callbacks. It stores the client id it receives and tries to register that id
 * with the server while the user is logged in. For pass-through messages it sends a feedback
 * receipt and hands the decoded payload to PushMessageCache. Online-state changes are only logged,
 * and the service pid and command results are ignored. uploadDeviceId compares the new id with the
 * one saved under "deviceid" and skips the request when they match; a success with errcode 0 saves
 * the id, and a failure clears it.
 */
package com.ralvodor.igexin;

import android.content.Context;
import android.text.TextUtils;

import app.prefs.PrefsHelper;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.GsonUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class GexinIntentService extends GTIntentService {

    private static final String TAG = "GexinIntentService";

    /**
     * Static so other code can read the latest client id; it stays null until the SDK delivers
     * one.
     */
    public static String clientId;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // Stored before the upload attempt, so the field holds the id even when the upload is
        // skipped.
        clientId = clientid;
        uploadDeviceId(context, clientId);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        if (msg == null) return;

        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        AppLogger.logInfo("onReceiveMessageData", "GTTransmitMessage----" + msg.toString());

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
        if (payload != null) {
            // The payload bytes are decoded with the platform default charset.
            String data = new String(payload);

            AppLogger.logInfo(getClass().getSimpleName(), "Got Payload:" + data);
            PushMessageCache.getInstance().bindPushClient(context, data);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        AppLogger.logInfo(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    private void uploadDeviceId(final Context context, final String cid) {
        final PrefsHelper pref = null;
        String devideId = pref.getString("deviceid", "");
        AppLogger.logInfo("uploadDeviceId", "-----" + cid + "====cid===" + devideId);
        // An id that matches the saved one needs no request.
        if (TextUtils.equals(devideId, cid)) {
            return;
        }
        // Only logged-in users upload; otherwise the saved value stays as it was, and the next
        // client-id callback compares again.
        if (LoginStateHelper.isLoggedIn()) {
            // 上传设备号
            RequestParams params = new RequestParams();
            params.addParam("deviceid", cid);
            HttpClient.getInstance().request(R.string.teacher_member_device, params, new HttpCallback() {
                @Override
                public void onSuccess(int statuscode, String responseString) {
                    AppLogger.logInfo("uploadDeviceId", "onSuccess-----" + responseString);
                    BasisBean basicBean = GsonUtil.fromJson(responseString, BasisBean.class);
                    // The id is saved only when the response parses and errcode is 0; a non-zero
                    // errcode leaves the saved value unchanged.
                    if (null != basicBean && 0 == basicBean.errcode) {
                        pref.init(context);
                        pref.putStringSync("deviceid", cid);
                    }
                }

                @Override
                public void onFailure(int statuscode, Throwable error) {
                    AppLogger.logInfo("uploadDeviceId", "onFail-----" + error.getMessage());
                    // Clearing the saved id makes the next comparison differ, so the next
                    // client-id callback tries the upload again.
                    pref.putStringSync("deviceid", "");
                }

                @Override
                public void onProgress(int statuscode, float cur) {

                }

                @Override
                public void onCancel(int statuscode) {

                }
            });
        }
    }
}
