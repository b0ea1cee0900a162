/*
 * Turns parsed in-app links into Android activity launches for the teacher app, and also holds two
 * BitmapDrawable subclasses that paint a link tag and a link card. As a LinkComponent it supplies
 * a resolver that recognizes two scheme prefixes, a handler that sends path links to dispatchLink,
 * http links to routeHttpLink and PDF links to openPdfView, and a fallback that warns about
 * unsupported links. Most routes receive the caller's Intent, set the target class and extras on
 * that same object, and pass it to startIntent, which launches only when the doJump flag is set.
 * Query values arrive as a string map, and each route reads its own keys from it.
 */
package com.ralvodor.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.link.LinkComponent;
import com.ralvodor.link.callback.FallbackHandler;
import com.ralvodor.link.callback.LinkHandler;
import com.ralvodor.link.callback.LinkResolver;
import com.ralvodor.liveplayer.business.LivePlayerLandscapeActivity;
import com.ralvodor.liveplayer.business.LivePlayerPortraitActivity;
import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.module.discovery.activity.ExpertPersonalHomeActivity;
import com.ralvodor.module.habit.activity.ClassWeeklyReportActivity;
import com.ralvodor.module.habit.activity.HabitHistoryReportDetailActivity;
import com.ralvodor.module.habit.activity.WeeklyReportActivity;
import com.ralvodor.module.kuaixin.KuaixinEditActivity;
import com.ralvodor.module.setting.view.FeedbackAty;
import com.ralvodor.module.setting.view.SettingAty;
import com.ralvodor.sharelibrary.database.bean.GroupInfo;
import com.ralvodor.sharelibrary.group.GroupInfoRepository;
import com.ralvodor.util.EventTracker;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.AddFromTeacherListAty;
import com.ralvodor.teacher.activity.BabyMemoryAty;
import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import com.ralvodor.teacher.activity.ClassMessageListAct;
import com.ralvodor.teacher.activity.ClassResultListActivity;
import com.ralvodor.teacher.activity.ClassWebsiteManageActivity;
import com.ralvodor.teacher.activity.CommunityActivity;
import com.ralvodor.teacher.activity.ElectronicCardActivity;
import com.ralvodor.teacher.activity.HongyingSettingActivity;
import com.ralvodor.teacher.activity.HuatiListActivity;
import com.ralvodor.teacher.activity.MessageListActivity;
import com.ralvodor.teacher.activity.OutBoxActivity;
import com.ralvodor.teacher.activity.PublicNewsActivity;
import com.ralvodor.teacher.activity.PublishActivity;
import com.ralvodor.teacher.activity.TopicDetailActivity;
import com.ralvodor.teacher.activity.UserSettingAct;
import com.ralvodor.teacher.activity.attence_remind.AttenceRemindAct;
import com.ralvodor.teacher.activity.webview.PDFViewTeacherActivity;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.teacher.newteacher.livestream.LiveStreamingTeacherActivity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Set;

/**
 * 应用内链接的解析与跳转。
 *
 */

public class AppLinkOptions extends LinkComponent {

    /**
     * Query parameter key that most routes read for their single id; what the id means
     * (kindergarten, checkin, topic, member, expert) depends on the route that reads it.
     */
    public static final String ID_KEY = "id";
    /**
     * Key of the fn parameter, which the menu, dynomenu and dynamic routes forward unchanged as an
     * extra.
     */
    public static final String FN_KEY = "fn";
    /**
     * Used in two roles: as a path in dispatchLink, where it opens a topic marked as new, and as a
     * type value in openMessageList, where it selects the community message list.
     */
    public static final String COMMUNITY = "community";
    public static final String MASS = "massm";
    public static final String CHAT = "chat";
    public static final String PUBLIC = "public";

    public static final String VOICE = "voice";
    public static final String MESSAGE = "message";
    public static final String COMMUNITY_EXPERT = "communityExpert";

    /**
     * The path names below are matched exactly and case-sensitively in dispatchLink, so a path of
     * "tphones" would not reach the teacher list route.
     */
    public static final String T_PHONES = "tPhones";
    public static final String KEYWORD = "keyword";
    public static final String COUNT = "count";
    public static final String E_CARD = "eCard";
    public static final String GATHER = "gather";
    public static final String DYNAMIC = "dynamic";
    public static final String NATIONAL = "national";
    public static final String MENU = "menu";
    public static final String DYNO_MENU = "dynomenu";
    public static final String MODIFY_INFO = "modifyinfor";
    public static final String LOSE_BABY = "loseBaby";
    /**
     * Not a path but a query key: the lose-baby route appends its value to a configured base URL.
     */
    public static final String ITEM_NUMBER = "item_number";

    public static final String REPORT = "report";
    public static final String CLASS_REPORT = "classReport";

    public static final String KUAIXIN = "kuaixin";

    public static final String JIAYUAN_LIVE = "jiayuanlive";

    public static final String HONGYING_SETTING = "hongyingSetting";

    public static final String HABIT_REPORT = "habit_report";

    public static final String OPEN_URL = "openURL";

    @Override
    protected LinkResolver createResolver() {
        // Each resolver method returns the prefix it matched, or null when the url does not start
        // with it; the url must be non-null, because startsWith is called on it directly.
        return new LinkResolver() {
            @Override
            public String resolveScheme(String url) {
                String str = "ibeiliaot://";
                return url.startsWith(str) ? str : null;
            }

            @Override
            public String resolveBabyweb(String url) {
                String str = "babywebt://com.ralvodor/";
                return url.startsWith(str) ? str : null;
            }
        };
    }

