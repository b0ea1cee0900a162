/*
 * Records analytics data on a looper thread and uploads it in batches. Each message's what code
 * selects an action that writes events, attributes, pages or sessions to the local database
 * through TrackDbHelper; case 0 is the one that initializes that helper with the context. After
 * every message, uploadIfNeeded decides whether to send. Sending gathers stored events with their
 * attributes, pages and sessions into a TrackRecord, turns it into JSON, encrypts it with a salt
 * from manifest metadata and posts it with a signed Authorization header; on HTTP 200 the sent
 * rows are deleted. The salt, common data and session timestamp are static, so every instance
 * shares them.
 */
package com.ralvodor.tracker.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ralvodor.crash.CrashReporter;
import com.ralvodor.http.ByteStringCodec;
import com.ralvodor.tracker.device.DeviceInfo;
import com.ralvodor.tracker.device.JsonUtil;
import com.ralvodor.tracker.device.TrackCrypto;
import com.ralvodor.tracker.device.TrafficUtil;
import com.ralvodor.tracker.manager.TrackDbHelper;
import com.ralvodor.tracker.manager.TrackManager;
import com.ralvodor.tracker.trackdata.SerializableMap;
import com.ralvodor.tracker.trackdata.TrackAttribute;
import com.ralvodor.tracker.trackdata.TrackCommon;
import com.ralvodor.tracker.trackdata.TrackEvent;
import com.ralvodor.tracker.trackdata.TrackPage;
import com.ralvodor.tracker.trackdata.TrackRecord;
import com.ralvodor.tracker.trackdata.TrackSession;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.Md5Util;
import com.lidroid.xutils.exception.DbException;

