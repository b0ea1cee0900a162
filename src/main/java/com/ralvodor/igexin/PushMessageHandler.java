/*
 * Turns one raw push payload into app effects. It parses the JSON, routes the visible push by its
 * numeric type to listeners, events and a screen Intent, shows a system notification, and stores
 * class, community and public messages in the local database. handlePushMessage is the public
 * entry point: it records the Context on the shared singleton and hands the alert to dispatchPush.
 * dispatchPush builds the target Intent, and routeNotification maps the type to a notification
 * category that sendNotification checks against the user's settings. Database writes run on a
 * background AsyncTask, after which chat refresh events are posted. Three listener slots let
 * screens hear pushes of their own types while they are registered.
 */
package com.ralvodor.igexin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.bean.ClassAndCommunityMsgBean;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.bean.PublicMsgBean;
import com.ralvodor.bean.PushMessageBean;
import com.ralvodor.bean.VoiceBroadcastPushBean;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.PushEvent;
import com.ralvodor.event.VoiceBroadcastEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.crash.CrashReporter;
import com.ralvodor.notification.NotificationDotKeeper;
import com.ralvodor.sharelibrary.bean.NotificationEventTrackBean;
import com.ralvodor.sharelibrary.constants.EventCodes;
import com.ralvodor.sharelibrary.constants.IntentKeys;
import com.ralvodor.sharelibrary.model.ChatRefreshEvent;
import com.ralvodor.sharelibrary.model.ProgrammeEvent;
import com.ralvodor.sharelibrary.model.ChatSettingsChangedEvent;
import com.ralvodor.sharelibrary.model.ClassRefreshEvent;
import com.ralvodor.sharelibrary.model.NotificationReadEvent;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.LogManager;
import com.ralvodor.util.NotificationHelper;
import com.ralvodor.util.RunnableScheduler;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ProtocolRouter;
import com.lantemex.ImageLoadHelper;
import easemob.ext.cache.NotifySettings;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送处理类
 *
 */
public class PushMessageHandler {

    /**
     * Created lazily by getInstance, so every caller shares the same context and listener slots.
     */
    private static PushMessageHandler instance = null;
    /**
     * Context from the most recent handlePushMessage call. dispatchPush, sendNotification and the
     * background error reporting read it, so they depend on handlePushMessage having run first.
     */
    private Context context;

    /**
     * Told of type 26 pushes, which open the result list. Each slot holds one listener, and a
     * later setter call replaces it.
     */
    private PushMessageListener resultListener;

    /**
     * Told of type 10 and 50 pushes, which open the class chat detail screen.
     */
    private PushMessageListener chatListener;

    /**
     * Told of types 0, 1, 6, 9, 11, 13, 20, 22 to 25, 27 to 30 and 80, which open the class home.
     * Unknown types also route home but do not call it.
     */
    private PushMessageListener homeListener;

    /**
     * Locking on the class object makes the null check and the creation one atomic step, so
     * concurrent first calls still share a single instance.
     */
    public static PushMessageHandler getInstance() {
        synchronized (PushMessageHandler.class) {
            if (instance == null) {
                instance = new PushMessageHandler();
            }
            return instance;
        }

    }