    @Override
    protected LinkHandler createBuilder() {
        // The three overloads differ only by parameter list; the path overload reports whether
        // dispatchLink knew the path, while the http and PDF overloads report true even when no
        // activity is started.
        return new LinkHandler() {
            @Override
            public boolean handle(Context context, String path, Intent intent, HashMap<String, String> values, boolean doJump, String originalUrl) {
                return dispatchLink(context, path, intent, values, doJump, originalUrl);
            }

            @Override
            public boolean handle(Context context, Intent intent, String httpUrl, boolean hideTitleBar, String title, boolean needShowAlertDialog, String originalUrl) {
                // The flag named needShowAlertDialog lands in routeHttpLink's doJump parameter, so
                // it decides whether the web view or live player actually starts.
                routeHttpLink(context, intent, httpUrl, hideTitleBar, title, needShowAlertDialog, originalUrl);
                return true;
            }

            @Override
            public boolean handle(Context context, Intent intent, String pdfUrl, String title, boolean needShowAlertDialog, String originalUrl) {
                openPdfView(context, intent, pdfUrl, title, needShowAlertDialog, originalUrl);
                return true;
            }
        };
    }

    @Override
    protected FallbackHandler createLink() {
        // Only the overload that takes doJump reacts, by showing the unsupported-link notice; the
        // other two leave the link unhandled without any feedback. The fresh Intent built there is
        // never read by showUnsupportedLink.
        return new FallbackHandler() {
            @Override
            public void onFallback(Context context, String originUrl, boolean doJump) {
                Intent intent = new Intent();
                showUnsupportedLink(context, intent, doJump, originUrl);
            }

            @Override
            public void onFallback(Context context, String originUrl) {
                // 不处理
            }

            @Override
            public void onFallback(Context context, String originUrl, String path) {
                // 不处理
            }
        };
    }


    /**
     * Compares path against fixed names in order and calls the first matching route. Each route
     * gets the caller's intent, so a call with doJump false still leaves that intent filled with
     * class and extras. A null or empty path counts as matched and goes to handleEmptyPath, whose
     * body does nothing, so such links report true.
     */
    public boolean dispatchLink(Context context, String path, Intent intent, HashMap<String, String> values, boolean doJump, String originUrl) {
        if (TextUtils.isEmpty(path)) {
            handleEmptyPath(context, intent, values, doJump);
        } else if ("timeline".equals(path)) {
            openTimelineChat(context, intent, values, doJump);
        } else if ("social".equals(path)) {
            openTopicDetail(context, intent, values, doJump, originUrl);
        } else if ("timeAlbum".equals(path)) {
            openBabyMemory(context, intent, values, doJump);
        } else if ("mass".equals(path)) {
            openPublish(context, intent, values, doJump);
        } else if ("dataModi".equals(path)) {
            openUserSetting(context, intent, values, doJump);
        } else if ("section".equals(path)) {
            openHuatiList(context, intent, values, doJump);
        } else if ("feedback".equals(path)) {
            openFeedback(context, intent, values, doJump);
        } else if ("set".equals(path)) {
            openSettings(context, intent, values, doJump);
        } else if ("outbox".equals(path)) {
            openOutbox(context, intent, values, doJump);
        } else if ("notify".equals(path)) {
            openNotifyNews(context, intent, values, doJump);
        } else if ("chat".equals(path)) {
            openChatDetail(context, intent, values, doJump);
        } else if (MENU.equals(path)) {
            openMenuResults(context, intent, values, doJump);
        } else if (DYNO_MENU.equals(path)) {
            openDynoMenuResults(context, intent, values, doJump);
        } else if (MODIFY_INFO.equals(path)) {
            openWebsiteManage(context, intent, values, doJump);
        } else if (T_PHONES.equals(path)) {
            openAddFromTeacher(context, intent, values, doJump);
        } else if (KEYWORD.equals(path)) {
            openKeywordResults(context, intent, values, doJump);
        } else if (COUNT.equals(path)) {
            openCountWebview(context, intent, values, doJump);
        } else if (E_CARD.equals(path)) {
            openElectronicCard(context, intent, values, doJump);
        } else if (GATHER.equals(path)) {
            openGatherWebview(context, intent, values, doJump);
        } else if (DYNAMIC.equals(path)) {
            openDynamicResults(context, intent, values, doJump);
        } else if (NATIONAL.equals(path)) {
            // NATIONAL opens the community home screen, whereas the COMMUNITY path below opens a
            // single topic.
            openCommunity(context, intent, values, doJump);
        } else if (COMMUNITY.equals(path)) {
            openCommunityTopic(context, intent, values, doJump, originUrl);
        } else if (LOSE_BABY.equals(path)) {
            openLoseBaby(context, intent, values, doJump);
        } else if (PUBLIC.equals(path)) {
            openPublicNews(context, intent, values, doJump);
        } else if (COMMUNITY_EXPERT.equals(path)) {
            openExpertHome(context, intent, values, doJump);
        } else if (VOICE.equals(path)) {
            // VOICE opens the attendance reminder screen, not an audio player.
            openAttendanceRemind(context, intent, values, doJump);
        } else if (MESSAGE.equals(path)) {
            openMessageList(context, intent, values, doJump);
        } else if (REPORT.equals(path)) {
            openWeeklyReport(context, intent, values, doJump);
        } else if (CLASS_REPORT.equals(path)) {
            openClassWeeklyReport(context, intent, values, doJump);
        } else if (KUAIXIN.equals(path)) {
            openKuaixinPublish(context, intent, values, doJump);
        } else if (JIAYUAN_LIVE.equals(path)) {
            openLiveStreaming(context, intent, values, doJump);
        } else if (HONGYING_SETTING.equals(path)) {
            openHongyingSetting(context, intent, values, doJump);
        } else if (HABIT_REPORT.equals(path)) {
            // The habit report route fills the intent passed in, so a caller that routes without
            // a jump gets it back filled.
            intent = this.buildHabitReportIntent(context, intent, values);
            // buildHabitReportIntent hands back the same object it was given, so after this
            // reassignment the caller and the started activity still share one Intent.
            startIntent(context,intent,doJump);
        } else if (OPEN_URL.equals(path)) {
            openWebUrl(context, intent, values, doJump);
        } else {
            // Only an unmatched path gives false; every matched branch returns true even when its
            // route opens nothing, for example a social link without an id.
            return false;
        }
        return true;
    }