import app.prefs.PrefsHelper;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TrackHandler extends Handler {

    /**
     * Media type for the request body; the body is the encrypted string built in uploadRecords.
     */
    private static final MediaType gzipMediaType = MediaType.parse("application/gzip; charset=utf-8");

    /**
     * Read lazily from the BL_TRACK_SALT metadata on the first upload that finds it empty, then
     * reused by every instance.
     */
    private static String salt;    // 加密盐值

    /**
     * Seconds value of the last upload check that passed; 0 means it has not yet been loaded from
     * the RACK_START_TIME_KEY preference.
     */
    private long lastStartTime = 0;//最后上传时间
    /**
     * Minimum gap in seconds between interval-triggered uploads, so 300 is five minutes.
     */
    private long checkInterval = 300;// 默认上传间隔
    /**
     * Set only by message 0 and reset at the start of each handleMessage, so a forced upload
     * applies to that one message only.
     */
    private boolean forceUpload = false;

    /**
     * Lower bound passed to closeNewSessionEvents; reset to 0 by startNewSession and advanced to
     * the current second by updateSessionDuration.
     */
    private static long sessionTime = 0;//上次更新Session的时间

    /**
     * Code sent to CrashReporter with every reported exception.
     */
    private int errorCode = 22150;

    /**
     * These three are filled from manifest metadata in sendRecord; an empty value is read again on
     * the next send.
     */
    private String uploadUrl;
    private String appSecret;
    private String appKey;

    private Context context;

    /**
     * The looper decides which thread runs handleMessage, and with it every database write and the
     * blocking network call below.
     */
    public TrackHandler(Looper looper, Context context) {
        super(looper);
        this.context = context;
    }

    /**
     * Built by message 7, or lazily by uploadRecords; its timestamp is overwritten before each
     * upload.
     */
    private static TrackCommon commonInfo; //上传公共数据

    private static String[] pageNames = new String[]{"ClassHomeFragment", "BigImageActivity", "VideoDownloadAct", "ClassChatDetailActivity", "ParentsRemindAty", "SharePhotoesActivity", "ClassTimelineListActivity", "ClassMessageListAct", "ChatHomeFragment", "ChattingActivity", "UserHomeFragment", "BabyMemoryAty", "CommunityActivity", "HuatiClassChatDetailActivity", "UserSettingAct", "WebviewAct", "ClassChatListFragment", "DiscoveryFragment", "DiscoveryHomeFragment", "BaikeActivity", "ExpertHomeActivity", "LoginActivity", "MediaSelectActivity", "BabyMemoryAty", "PublishInClassActivity", "LessonCatalogActivity", "MyLessonActivity",};

    /**
     * Processing errors are caught and reported here, so the upload check below still runs after
     * every message, including one that failed.
     */
    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);

        try {
            forceUpload = false;
            processMessage(msg);
        } catch (Throwable e) {
            TrackCrypto.logDebug("BLTrack", "handleMessage--exception->" + e.getMessage());
            reportError(e);
        }

        uploadIfNeeded(msg);
    }

    /**
     * Dispatches on msg.what; codes 9 and any unknown code do nothing, though uploadIfNeeded still
     * runs for them.
     */
    private void processMessage(Message msg) {
        switch (msg.what) {
            case 0:    //打开数据库
                // Forcing means uploadIfNeeded sends whatever is already stored in the same
                // message, without waiting for the interval.
                forceUpload = true;
                TrackDbHelper.getInstance().init(context);
                // Written synchronously so checkUploadInterval, which reads this key while
                // lastStartTime is 0, measures the interval from this start.
                PrefsHelper.putStringSync("RACK_START_TIME_KEY", TrackCrypto.currentTimeSeconds() + "");
                TrackCrypto.logDebug("BLTrack", "open Track DB Success");
                startNewSession();
                break;
            case 1:    //发送事件
                TrackEvent trackEvent = (TrackEvent) msg.obj;
                if (trackEvent != null) {
                    // The session is ensured before the event is saved, so stored events always
                    // have an unfinished session to belong to.
                    ensureSession();
                    // A zero time means the caller left it unset, so it is stamped with the
                    // current second; times set by the caller are kept.
                    if (trackEvent.start_time == 0) {
                        trackEvent.start_time = TrackCrypto.currentTimeSeconds();
                    }
                    if (trackEvent.end_time == 0) {
                        trackEvent.end_time = TrackCrypto.currentTimeSeconds();
                    }
                    try {
                        // Millisecond id; attributes link to an event through trackevent_id
                        // holding this value.
                        trackEvent.id = System.currentTimeMillis();
                        TrackDbHelper.getInstance().saveEvent(trackEvent);
                    } catch (DbException e) {
                        e.printStackTrace();
                        reportError(e);
                    }
                }
                break;
            case 2:    //发送页面
                String name = (String) msg.obj;
                // isValidPage accepts every name, so only a null or empty name is dropped here.
                if (!TextUtils.isEmpty(name) && this.isValidPage(name)) {
                    ensureSession();
                    TrackPage page1 = new TrackPage();
                    page1.page_name = name;
                    page1.start_time = TrackCrypto.currentTimeSeconds();
                    try {
                        TrackDbHelper.getInstance().savePage(page1);
                    } catch (DbException e) {
                        e.printStackTrace();
                        reportError(e);
                    }
                }
                break;
            case 3:    // 处理结束页面打点
                String endPageName = (String) msg.obj;
                if (!TextUtils.isEmpty(endPageName) && this.isValidPage(endPageName)) {
                    ensureSession();
                    try {
                        TrackPage openPage = TrackDbHelper.getInstance().findOpenPage(endPageName);
                        if (openPage != null) {
                            long current1 = TrackCrypto.currentTimeSeconds();
                            // Skips pages whose recorded start is later than now, which would give
                            // a negative duration.
                            if (current1 >= openPage.start_time) {
                                openPage.end_time = current1;
                                TrackDbHelper.getInstance().deletePage(openPage);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        reportError(e);
                    }
                }
                break;
            case 4:    //初始化Session
                ensureSession();
                break;
            case 5:    //关闭Session并上报
                // Closes open sessions and session events first, so the upload that follows
                // carries their end times; the upload is not forced and ignores the interval.
                updateLastSession();
                updateSessionDuration();
                uploadRecords(false);
                break;
            case 6:    //发送带属性的事件
                // Attributes are saved before their event; if any step fails, including a missing
                // or null attrSerialMap bundle entry, the error is reported and attributes already
                // saved stay in the database.
                try {
                    TrackEvent trackEvent1 = (TrackEvent) msg.obj;
                    if (trackEvent1 != null) {
                        trackEvent1.id = System.currentTimeMillis();

                        ensureSession();

                        // The bundle entry must be a SerializableMap; a different type throws
                        // ClassCastException, caught below.
                        SerializableMap serlizableMap = (SerializableMap) msg.getData().get("attrSerialMap");
                        Map<String, String> paramMap = serlizableMap.getMap();
                        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                            TrackAttribute attr = new TrackAttribute();
                            attr.trackevent_id = trackEvent1.id;
                            attr.attrKey = entry.getKey();
                            attr.attrValue = entry.getValue();
                            TrackDbHelper.getInstance().saveAttribute(attr);
                        }
                        if (trackEvent1.start_time == 0) {
                            trackEvent1.start_time = TrackCrypto.currentTimeSeconds();
                        }
                        if (trackEvent1.end_time == 0) {
                            trackEvent1.end_time = TrackCrypto.currentTimeSeconds();
                        }
                        TrackDbHelper.getInstance().saveEvent(trackEvent1);
                    }
                } catch (Exception e) {
                    reportError(e);
                }
                break;
            case 7:    //初始化公共数据
                commonInfo = TrackCommon.getTrackCommon(context);
                break;
            case 8:    //结束未关闭的页面
                try {
                    // Stamps an end time on every page still open, then writes the whole list
                    // back; pages starting after now are written back unchanged.
                    List<TrackPage> unfinishedPages = TrackDbHelper.getInstance().getUnfinishedPages();
                    if (unfinishedPages != null && unfinishedPages.size() > 0) {
                        int resultCount1 = unfinishedPages.size();
                        for (int i = 0; i < resultCount1; i++) {
                            long current1 = TrackCrypto.currentTimeSeconds();
                            if (current1 >= unfinishedPages.get(i).start_time) {
                                unfinishedPages.get(i).end_time = current1;
                            }
                        }
                        TrackDbHelper.getInstance().updatePages(unfinishedPages);
                    }
                } catch (Exception e) {
                    reportError(e);
                }
                break;
            case 10:    //更新Session
                updateSessionDuration();
                break;
            default:
                break;
        }
    }

    /**
     * 更新上次打开的Session
     */
    private void updateLastSession() {
        TrackDbHelper.getInstance().closeOpenSessions(TrackCrypto.currentTimeSeconds());
    }

    /**
     * 记录流量
     */
    private void trackTraffic() {
        // Received plus transmitted bytes; the sum is stored as the trafficvalue attribute of an
        // event_total_traffic event.
        long rx = TrafficUtil.getRxBytes(context);
        long tx = TrafficUtil.getTxBytes(context);
        long total = rx + tx;
        try {
            TrackEvent event = new TrackEvent();
            event.event_id = "event_total_traffic";
            if (event != null) {
                event.id = System.currentTimeMillis();
                TrackAttribute attr = new TrackAttribute();
                attr.trackevent_id = event.id;
                attr.attrKey = "trafficvalue";
                attr.attrValue = total + "";
                // The attribute is saved before the event, and both use the same millisecond id.
                TrackDbHelper.getInstance().saveAttribute(attr);
                if (event.start_time == 0) {
                    event.start_time = TrackCrypto.currentTimeSeconds();
                }
                if (event.end_time == 0) {
                    event.end_time = TrackCrypto.currentTimeSeconds();
                }
                TrackDbHelper.getInstance().saveEvent(event);
            }
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * 初始化Session
     */
    private void ensureSession() {
        // Creates a session only when no unfinished one exists, so repeated calls from each
        // message type never add duplicates. Failures are only logged, not reported.
        try {
            List<TrackSession> sessions = TrackDbHelper.getInstance().getUnfinishedSessions();
            if (sessions == null || (sessions != null && sessions.size() == 0)) {
                TrackSession currentSession = new TrackSession();
                currentSession.start_time = TrackCrypto.currentTimeSeconds();
                TrackDbHelper.getInstance().saveSession(currentSession);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            TrackCrypto.logDebug("Session", "initStartSession");
        }
    }

    /**
     * 开始新的Session
     */
    private void startNewSession() {
        // Resetting to 0 means the next updateSessionDuration passes 0 as its lower bound, and
        // this event's end_time is stored as 0.
        sessionTime = 0;
        TrackEvent event = new TrackEvent();
        event.event_id = "event_new_session";
        event.start_time = TrackCrypto.currentTimeSeconds();
        event.end_time = sessionTime;
        try {
            TrackDbHelper.getInstance().saveEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新Session
     */
    private void updateSessionDuration() {

        // Passes the previous mark and now, then moves the mark forward. For example, after
        // startNewSession an update at second 1000 passes (0, 1000) and stores 1000; an update at
        // 1300 then passes (1000, 1300).
        try {
            long current = TrackCrypto.currentTimeSeconds();
            TrackDbHelper.getInstance().closeNewSessionEvents(sessionTime, current);
            sessionTime = current;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 异常上报
     */
    private void reportError(Throwable throwable) {
        // Failures of the reporter itself are swallowed, so reporting never throws out of the
        // handler.
        try {
            CrashReporter.report(context, errorCode, throwable);
        } catch (Throwable e) {
        }
    }

    /**
     * 检测是否满足上传要求
     *
     * @return false 不满足，true 满足
     */
    private synchronized boolean checkUploadInterval() {

        // For example, with lastStartTime 1000, a check at 1250 gives 250, not over 300, so it
        // returns false; a check at 1301 gives 301 and returns true. A preference value that
        // cannot be parsed also yields false.
        boolean passFlag = false;
        try {
            if (lastStartTime == 0) {
                lastStartTime = Long.parseLong(PrefsHelper.getString("RACK_START_TIME_KEY", "0"));
            }
            long now = TrackCrypto.currentTimeSeconds();
            long lastStart = lastStartTime;
            // The absolute value means a clock set back by more than the interval also lets an
            // upload pass.
            long longCac = Math.abs((lastStart - now));
            if (longCac > this.checkInterval) {
                // Both the preference and the field move to now, so the next window is counted
                // from this pass and survives a restart.
                PrefsHelper.putStringSync("RACK_START_TIME_KEY", TrackCrypto.currentTimeSeconds() + "");
                lastStartTime = TrackCrypto.currentTimeSeconds();
                passFlag = true;
            }
        } catch (Exception e) {
        }

        return passFlag;
    }

    /**
     * Returns true for every name.
     */
    private boolean isValidPage(String pageName) {
        boolean valid = true;
        return valid;
    }

    /**
     * 校验是否开始上传数据
     *
     * @param msg
     */
    private void uploadIfNeeded(Message msg) {
        try {
            // The interval check runs first, even when forceUpload is set, so a forced upload also
            // restarts the interval window.
            boolean isValidateUpload = checkUploadInterval();
            if (isValidateUpload || forceUpload) {
                uploadRecords(forceUpload);
            }
        } catch (Throwable e) {
            reportError(e);
            TrackCrypto.logDebug("BLTrack", "trackMessageUpload--exception->" + e.getMessage());
        }
    }

    /**
     * 上报数据包
     *
     * @param forceState
     */
    private void uploadRecords(boolean forceState) {
        // Collects everything stored into one record; nothing is sent when events, pages and
        // sessions are all empty.
        if (commonInfo == null) {
            commonInfo = TrackCommon.getTrackCommon(context);
        }
        List<TrackEvent> events = TrackDbHelper.getInstance().getEvents();
        // New-session events are added only to forced uploads, such as the one after message 0.
        if (forceState) {//强制上报时附带新Session事件
            List<TrackEvent> newSessionEvents = TrackDbHelper.getInstance().getNewSessionEvents();
            if (newSessionEvents != null && newSessionEvents.size() > 0) {
                events.addAll(newSessionEvents);
            }
        }
        List<TrackPage> pages = TrackDbHelper.getInstance().getPages();
        List<TrackSession> sessions = TrackDbHelper.getInstance().getSessions();
        if (sessions != null && sessions.size() > 0) {
            for (int i = 0; i < sessions.size(); i++) {
                sessions.get(i).setSequenceID();
            }
        }

        if (events != null && events.size() > 0) {
            int size = events.size();
            for (int i = 0; i < size; i++) {
                TrackEvent tempEvent = events.get(i);
                AppLogger.logInfo("trackattr", "trackEvent id===" + tempEvent.id, new Object[0]);

                // Copies stored attributes into the event's attributes map so they go out in the
                // JSON; with a repeated key the later value replaces the earlier.
                List<TrackAttribute> attrs = tempEvent.getAttributeList();
                if (attrs != null) {
                    for (int y = 0; y < attrs.size(); y++) {
                        TrackAttribute tempAttr = attrs.get(y);
                        AppLogger.logInfo("trackattr", "tempAttr.attrKey===" + tempAttr.attrKey + "tempAttr.attrValue" + tempAttr.attrValue, new Object[0]);
                        tempEvent.attributes.put(tempAttr.attrKey, tempAttr.attrValue);
                    }
                }
            }
        }

        if (events != null && events.size() > 0 || pages != null && pages.size() > 0 || sessions != null && sessions.size() > 0) {
            TrackRecord trackRecord = new TrackRecord();
            // The same seconds string goes into the common data, the Authorization signature and
            // the x-upload-time header.
            String timestamp = TrackCrypto.currentTimeSeconds() + "";
            if (commonInfo != null) {
                commonInfo.timestamp = timestamp;
                trackRecord.common = commonInfo;
            }
            trackRecord.events = events;
            trackRecord.pages = pages;
            trackRecord.sessions = sessions;
            try {
                //数据加密
                if (TextUtils.isEmpty(salt)) {
                    salt = ConfigUtil.getMetaString(context, "BL_TRACK_SALT");
                }
                String jsonStr = JsonUtil.toJson(trackRecord);
                TrackCrypto.logDebug(TrackManager.class.getName(), "trackRecord jsonStr ---->" + jsonStr);
                String encrypted = TrackCrypto.encryptToString(jsonStr.getBytes(), salt);
                TrackCrypto.logDebug("BLTrack", "_SALT-encrypt->" + encrypted);
                // The round trip feeds only the debug log; the encrypted string is what gets sent.
                String dencrypted = TrackCrypto.decryptFromString(encrypted, salt);
                TrackCrypto.logDebug("BLTrack", "_SALT-decrypt->" + dencrypted);
                AppLogger.logInfo("BLTrack", "_SALT-decrypt---gzip-length--->" + encrypted.length(), new Object[0]);
                sendRecord(encrypted, timestamp, trackRecord);
            } catch (Throwable e) {
                e.printStackTrace();
                TrackCrypto.logDebug("BLTrack", "_SALT--exception->" + e.getMessage());
            }
        }
    }

    /**
     * 发送数据
     *
     * @param encrypted   加密后的字符串
     * @param timestamp
     * @param trackRecord
     */
    private void sendRecord(String encrypted, String timestamp, TrackRecord trackRecord) {
        //数据上传
        if (TextUtils.isEmpty(appKey)) {
            this.appKey = ConfigUtil.getMetaString(context, "BL_TRACK_KEY");
        }
        if (TextUtils.isEmpty(appSecret)) {
            this.appSecret = ConfigUtil.getMetaString(context, "BL_TRACK_SECRET");
        }
        if (TextUtils.isEmpty(uploadUrl)) {
            this.uploadUrl = ConfigUtil.getMetaString(context, "BL_TRACK_HOST");
        }
        TrackCrypto.logDebug(TrackManager.class.getName(), "request data -->" + encrypted.length() + "appkey--->" + appKey + "url--->" + uploadUrl);
        postRecord(encrypted, uploadUrl, appKey, appSecret, timestamp, trackRecord);
    }

    /**
     * 执行发送数据
     *
     * @param body
     * @param url
     * @param appKey
     * @param appSecret
     * @param timestamp
     * @param record
     */
    private void postRecord(String body, String url, String appKey, String appSecret, String timestamp, final TrackRecord record) {
        // A new client is built per upload, and execute blocks the handler thread until the
        // response arrives.
        try {
            OkHttpClient client = new OkHttpClient();
            RequestBody requestBody = RequestBody.create(gzipMediaType, body);
            TrackCrypto.logDebug(TrackManager.class.getName(), "request body encoder-->" + body);
            // Authorization and x-upload-time carry the same timestamp, so the server can rebuild
            // the signature.
            final Request request = (new Request.Builder()).url(url).header("User-Agent", "ibeiliao-analyze-android-teacher").header("Content-Type", "application/x-gzip;charset=utf-8").header("Content-Encoding", "gzip").header("SDK-Version", DeviceInfo.getSdkVersion()).header("Authorization", buildAuthorization(appSecret, appKey, timestamp)).header("x-upload-time", timestamp).post(requestBody).build();
            TrackCrypto.logDebug(TrackManager.class.getName(), "request--Authorization-->" + buildAuthorization(appSecret, appKey, timestamp));
            TrackCrypto.logDebug("BLTrackDBManager", "----------->initBLTrack sdk init db thread-->" + this.getLooper().getThread().getName() + "===" + this.getLooper().getThread().getId());
            Response response = client.newCall(request).execute();
            TrackCrypto.logDebug("BLTrackDBManager", "-----response------>" + response.toString());
            // Reading the body as a string consumes it; it is logged only and not parsed.
            TrackCrypto.logDebug("BLTrackDBManager", "-----response-body-string----->" + response.body().string());

            AppLogger.logInfo("Sessions", "--code-->" + response.code() + "---msg--->" + response.message(), new Object[0]);

            // Rows are deleted only on status 200; any other response, or an exception, leaves
            // everything stored for the next upload.
            if (response.isSuccessful() && response.code() == 200 && record != null) {
                //上传成功，则删除表
                TrackDbHelper.getInstance().deleteAll(record.events);
                // The page and session tables are cleared entirely, while events are deleted by
                // the list that was sent.
                TrackDbHelper.getInstance().clearTable(TrackPage.class);
                TrackDbHelper.getInstance().clearTable(TrackSession.class);
                if (record.events != null) {
                    int tempSize = record.events.size();
                    // Attributes of each sent event are deleted after the events themselves.
                    for (int i = 0; i < tempSize; i++) {
                        TrackEvent event = record.events.get(i);
                        List<TrackAttribute> attrs = event.getAttributeList();
                        if (attrs != null && attrs.size() > 0) {
                            TrackDbHelper.getInstance().deleteAll(attrs);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            reportError(e);
            TrackCrypto.logDebug(TrackManager.class.getName(), "response.exception--->" + e.getMessage());
        }
    }

    /**
     * http 服务器端校验
     *
     * @param secret
     * @param key
     * @param timestamp
     * @return
     */
    private String buildAuthorization(String secret, String key, String timestamp) {
        // Signs as SHA-1 of secret plus timestamp, then MD5 of key plus that hash, then encodes
        // "key:md5" with ByteStringCodec. For key "k" and timestamp "100", the MD5 input is "k"
        // followed by sha1(secret + "100").
        String sha = DeviceInfo.sha1(secret + timestamp);
        TrackCrypto.logDebug("BLTrack", "sha=====>" + sha);
        String md5 = Md5Util.md5(key + sha);
        TrackCrypto.logDebug("BLTrack", "md5=====>" + md5);
        String header = key + ":" + md5;
        TrackCrypto.logDebug("BLTrack", "encode=====>" + sha);
        String encode = ByteStringCodec.encode((header).getBytes());
        return encode;
    }

}