    /**
     * Handles one push and returns at once with no effect when dbUtil is null. A url containing
     * voicebroadcast only posts a VoiceBroadcastEvent. Otherwise the aps alert goes to
     * dispatchPush. Either way the background save is started afterwards. Any exception on the
     * calling thread, such as invalid JSON, is caught at the end, so a payload that fails before
     * the task is created saves nothing and posts no refresh events.
     */
    @SuppressLint("StaticFieldLeak")
    public void handlePushMessage(final Context context, final String jsonString,
            final DbUtils dbUtil) {
        if (dbUtil == null) {
            return;
        }
        // Stored on the singleton before dispatching, because the helper methods take no Context
        // parameter.
        this.context = context;

        new Gson();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            final JSONObject customMsg = jsonObject.optJSONObject("customMsg");
            // A missing customMsg and a missing type both give the empty string, which matches
            // none of the save branches, so such pushes are never stored.
            final String msgType = customMsg == null ? "" : customMsg.optString("type", "");
            NotificationEventTrackBean notificationEventTrackBean = new NotificationEventTrackBean();
            // The tracking bean is filled in stages: the string type here, then the numeric type,
            // time and alert in dispatchPush. It reaches the notification Intent as an extra.
            notificationEventTrackBean.classType = msgType;
            // When customMsg exists but has no url, optString yields the empty string, which
            // dispatchPush treats as having no link.
            final String url = customMsg == null ? "" : customMsg.optString("url");
            // The visible alert lives under aps. Without a parsed bean, dispatch is skipped, but
            // the save below still runs with a null pushMsg, which both save methods check for.
            final PushMessageBean pushMsg = GsonUtil
                    .fromJson(jsonObject.optString("aps"), PushMessageBean.class);
            // Voice broadcasts never reach dispatchPush, so they produce no notification here.
            if (url != null && url.contains("voicebroadcast")) {
                if (customMsg != null) {
                    String voiceMsg = customMsg.toString();
                    VoiceBroadcastPushBean voiceBroadcastPushBean = GsonUtil
                            .fromJson(voiceMsg, VoiceBroadcastPushBean.class);
                    EventBus.post(new VoiceBroadcastEvent(voiceBroadcastPushBean));
                }

            } else {
                if (pushMsg != null) {
                    // The top-level image field is copied onto the bean so that sendNotification
                    // can show a big-picture notification for type 108.
                    pushMsg.blimage = jsonObject.optString("image");
                    dispatchPush(pushMsg, customMsg, url, msgType, notificationEventTrackBean);
                }

            }

            // Saves run off the calling thread. The anonymous task holds a reference to this
            // handler, which is what the lint suppression on the method covers. It starts for
            // every parsed payload, including voice broadcasts, but saves only the types below.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        if (customMsg != null) {
                            // Public, notify and leave messages share the public-message shape,
                            // while class and community messages share the other. For example,
                            // type "leave" goes to savePublicMessage.
                            if ("public".equals(msgType) || "notify".equals(msgType)
                                    || "leave".equals(msgType)) {
                                PublicMsgBean publicMsg = GsonUtil
                                        .fromJson(customMsg.toString(), PublicMsgBean.class);
                                savePublicMessage(pushMsg, publicMsg, dbUtil);

                            } else if ("class".equals(msgType) || "community".equals(msgType)) {
                                ClassAndCommunityMsgBean msg = GsonUtil
                                        .fromJson(customMsg.toString(),
                                                ClassAndCommunityMsgBean.class);
                                saveClassMessage(pushMsg, msg, dbUtil);

                            }
                        }
                    } catch (JSONException e) {
                        // A failed save is logged and reported under a resource integer tag that
                        // separates JSON failures from database failures. The task still finishes
                        // normally, so the refresh events are posted anyway.
                        AppLogger.logInfo("", e);
                        LogManager.getInstance().recordError("jsonString=" + jsonString, "Json解析异常");
                        CrashReporter.report(PushMessageHandler.this.context,
                                PushMessageHandler.this.context.getResources()
                                        .getInteger(com.ralvodor.teacher.R.integer.tag_json_exception), e);

                    } catch (DbException e) {
                        AppLogger.logInfo("", e);
                        CrashReporter.report(PushMessageHandler.this.context,
                                PushMessageHandler.this.context.getResources()
                                        .getInteger(com.ralvodor.teacher.R.integer.tag_db_exception), e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Runs after every background pass, even one that saved nothing, so chat
                    // screens reload their lists from the database.
                    EventBus.post(new ChatNewMessageEvent());
                    EventBus.post(new ChatRefreshEvent());
                }
            }.execute();
        } catch (Exception e) {
            // Parse or dispatch failures end here with only a printed trace. The caller sees no
            // error.
            e.printStackTrace();
        }

    }

    /**
     * Flattens the two-level payload (data and data.data) into one row, marked isRead = 1 and
     * tagged with the stored openid. A null classMsg still saves an otherwise empty row. Uses
     * save, whereas public messages use saveOrUpdate.
     */
    private void saveClassMessage(PushMessageBean pushBean, ClassAndCommunityMsgBean classMsg,
            DbUtils dbUtil)
            throws JSONException, DbException {
        // Falls back to the empty string when no openid is stored, and that value is written
        // as-is.
        String openId = PrefsHelper.getString("openid", "");
        ClassAndCommunityMessageBean messageBean = new ClassAndCommunityMessageBean();
        if (classMsg != null) {
            messageBean.isRead = 1;
            messageBean.openId = openId;
            messageBean.url = classMsg.url;
            messageBean.type = classMsg.type;
            if (classMsg.data != null) {
                messageBean.dataType = classMsg.data.type;
                // Both levels carry a quoteid: the outer one lands in quoteid, and the inner one
                // lands in replyquoteid further down.
                messageBean.quoteid = classMsg.data.quoteid;
                messageBean.postid = classMsg.data.postid;
                messageBean.createdatetime = classMsg.data.createdatetime;
                if (classMsg.data.data != null) {
                    messageBean.timelineid = classMsg.data.data.timelineid;
                    messageBean.content = classMsg.data.data.content;
                    messageBean.photo = classMsg.data.data.photo;
                    messageBean.nick = classMsg.data.data.nick;
                    messageBean.floor = classMsg.data.data.floor;
                    messageBean.classname = classMsg.data.data.classname;
                    messageBean.memberid = classMsg.data.data.memberid;
                    messageBean.mobile = classMsg.data.data.mobile;
                    messageBean.roleid = classMsg.data.data.roleid;
                    messageBean.style = classMsg.data.data.style;
                    messageBean.replyid = classMsg.data.data.replyid;
                    messageBean.quotecontent = classMsg.data.data.quotecontent;
                    messageBean.classid = classMsg.data.data.classid;
                    messageBean.replyquoteid = classMsg.data.data.quoteid;
                    messageBean.plateid = classMsg.data.data.plateid;
                    messageBean.platename = classMsg.data.data.platename;
                    messageBean.channelname = classMsg.data.data.channelname;
                    messageBean.reply_vpic = classMsg.data.data.reply_vpic;
                    messageBean.vpic = classMsg.data.data.vpic;
                    messageBean.video_thum = classMsg.data.data.video_thum;
                }
            }

            // When the payload has no content text, the visible push alert is stored as the
            // content, so the list still shows something. Without an aps block the content is
            // left as it is.
            if (TextUtils.isEmpty(messageBean.content) && pushBean != null) {
                messageBean.content = pushBean.alert;
            }
        }
        dbUtil.save(messageBean);
    }

    /**
     * Builds one public-message row from the payload, marked isRead = 1 and tagged with the stored
     * openid. A payload with an nt block is passed to the notify cache instead of the database. A
     * null msgBean still saves an empty row.
     */
    private void savePublicMessage(PushMessageBean pushBean, PublicMsgBean msgBean,
            DbUtils dbUtil)
            throws JSONException, DbException {
        String openId = PrefsHelper.getString("openid", "");

        boolean isPushed = false;
        PublicMessageBean messageBean = new PublicMessageBean();
        if (msgBean != null) {
            messageBean.isRead = 1;
            messageBean.openId = openId;
            messageBean.urlLink = msgBean.url;
            messageBean.type = msgBean.type;
            if (msgBean.data != null) {
                messageBean.cid = msgBean.data.cid;
                messageBean.dataType = msgBean.data.type; // 消息类型，0 为文本
                messageBean.name = msgBean.data.name;
                messageBean.photo = msgBean.data.photo;
                // Only text messages (type 0) keep their own text. Other kinds show the push
                // alert, or the empty string when there was no aps block.
                if (msgBean.data.type == 0) {
                    messageBean.text = msgBean.data.text;
                } else {
                    messageBean.text = "";
                    if (pushBean != null) {
                        messageBean.text = pushBean.alert;
                    }
                }
                messageBean.createdatetime = msgBean.data.createdatetime;
                if (msgBean.data.dp != null) {
                    // Nested payload parts are stored as JSON strings so they fit in single
                    // columns. The keywords below are handled the same way.
                    messageBean.data = GsonUtil.toJson(msgBean.data.dp.data);
                }
                if (msgBean.data.mb != null) {
                    messageBean.head_image = msgBean.data.mb.head_image;
                    messageBean.head_text = msgBean.data.mb.head_text;
                    messageBean.url = msgBean.data.mb.url;
                    messageBean.tail_text = msgBean.data.mb.tail_text;
                    if (msgBean.data.mb.data != null) {
                        messageBean.content = msgBean.data.mb.data.content;
                        messageBean.keywords = GsonUtil.toJson(msgBean.data.mb.data.keywords);
                    }
                    if (msgBean.data.mb.head_card != null) {
                        messageBean.image = msgBean.data.mb.head_card.image;
                        messageBean.text1 = msgBean.data.mb.head_card.text1;
                        messageBean.text2 = msgBean.data.mb.head_card.text2;
                    }

                }
                // An nt block marks a notify-setting message. It is handed to PushMessageCache
                // together with the bean built so far, and chat settings listeners are told. This
                // event is posted from the background thread.
                if (msgBean.data.nt != null) {
                    isPushed = true;
                    PublicMsgBean.NtBean nt = msgBean.data.nt;
                    PushMessageCache.getInstance().saveNotify(openId, nt, messageBean);
                    EventBus.post(new ChatSettingsChangedEvent());
                }
            }

        }
        // 带通知信息的消息已交给缓存处理，不再写入数据库
        if (!isPushed) {
            dbUtil.saveOrUpdate(messageBean);
        }
    }

    /**
     * Acts only when a pushMsg exists and the hasLogin flag is set. pushMsg.data is
     * pipe-separated, with the numeric type first. For example, "26|c1|k9" gives type 26,
     * checkinid c1 and kindergartenid k9.
     */
    private void dispatchPush(PushMessageBean pushMsg, JSONObject customMsg, String url,
            String msgType, NotificationEventTrackBean notificationEventTrackBean) {
        if (pushMsg != null && PrefsHelper.getBoolean("hasLogin", false)) {

            // Requires data to be non-null. Types 10, 50 and 26 read parts 1 and 2 without
            // checking, so their data needs at least three parts. Only type 108 checks the count.
            final String[] strings = pushMsg.data.split("\\|");
            AppLogger.logWarn("推送消息：" + pushMsg);
            Intent intent = new Intent();

            int strType = StringUtils.parseInt(strings[0]);
            notificationEventTrackBean.type = strType;
            notificationEventTrackBean.timestamp = pushMsg.time;
            notificationEventTrackBean.title = pushMsg.alert;
            // Picks a default target and the side effects for each type. Types 100, 104, 108 and
            // 109 leave the Intent blank because they only refresh in-app state.
            switch (strType) {
                case 0:
                case 1:
                case 9:
                case 11:
                case 13:
                case 20:
                case 22:
                case 23:
                case 24:
                case 25:
                case 29:
                case 80:
                    if (homeListener != null) {
                        homeListener.onPushReceived(pushMsg);
                    }
                    VersionRouter.routeToHome(context, intent);
                    intent.putExtra("Class", "ClassHome");
                    break;
                // Same effect as the group above.
                case 6:
                case 27:
                case 28:
                case 30:
                    if (homeListener != null) {
                        homeListener.onPushReceived(pushMsg);
                    }
                    VersionRouter.routeToHome(context, intent);
                    intent.putExtra("Class", "ClassHome");
                    break;
                case 10:
                case 50:
                    if (chatListener != null) {
                        chatListener.onPushReceived(pushMsg);
                    }
                    // The teacher screens are named, not referenced: push handling builds before them.
                    intent.setClassName(context, "com.ralvodor.teacher.activity.ClassChatDetailActivity");
                    // For chat detail, part 1 is the checkin id and part 2 the timeline id. For
                    // example, "10|c1|t5" opens timeline t5 of checkin c1.
                    CheckinClassBean classInfo1 = new CheckinClassBean();
                    classInfo1.timelineid = strings[2];
                    classInfo1.checkinid = strings[1];
                    intent.putExtra("classInfo", classInfo1);
                    break;
                case 26: // 查看结果列表
                    intent.setClassName(context, "com.ralvodor.teacher.activity.ClassResultListActivity");

                    CheckinClassBean classInfo = new CheckinClassBean();
                    classInfo.kindergartenid = strings[2];
                    classInfo.checkinid = strings[1];
                    intent.putExtra("classInfo", classInfo);
                    intent.putExtra("style", -2);
                    if (resultListener != null) {
                        resultListener.onPushReceived(pushMsg);
                    }

                    break;
                case 100:
                    EventBus.post(new PushEvent(pushMsg));
                    break;

                case 104:
                    KindergartenListManager.getInstance().requestClassList(false, false);
                    break;
                case 108:
                    EventBus.post(new ClassRefreshEvent());
                    // With a third part, such as "108||42", chat 42 gets an unread dot and a
                    // read-state event. Without one, only the class refresh is posted.
                    if (strings.length > 2) {
                        String chatId = strings[2];
                        if (!TextUtils.isEmpty(chatId)) {
                            NotificationDotKeeper.getInstance().addDot(chatId);
                            EventBus.post(new NotificationReadEvent(chatId));
                        }
                    }

                    break;
                case 109:

                    if (customMsg != null) {
                        // opt returns the value of any JSON type, so a numeric or string
                        // programmeId becomes text through toString. A missing key posts nothing.
                        Object programmeIdObj = customMsg.opt("programmeId");
                        if (programmeIdObj != null) {
                            String programmeId = programmeIdObj.toString();
                            EventBus.post(new ProgrammeEvent(programmeId));
                        }

                    }

                    break;
                // Unknown types open the home screen but do not call homeListener.
                default:
                    VersionRouter.routeToHome(context, intent);
                    intent.putExtra("Class", "ClassHome");
                    break;

            }
            // A non-empty url replaces whatever Intent the switch built, though listener calls and
            // events from the switch have already happened. Habit links get no source tag. The
            // single fixed public link carries an attendance-click event name. Every other link is
            // tagged post_source_8.
            if (!TextUtils.isEmpty(url)) {
                if (msgType.equals("habit")) {
                    intent = ProtocolRouter.createIntent(context, url, false, "");
                } else if ("ibeiliao://public?id=18".equals(url)) {
                    intent = ProtocolRouter
                            .createIntent(context, url, false, "")
                            .putExtra(EventCodes.EVENT_NAME_RES_KEY,
                                    com.ralvodor.wallet.R.string.event_push_attendance_click);
                } else {
                    intent = ProtocolRouter
                            .createIntent(context, url, false,
                                    "post_source_8");

                }

            }

            // Type 99 uploads the current log and shows no notification, even when isNotify is
            // true.
            if (strType == 99) {
                LogManager.getInstance().reportCurrentLog(false);

            } else if (pushMsg.isNotify()) {
                // Falls back to a blank Intent if the router produced none, so routeNotification
                // can always attach its extra.
                routeNotification(strings[0], pushMsg, intent != null ? intent : new Intent(),
                        notificationEventTrackBean);
            }
        }
    }


    /**
     * Maps the numeric type to a notification category: 1 for class, 2 for chat and 3 for social,
     * matching the settings switch that sendNotification checks. Unlisted types, including 50 and
     * 108, fall to category 1. For example, type 22 gives category 2 and shows only if chat
     * notifications are on.
     */
    private void routeNotification(String pushStyle, final PushMessageBean pushMsg, Intent intent,
            NotificationEventTrackBean notificationEventTrackBean) {
        final int pushType = StringUtils.parseInt(pushStyle);
        // The tracking bean is attached before the category is chosen, so every notification's
        // Intent carries it.
        intent.putExtra("NotificationEventTrackBean", notificationEventTrackBean);
        switch (pushType) {
            case 1:
            case 10:
            case 26:
            case 27:
            case 28:
            case 29:
                sendNotification(pushMsg, pushType, 1, intent);
                break;
            case 11:
            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
            case 80: {
                sendNotification(pushMsg, pushType, 2, intent);
                break;
            }
            case 40:
                sendNotification(pushMsg, pushType, 3, intent);
                break;
            default:
                sendNotification(pushMsg, pushType, 1, intent);
                break;
        }
    }

    /**
     * Shows the notification only when the user's setting for the category is on. A category
     * outside 1 to 3 leaves it off. Every path passes id 9 to NotificationHelper.
     */
    private void sendNotification(final PushMessageBean pushMsg, int pushType, int notificationType, final Intent intent) {


        boolean isOpen = false;
        switch (notificationType) {
            case 1:
                isOpen = NotifySettings.getInstance(context).isClass();
                break;
            case 2:
                isOpen = NotifySettings.getInstance(context).isChat();
                break;
            case 3:
                isOpen = NotifySettings.getInstance(context).isSocial();
                break;
            default:
                break;
        }

        if (isOpen) {
            final String title = context.getString(com.ralvodor.wallet.R.string.app_name);
            final String content = pushMsg.alert;
            final String imageUrl = pushMsg.blimage;

            // Only type 108 with an image gets the big-picture style, scheduled with zero delay
            // while the bitmap loads. That style uses the alert as title and blcontent as text. A
            // failed load falls back to the plain notification with the app name as title.
            if (pushType == 108 && !TextUtils.isEmpty(imageUrl)) {
                RunnableScheduler.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoadHelper.loadBitmapInto(context, imageUrl, 0, 0,
                                new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource,
                                    com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                NotificationHelper
                                        .getInstance(context).showBigNotification(9, pushMsg.alert,
                                        pushMsg.blcontent, resource, intent);
                            }

                            @Override
                            public void onLoadFailed(Drawable placeholder) {
                                NotificationHelper
                                        .getInstance(context).showOngoingNotification(9, title,
                                        content, intent);
                            }
                        });
                    }
                }, 0);
            } else {
                NotificationHelper
                        .getInstance(context).showOngoingNotification(9, title,
                        content, intent);
                // The usage event is recorded only on this plain path, not when the big-picture
                // path is taken.
                UmengUtils
                        .onEvent(context, context.getString(com.ralvodor.teacher.R.string.event_get_push));
            }

        }
    }

    /**
     * Replaces the single result slot. Passing null stops the callbacks.
     */
    public void setResultListener(PushMessageListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Replaces the single chat slot. Passing null stops the callbacks.
     */
    public void setChatListener(PushMessageListener chatListener) {
        this.chatListener = chatListener;
    }

    /**
     * Replaces the single home slot. Passing null stops the callbacks.
     */
    public void setHomeListener(PushMessageListener homeListener) {
        this.homeListener = homeListener;
    }

    /**
     * Called synchronously from dispatchPush with the parsed aps bean, before any notification is
     * shown.
     */
    public interface PushMessageListener {

        public void onPushReceived(PushMessageBean msg);
    }

}