    private void openWebUrl(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        try {
            // The url parameter is decoded once as UTF-8; a missing url makes decode throw, which
            // the catch below swallows, so nothing opens.
            String url = values.get("url");
            url = URLDecoder.decode(url, "utf-8");

            // Opening is left to ProtocolRouter with the decoded url, instead of going through
            // startIntent like the other routes.
            ProtocolRouter.createIntent(context, url);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only from tryLiveShareLink, with the query values of a live share link.
     */
    private void openLivePlayer(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        String programmeId = values.get("programmeId");
        intent.putExtra("programmeId", programmeId);
        // The query key is lower-case livestreaming, but the extra is stored as liveStreaming, so
        // the player must read that spelling; the value goes in as an int, with 0 as the default
        // handed to parseInt.
        int livestreaming = StringUtils.parseInt(values.get("livestreaming"), 0);
        intent.putExtra("liveStreaming", livestreaming);

        // An orientation of 1, which is also the default handed to parseInt, picks landscape; any
        // other value, such as 0 or 2, picks portrait.
        int orientation = StringUtils.parseInt(values.get("orientation"), 1);
        if (orientation == 1) {
            intent.setClass(context, LivePlayerLandscapeActivity.class);
        } else {
            intent.setClass(context, LivePlayerPortraitActivity.class);
        }
        this.startIntent(context, intent, doJump);

    }



    private void openHongyingSetting(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        intent.setClass(context, HongyingSettingActivity.class);
        startIntent(context,intent,doJump);

    }

    /**
     * 处理路径为空的路径。
     *
     * @param context    上下文。
     * @param intent     意图。
     * @param parameters 参数。
     * @param doJump     是否执行跳转。
     */
    private void handleEmptyPath(Context context, Intent intent, HashMap<String, String> parameters, boolean doJump) {
    }

    /**
     * 显示不支持的链接提示。
     *
     * @param context         上下文。
     * @param originalContent 源链接内容。
     * @param intent          意图。
     * @param doJump          是否弹出提示。
     */
    private void showUnsupportedLink(Context context, Intent intent, boolean doJump, String originalContent) {
        // A silent resolution with doJump false neither logs nor toasts; otherwise the original
        // link is logged at verbose level before the centered toast.
        if (doJump) {
            AppLogger.logVerbose(String.format("不支持的内链 %s", originalContent));
            ToastUtils.showCenterToast(context, "不支持的链接");
        }
    }

    /**
     * 构建习惯报告详情的跳转意图，失败时返回传入的意图。
     *
     * @param context
     * @param intent
     * @param values
     */
    private Intent buildHabitReportIntent(Context context, Intent intent, HashMap<String, String> values){
        // mIntent is the caller's own Intent, so setClass and putExtra change the object the
        // caller holds; the catch path returns that same object.
        Intent mIntent = intent;
        try{
            mIntent.setClass(context,HabitHistoryReportDetailActivity.class);
            // The report screen asks for the report by HABIT_TASKID (reportid) and HABIT_TEMPLATEID (checkinid).
            mIntent.putExtra("HABIT_TASKID",values.get("reportid"));
            mIntent.putExtra("HABIT_TEMPLATEID",values.get("checkinid"));
            // Logs both ids at error level under the tag "function"; missing keys show up in the
            // log as null.
            AppLogger.logError("function", "====>" +values.get("checkinid") + "====" + values.get("reportid"));
            return mIntent;
        }catch(Throwable e){

        }
        return intent;
    }

    private void openKuaixinPublish(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        // The image selection is cleared before the group lookup, so it is reset even when the
        // group is unknown and nothing opens.
        SelectedImages.clearSelected();
        String groupId = values.get("groupId");
        // The group comes from the local repository by the link's groupId; if it is not found, the
        // route ends without tracking an event or starting anything.
        GroupInfo groupInfo = GroupInfoRepository.create(context).getGroupInfo(groupId);
        if (groupInfo != null) {

            // Kindergarten, checkin and class ids are turned into strings, and the names are
            // copied from the stored group, not from the link; only groupId comes from the link
            // itself.
            KuaixinPublishBean publishBean = KuaixinPublishBean.build(String.valueOf(groupInfo.kindergartenid),
                    String.valueOf(groupInfo.checkinid),
                    String.valueOf(groupInfo.classid),
                    groupInfo.kindergartenname,
                    groupInfo.classname);
            publishBean.groupId = groupId;

            // Opens the media picker rather than the edit screen, carrying the publish bean under
            // KuaixinEditActivity's extra key with select_mode 0 and a limit of 50 images.
            intent.setClass(context, MediaSelectActivity.class)
                    .putExtra("select_mode", 0)
                    .putExtra("select_image_max", 50)
                    .putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN, publishBean);
            // The event is recorded whenever the group exists, even when doJump is false and
            // nothing is started.
            EventTracker.onEvent(context, R.string.event_chatgoup_article);
            this.startIntent(context, intent, doJump);
        }
    }

    private void openLiveStreaming(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        // The class id comes from the generic id key and the class name is URL-decoded, while the
        // SDK name, programme id and programme name are passed on undecoded.
        String classId = values.get("id");
        String className = values.get("name");
        className = decodeParam(className);
        String sdk = values.get("livesdk");

        String programmeId = values.get("programmeId");
        String programmeName = values.get("programmeName");
        // Setting the class here only fills the caller's intent; the launch itself goes through
        // LiveStreamLauncher.requestAndStartLive, which this method calls without checking doJump.
        if (intent != null) {
            intent.setClass(context, LiveStreamingTeacherActivity.class);
        }
        LiveStreamLauncher.requestAndStartLive(context, LiveStreamingTeacherActivity.class, classId, className, programmeId, programmeName, sdk);

    }

    /**
     * 需要跳转时以新任务方式启动意图。
     */
    private void startIntent(Context context, Intent intent, boolean doJump) {
        // With doJump false nothing starts, and the filled intent stays with the caller. setFlags
        // replaces any flags already set instead of adding to them; FLAG_ACTIVITY_NEW_TASK is what
        // lets startActivity work from a non-Activity context such as the application context.
        if (doJump) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void openLoseBaby(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        String type = values.get("type");
        String itemNumber = values.get(ITEM_NUMBER);
        // The configured LOSE_BABY base gets the item number appended as plain text: with base B
        // and item_number 42 the url is B42, and a missing item number appends the text null.
        String url = ConfigUtil.getMetaString(context, "LOSE_BABY") + itemNumber;
        // Only type "0" opens the web view; a missing type or any other value leaves the route
        // doing nothing.
        if (!TextUtils.isEmpty(type) && "0".equals(type)) {
            intent.setClass(context, WebviewAct.class);
            intent.putExtra("weburl", url);
            // The query parameters of the built url are also passed separately, as a map under
            // WebViewParm.
            intent.putExtra("WebViewParm", PublicUtils.parseUrlParams(url));
            startIntent(context, intent, doJump);
        }
    }

    private void openWebsiteManage(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        String kindergartenId = values.get(ID_KEY);
        intent.setClass(context, ClassWebsiteManageActivity.class);
        intent.putExtra("kindergartenid", kindergartenId);
        startIntent(context, intent, doJump);
    }

    private void openPublicNews(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        // A missing or unparsable id goes through parseInt with the default -1, which
        // getPublicAccountName then maps to the generic account name.
        int publicId = StringUtils.parseInt(values.get(ID_KEY), -1);
        intent.setClass(context, PublicNewsActivity.class);
        intent.putExtra("id", publicId);
        intent.putExtra("name", getPublicAccountName(context, publicId));
        startIntent(context, intent, doJump);
    }

    /**
     * 按公众号 id 取显示名称。
     */
    private String getPublicAccountName(Context context, int publicId) {
        // Fixed account ids map to fixed labels, and any other id keeps the generic label; only
        // 85020 reads its label from a string resource in the wallet module.
        String name = "童语公众号";
        switch (publicId) {
            case 18:
                name = "我的考勤";
                break;
            case 85020:
                name = context.getString(com.ralvodor.wallet.R.string.beiliao_secretary);
                break;
            case 6500000:
                name = "童语通知";
                break;
            case 6500002:
                name = "全园考勤";
                break;
            case 6500003:
                name = "班级考勤";
                break;
            default:
                break;
        }
        return name;
    }

    private void openExpertHome(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        // The expert id goes in as an int, with 0 as the default handed to parseInt.
        int expertId = StringUtils.parseInt(values.get(ID_KEY), 0);
        intent.setClass(context, ExpertPersonalHomeActivity.class);
        intent.putExtra("expertid", expertId);
        startIntent(context, intent, doJump);
    }

    private void openAttendanceRemind(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        // A classid of "0" shows a toast instead of opening, and the toast appears even when
        // doJump is false; a missing classid is not "0", so the screen opens with a null classid
        // extra.
        if ("0".equals(values.get("classid"))) {
            ToastUtils.showCenterToast(context, "请在班级内进入离园打卡播报功能");
        } else {
            intent.putExtra("kid", values.get("kid"));
            intent.putExtra("classid", values.get("classid"));
            intent.setClass(context, AttenceRemindAct.class);
            startIntent(context, intent, doJump);
        }
    }

    private void openWeeklyReport(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        String kindergartenId = values.get(ID_KEY);
        intent.setClass(context, WeeklyReportActivity.class);
        intent.putExtra("kindergartenid", kindergartenId);
        startIntent(context, intent, doJump);
    }

    private void openClassWeeklyReport(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        String checkinId = values.get(ID_KEY);
        intent.setClass(context, ClassWeeklyReportActivity.class);
        intent.putExtra("checkinid", checkinId);
        startIntent(context, intent, doJump);
    }

    private void openTimelineChat(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        // The timeline id travels inside a CheckinClassBean under classInfo; no check is made for
        // a missing id.
        String timelineId = values.get(ID_KEY);
        CheckinClassBean classBean = new CheckinClassBean();
        classBean.timelineid = timelineId;
        intent.putExtra("classInfo", classBean);
        classBean.timelineid = timelineId;
        intent.setClass(context, ClassChatDetailActivity.class);
        startIntent(context, intent, doJump);
    }

    /**
     * Shares TopicDetailActivity with openCommunityTopic; the two differ only in COMMUNITY_IS_NEW,
     * false here and true there. An empty or missing id opens nothing, yet dispatchLink still
     * reports the path as handled.
     */
    private void openTopicDetail(Context context, Intent intent, HashMap<String, String> values, boolean doJump, String originUrl) {
        String topicId = values.get(ID_KEY);
        if (!TextUtils.isEmpty(topicId)) {
            new CheckinClassBean().timelineid = topicId;
            intent.putExtra("COMMUNITY_POST_SOURCE", originUrl);
            intent.putExtra("id", topicId);
            intent.putExtra("COMMUNITY_IS_NEW", false);
            intent.setClass(context, TopicDetailActivity.class);
            startIntent(context, intent, doJump);
        }
    }

    private void openCommunityTopic(Context context, Intent intent, HashMap<String, String> values, boolean doJump, String originUrl) {
        String topicId = values.get(ID_KEY);
        if (!TextUtils.isEmpty(topicId)) {
            intent.putExtra("COMMUNITY_POST_SOURCE", originUrl);
            intent.putExtra("id", topicId);
            intent.putExtra("COMMUNITY_IS_NEW", true);
            intent.setClass(context, TopicDetailActivity.class);
            startIntent(context, intent, doJump);
        }
    }

    private void openMessageList(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        String type = values.get("type");
        // With a type that is neither "class" nor community, no target class is set and nothing
        // is started.
        if ("class".equals(type)) {
            // Class messages are requested with type "1" plus an unread flag, community messages
            // with type "2", both passed as strings.
            intent.putExtra("type", "1");
            intent.putExtra("SHOW_UNREAD_CLASS_MESSAGE", true);
            intent.setClass(context, ClassMessageListAct.class);
        } else if (COMMUNITY.equals(type)) {
            intent.putExtra("type", "2");
            intent.setClass(context, MessageListActivity.class);
        } else {
            return;
        }
        startIntent(context, intent, doJump);
    }

    private void openBabyMemory(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        intent.setClass(context, BabyMemoryAty.class);
        startIntent(context, intent, doJump);
    }

    private void openPublish(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        // The id is the class checkin id, wrapped in a CheckinClassBean under checkin; without it
        // nothing opens. PUBLISH_TYPE is fixed to the TYPE_DONGTAI mode.
        String checkinId = values.get(ID_KEY);
        if (!TextUtils.isEmpty(checkinId)) {
            intent.setClass(context, PublishActivity.class);
            CheckinClassBean classBean = new CheckinClassBean();
            classBean.checkinid = checkinId;
            intent.putExtra("checkin", classBean);
            intent.putExtra("PUBLISH_TYPE", "TYPE_DONGTAI");
            startIntent(context, intent, doJump);
        }
    }

    private void openUserSetting(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        intent.setClass(context, UserSettingAct.class);
        startIntent(context, intent, doJump);
    }

    private void openHuatiList(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        String groupId = values.get(ID_KEY);
        // The id is forwarded as plate_id; an empty id opens nothing.
        if (!TextUtils.isEmpty(groupId)) {
            intent.setClass(context, HuatiListActivity.class);
            intent.putExtra("plate_id", groupId);
            startIntent(context, intent, doJump);
        }
    }

    private void openFeedback(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        intent.setClass(context, FeedbackAty.class);
        startIntent(context, intent, doJump);
    }

    private void openSettings(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        intent.setClass(context, SettingAty.class);
        startIntent(context, intent, doJump);
    }

    private void openOutbox(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        intent.setClass(context, OutBoxActivity.class);
        startIntent(context, intent, doJump);
    }

    private void openNotifyNews(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        intent.setClass(context, PublicNewsActivity.class);
        // Reuses the public news screen with the fixed id 6500000, the same id
        // getPublicAccountName maps to a label, but takes the name from a string resource instead.
        intent.putExtra("id", 6500000);
        intent.putExtra("name", context.getString(R.string.gexinnotification_title));
        startIntent(context, intent, doJump);
    }

    /**
     * The menu, dynomenu, dynamic and keyword routes all open ClassResultListActivity and are told
     * apart by the style extra: 10 here, 11 for dynomenu, 7 for dynamic and -2 for keyword.
     */
    private void openMenuResults(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        String kindergartenId = values.get(ID_KEY);
        String fn = values.get(FN_KEY);
        CheckinClassBean classBean = new CheckinClassBean();
        classBean.kindergartenid = kindergartenId;
        intent.setClass(context, ClassResultListActivity.class);
        intent.putExtra("classInfo", classBean);
        intent.putExtra("style", 10);
        intent.putExtra("fn", fn);
        startIntent(context, intent, doJump);
    }

    private void openDynoMenuResults(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        String kindergartenId = values.get(ID_KEY);
        String fn = values.get(FN_KEY);
        CheckinClassBean classBean = new CheckinClassBean();
        classBean.kindergartenid = kindergartenId;
        intent.setClass(context, ClassResultListActivity.class);
        intent.putExtra("classInfo", classBean);
        intent.putExtra("style", 11);
        intent.putExtra("fn", fn);
        startIntent(context, intent, doJump);
    }

    private void openChatDetail(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        String targetId = values.get(ID_KEY);
        // Needs a non-empty id, which is sent twice: as the string targetid and, after parseLong,
        // as the long INTENT_MEMBER_ID.
        if (!TextUtils.isEmpty(targetId)) {
            intent.putExtra("targetid", targetId);
            Bundle bundle = new Bundle();
            bundle.putLong("INTENT_MEMBER_ID", StringUtils.parseLong(targetId));
            intent.putExtras(bundle);
            // The target activity class is chosen by VersionRouter, not here, before the usual
            // start.
            VersionRouter.setTargetClass(context, intent);
            startIntent(context, intent, doJump);
        }
    }

    private void openAddFromTeacher(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        String kindergartenId = values.get(ID_KEY);
        intent.setClass(context, AddFromTeacherListAty.class);
        intent.putExtra("kindergartenid", kindergartenId);
        startIntent(context, intent, doJump);
    }

    private void openKeywordResults(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        String kindergartenId = values.get(ID_KEY);
        CheckinClassBean classBean = new CheckinClassBean();
        classBean.kindergartenid = kindergartenId;
        intent.setClass(context, ClassResultListActivity.class);
        intent.putExtra("classInfo", classBean);
        intent.putExtra("style", -2);
        intent.putExtra("kindergartenid", kindergartenId);
        startIntent(context, intent, doJump);
    }

    private void openCountWebview(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        // Unlike most routes this reads the kid parameter, not id. The openid and accesstoken
        // values come from stored preferences, empty when absent, and go with the configured HTML
        // host into WebViewParm, while the page itself is the configured teacher_works value.
        String kid = values.get("kid");
        String openId = PrefsHelper.getString("openid", "");
        String accessToken = PrefsHelper.getString("accesstoken", "");
        String webUrl = ConfigUtil.getMetaString(context, "teacher_works");
        String htmlHost = ConfigUtil.getMetaString(context, "HTML_HOST");
        HashMap<String, String> params = new HashMap<>();
        params.put("kid", kid);
        params.put("openid", openId);
        params.put("token", accessToken);
        params.put("host", htmlHost);
        intent.setClass(context, WebviewAct.class);
        intent.putExtra("weburl", webUrl);
        intent.putExtra("WebViewParm", params);
        startIntent(context, intent, doJump);
    }

    private void openElectronicCard(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        // All three card extras, kidcard, classNameCard and unique_id, receive the same id value,
        // and recruit is fixed at 0.
        String kidCard = values.get(ID_KEY);
        String classNameCard = values.get(ID_KEY);
        String uniqueId = values.get(ID_KEY);
        intent.setClass(context, ElectronicCardActivity.class);
        intent.putExtra("kidcard", kidCard);
        intent.putExtra("classNameCard", classNameCard);
        intent.putExtra("recruit", 0);
        intent.putExtra("unique_id", uniqueId);
        startIntent(context, intent, doJump);
    }

    private void openGatherWebview(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        String kid = values.get(ID_KEY);
        String unusedId = values.get(ID_KEY);
        String openId = PrefsHelper.getString("openid", "");
        String accessToken = PrefsHelper.getString("accesstoken", "");
        // The values are appended to the configured base as they are: with kid 7, openid O and
        // token T the base is followed by ?kid=7&openid=O&accesstoken=T. The same three values
        // also go into the WebViewParm map.
        String webUrl = ConfigUtil.getMetaString(context, "REQUEST_ECARD_STUDENT") + "?kid=" + kid + "&openid=" + openId + "&accesstoken=" + accessToken;
        HashMap<String, String> params = new HashMap<>();
        params.put("openid", openId);
        params.put("accesstoken", accessToken);
        params.put("kid", kid);
        intent.setClass(context, WebviewAct.class);
        intent.putExtra("weburl", webUrl);
        intent.putExtra("WebViewParm", params);
        startIntent(context, intent, doJump);
    }

    private void openDynamicResults(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        String kindergartenId = values.get(ID_KEY);
        String fn = values.get(FN_KEY);
        CheckinClassBean classBean = new CheckinClassBean();
        classBean.kindergartenid = kindergartenId;
        intent.setClass(context, ClassResultListActivity.class);
        intent.putExtra("classInfo", classBean);
        intent.putExtra("style", 7);
        intent.putExtra("fn", fn);
        // Besides classInfo and fn, this route also passes kindergartenid on its own, as the
        // keyword route does.
        intent.putExtra("kindergartenid", kindergartenId);
        startIntent(context, intent, doJump);
    }

    private void openCommunity(Context context, Intent intent, HashMap<String, String> values, boolean doJump) {
        intent.setClass(context, CommunityActivity.class);
        startIntent(context, intent, doJump);
    }

    /**
     * A pill-shaped tag: a rounded rectangle in the tag color, the bitmap near its right end, and
     * a white label on its left that is cut with an ellipsis when too long.
     */
    public class TagDrawable extends BitmapDrawable {
        private Rect bounds;
        private String label;
        private int textColor = Color.parseColor("#7bbedf");

        /**
         * 构造方法。
         *
         * @param res   资源。
         * @param icon  图标。
         * @param label 标签文字。
         * @param size  标签文字大小，决定标签高度。
         */
        public TagDrawable(Resources res, Bitmap icon, String label, float size) {
            super(res, icon);
            this.label = label;
            // Height is the text size plus 2, truncated, and width is five heights: size 14 gives
            // 80 by 16 bounds, and the colored area is inset 5 on each side, Rect(5, 0, 75, 16).
            int height = (int) (2 + size);
            int width = 5 * height;
            setBounds(0, 0, width, height);

            this.bounds = new Rect(5, 0, width - 5, height);
        }

        @Override
        public void draw(Canvas canvas) {
            // The paint is the drawable's own, so the color and text size set here stay on it
            // after draw returns; save and restore only cover the canvas state.
            canvas.save();
            Paint paint = getPaint();
            paint.setColor(textColor);
            RectF rectangleF = new RectF(bounds);
            canvas.drawRoundRect(rectangleF, 4.0f, 4.0f, paint);
            Bitmap icon = getBitmap();
            int boundsWidth = bounds.right - bounds.left;
            int boundsHeight = bounds.bottom - bounds.top;
            // The icon takes half the tag height and keeps its aspect ratio, set 4 px from the
            // right end and vertically centered, with x measured from 0 rather than from
            // bounds.left. With a 70 by 16 tag and a square icon, iconHeight and iconWidth are 8
            // and iconBounds is Rect(58, 4, 66, 12).
            int iconHeight = (int) ((boundsHeight * 1.0f) / 2.0f);
            int iconWidth = (int) ((iconHeight * 1.0f * icon.getWidth()) / icon.getHeight());
            Rect iconBounds = new Rect(
                    boundsWidth - 4 - iconWidth,
                    (boundsHeight - iconHeight) / 2,
                    boundsWidth - 4,
                    (boundsHeight + iconHeight) / 2);
            RectF iconRect = new RectF(iconBounds);
            canvas.drawBitmap(icon, null, iconRect, paint);

            paint.setColor(Color.WHITE);
            // The label size is 1.25 times the icon height, 10 in the example above.
            float labelSize = (iconBounds.bottom - iconBounds.top) * 1.25f;
            paint.setTextSize(labelSize);
            // Room for the label ends 40 px before the icon, 18 px in the example. When that room
            // cannot fit one character, breakText returns 0 and only "..." is drawn, unless the
            // label is empty.
            float labelMaxWidth = (iconBounds.left - 40);
            int start = 0;
            int count = label.length();
            int endIndex = paint.breakText(label, true, labelMaxWidth, null);
            // The label stays whole only when breakText fits every character; otherwise the fitted
            // part gets "..." appended, which is drawn past the measured width.
            String actualTxt = (endIndex == count) ? label : label.substring(start, endIndex) + "...";
            // Text starts at x 15, with its baseline on the icon's bottom edge.
            canvas.drawText(actualTxt, 15f, iconBounds.bottom, paint);

            canvas.restore();
        }
    }


    /**
     * 处理 http 链接：直播分享链接打开播放页，其余用 web 界面打开。
     */
    private void routeHttpLink(Context context, Intent intent, String httpUrl, boolean hideTitleBar, String title, boolean doJump, String originalUrl) {
        // Live share links are tried first; anything they do not claim, including empty urls,
        // other hosts and other paths, opens in the web view.
        if (tryLiveShareLink(context, intent, httpUrl, hideTitleBar, title, doJump, originalUrl)) {
            return;
        }

        this.openWebView(context, intent, httpUrl, hideTitleBar, title, doJump, originalUrl);
    }

    /**
     * 尝试按直播分享链接处理。
     *
     * @return 已处理时返回 true。
     */
    private boolean tryLiveShareLink(Context context, Intent intent, String linkUrl, boolean panelAuthorized, String title, boolean doJump, String originUrl) {

        // A null or empty url returns false at once.
        if (!TextUtils.isEmpty(linkUrl)) {
            Uri uri = Uri.parse(linkUrl);
            String host = uri.getHost();
            // The empty branch means continue: only hosts ending in applink.example go on to the
            // path check.
            if ((host != null) && host.endsWith("applink.example")) {
            } else {
                return false;
            }

            String path = uri.getPath();
            if (path == null) {
                return false;
            }

            HashMap<String, String> parameters = new HashMap<>();
            // Every query parameter is copied into a map; for a name that repeats,
            // getQueryParameter gives its first value.
            Set<String> names = uri.getQueryParameterNames();
            if (names != null) {
                for (String name : names) {
                    String value = uri.getQueryParameter(name);
                    parameters.put(name, value);
                }
            }

            // A prefix test, so /plus/live/share/123 also matches; once matched, the link counts
            // as handled whether or not doJump starts the player.
            if (path.startsWith("/plus/live/share")) {
                openLivePlayer(context, intent, parameters, doJump);
                return true;
            }


        }
        return false;
    }

    /**
     * 打开 web 界面。
     */
    public void openWebView(Context context, Intent intent, String httpUrl, boolean hideTitleBar, String title, boolean needShowAlertDialog, String originalUrl) {
        // The url is passed with encoded set to false; the flag named needShowAlertDialog only
        // decides, through startIntent, whether the screen starts.
        intent.setClass(context, WebviewAct.class);
        intent.putExtra("weburl", httpUrl);
        intent.putExtra("encoded", false);
        intent.putExtra("hideBar", hideTitleBar);
        intent.putExtra("title", title);
        this.startIntent(context, intent, needShowAlertDialog);
    }

    public void openPdfView(Context context, Intent intent, String pdfUrl, String title, boolean needShowAlertDialog, String originalUrl) {
        // The PDF url goes under INTENT_SHARE_URL with encoded false; as in openWebView,
        // needShowAlertDialog acts as the start flag.
        intent.setClass(context, PDFViewTeacherActivity.class);
        intent.putExtra("INTENT_SHARE_URL", pdfUrl);
        intent.putExtra("encoded", false);
        intent.putExtra("title", title);
        this.startIntent(context, intent, needShowAlertDialog);
    }

    private String decodeParam(String param) {
        // Null or empty input comes back as is. Decoding follows URL form rules, so "a%20b" and
        // "a+b" both become "a b"; a malformed escape such as a lone "%" raises
        // IllegalArgumentException, which is caught, and the undecoded text is returned.
        if (!TextUtils.isEmpty(param)) {
            try {
                String en = "utf-8";
                param = URLDecoder.decode(param, en);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return param;
    }

    /**
     * Carries the text, colors and size that LinkCardDrawable paints; the constructor sets only
     * textSize, every other field keeps its default, and url is not read by the drawable.
     */
    public class LinkBean implements Serializable {
        private final long serialVersionUID = 1L;

        /*
         * 文字大小
         */
        public float textSize = 18.0f;

        /*
         * 背景色
         */
        public int bgColor = Color.parseColor("#7bbedf");

        /*
         * 标题
         */
        public String title = "";

        /*
         * 标题颜色
         */
        public int titleColor = Color.parseColor("#333333");

        /*
         * 内容
         */
        public String content = "";

        /*
         * 内容颜色
         */
        public int contentColor = Color.parseColor("#666666");

        /*
         * 跳转地址
         */
        public String url;

        public LinkBean(float textSize) {
            this.textSize = textSize;
        }
    }

    public class LinkCardDrawable extends BitmapDrawable {
        private LinkBean bean;

        private Rect cardRect; // 卡片区域
        private Rect imgRect; // 图像区域

        private int padding = 5; // 间距

        /**
         * 构造方法。
         *
         * @param res  资源。
         * @param icon 图标。
         * @param bean 链接内容。
         */
        public LinkCardDrawable(Resources res, Bitmap icon, LinkBean bean) {
            super(res, icon);

            this.bean = bean;

            // Card size scales with text size at 16 by 5 text heights, so textSize 18 gives 288 by
            // 90 bounds and a card of Rect(5, 0, 283, 90).
            int boundsWidth = (int) (16 * bean.textSize);
            int boundsHeight = (int) (5 * bean.textSize);
            setBounds(new Rect(0, 0, boundsWidth, boundsHeight));

            cardRect = new Rect(padding, 0, boundsWidth - padding, boundsHeight);

            // The image is a square filling the card height minus one title line and three
            // paddings; at textSize 18 that is 90 - 18 - 15 = 57, giving imgRect Rect(10, 28, 67,
            // 85) in the lower-left corner.
            int imgLength = (int) (cardRect.bottom - cardRect.top - bean.textSize
                    - padding * 3);
            imgRect = new Rect(cardRect.left + padding, cardRect.bottom
                    - padding - imgLength, cardRect.left + padding
                    + imgLength, cardRect.bottom - padding);
        }

        @Override
        public void draw(Canvas canvas) {
            // 绘制卡片
            Paint p = getPaint();

            // 背景色
            p.setColor(bean.bgColor);
            canvas.drawRect(cardRect, p);

            // 绘制图像
            canvas.drawBitmap(getBitmap(), null, imgRect, p);

            // 绘制标题
            float textSize = bean.textSize;
            p.setColor(bean.titleColor);
            p.setTextSize(textSize);
            int x = cardRect.left + padding;
            // The title baseline sits two paddings above the image: at textSize 18 that is y 18 at
            // x 10, with width 268 and one line only.
            int y = imgRect.top - 2 * padding;
            int textWidth = (cardRect.right - cardRect.left - 2 * padding);
            int textLine = 1;
            drawWrappedText(canvas, p, bean.title, x, y, textWidth, textLine);

            // 绘制内容
            p.setColor(bean.contentColor);
            // Content is drawn to the right of the image at 0.8 of the text size: 14.4 at size 18,
            // x 72, first baseline (int)(14.4 + 28) = 42, width 206, up to 3 lines.
            textSize = bean.textSize * 0.8f;
            p.setTextSize(textSize);
            x = imgRect.right + padding;
            y = (int) (textSize + imgRect.top);
            textWidth = (cardRect.right - imgRect.right - 2 * padding);
            textLine = 3;
            drawWrappedText(canvas, p, bean.content, x, y, textWidth, textLine);
        }

        /**
         * 绘制 Wrapped 文字。
         *
         * @param canvas   画布。
         * @param paint    画笔。
         * @param text     绘制的文字。
         * @param x        起始 x 位置。
         * @param y        起始 y 位置。
         * @param width    文字宽度。
         * @param lineStep 绘制的行数。
         */
        private void drawWrappedText(Canvas canvas, Paint paint, String text, int x, int y, int width, int lineStep) {
            // Each pass asks breakText how many characters from startIndex fit in width, draws
            // that slice and moves down one line; it stops after lineStep lines or at the end of
            // the text, and any rest is dropped with no ellipsis. The text must be non-null; the
            // bean's defaults are empty strings.
            int i = 0;
            int count = text.length();
            int startIndex = 0;
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // fontMetrics.top is negative, so descent - top is the full glyph height used as the
            // line step, and rounding up keeps lines from overlapping.
            int lineHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top);
            while ((i < lineStep) && (startIndex < count)) {
                // If width is too narrow for one character, breakText returns 0, startIndex does
                // not advance, and the loop ends after lineStep empty passes.
                int endIndex = paint.breakText(text, startIndex, count, true, width, null);
                canvas.drawText(text, startIndex, startIndex + endIndex, x, y + i * lineHeight, paint);
                i++;
                startIndex += endIndex;
            }
        }
    }
}
