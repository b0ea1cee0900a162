/*
 * Provides the holder for one shortcut in a home-screen grid of shortcuts: a tap on its container
 * is routed, by the string resource id in item.titleRes, to a helper that starts a screen, a web
 * page or a publishing flow. The holder is bound to a kindergarten, a kindergarten class, or both,
 * through setKindergarten and setKindergartenClass before it is tapped. Each helper builds its
 * query values (kid, classid, openid, access token) from whichever of the two is bound, plus
 * values read from PrefsHelper. The image, video, text and quick-message flows first request
 * storage permissions and stop with a toast if the bound class has graduated. Every tap that
 * passes the fast-click guard is reported to EventTracker with its title resource.
 */
package com.ralvodor.fragment.tab1.life_headview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.bean.NoticeParamBean;
import com.ralvodor.bean.PublishInClassDraftBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.fragment.notification.NotificationCache;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.VersionRouter;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.module.babymgmt.activity.BabyListActivity;
import com.ralvodor.module.habit.activity.GoodHabitCenterActivity;
import com.ralvodor.module.habit.activity.HabitListAty;
import com.ralvodor.module.kuaixin.KuaixinEditActivity;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.permission.PermissionCallback;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.teacher.activity.AddFromClassListAty;
import com.ralvodor.teacher.activity.AddFromTeacherListAty;
import com.ralvodor.teacher.activity.ClassResultListActivity;
import com.ralvodor.teacher.activity.ClassWebsiteActivity;
import com.ralvodor.teacher.activity.PublishInClassActivity;
import com.ralvodor.teacher.activity.PublishMultiClassSelect;
import com.ralvodor.teacher.activity.information_monitoring.InformationMonitoringAty;
import com.ralvodor.teacher.activity.information_monitoring.InformationMonitoringStatementAty;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DraftUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.wallet.R;

import app.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick reads item.titleRes, so item must be assigned before the container can first be tapped.
 */
public class LifeHeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Taken from the item view in the constructor, and used by most helpers in place of the
     * clicked view's context. The result-starting paths without a fragment, and the permission
     * request, cast it to Activity, so the item view must belong to an Activity for those paths.
     */
    public Context context;
    /**
     * When non-null, screens started with request code 888 are launched through this fragment
     * rather than through the context cast to Activity.
     */
    public Fragment               fragment;
    public int                    position;
    public List<LifeHeadItem>     items;
    /**
     * Its titleRes selects the action in onClick, and its title becomes the showName parameter in
     * openFunction(7).
     */
    public LifeHeadItem           item;
    public View                   containerView;
    public ImageView              iconView;
    public TextView               nameView;
    /**
     * This badge is hidden when the notice, quick-message or ranking shortcut is used.
     */
    public View                   unreadView;
    ImageView iconImageView;

    /**
     * These are meta keys read through ConfigUtil. openFunction(8) takes the opened URL when the
     * stored fees status is 1 and the not-opened URL for any other value.
     */
    private static final String feesNotOpenedUrlKey       = "FEES_NOT_OPENED_URL";
    private static final String feesOpenedUrlKey          = "FEES_OPENED_URL";

    /**
     * Derived from kindergartenClass in setKindergartenClass, so it is null when no class is set
     * or when the class has no checkin class. The baby list, class members, class attendance and
     * quick-message actions do nothing while it is null.
     */
    private CheckinClassBean checkinClass;
    /**
     * The kindergarten and the class are set separately and both may be non-null. openFunction and
     * openWatchBabyUrl test kindergarten first, while sendNotice and sendNotification test
     * kindergartenClass first.
     */
    private Kindergarten              kindergarten;
    private Kindergarten.KindergartenClass kindergartenClass;

    /**
     * Looks up the views and registers the listener through the single-argument constructor, then
     * keeps the fragment for result-starting paths.
     */
    public LifeHeadViewHolder(View itemView, Fragment fragment) {
        this(itemView);
        this.fragment = fragment;
    }

    /**
     * Only the container gets this holder as its click listener, so the outer switch in onClick
     * only ever needs the R.id.container case. The unread badge id comes from the teacher R class,
     * not from the wallet R class.
     */
    public LifeHeadViewHolder(View itemView){
        super(itemView);
        context =  itemView.getContext();
        containerView = itemView.findViewById(R.id.container);
        iconView = (ImageView) itemView.findViewById(R.id.tv_item_icon);
        nameView = (TextView) itemView.findViewById(R.id.tv_item_name);
        unreadView = itemView.findViewById(com.ralvodor.teacher.R.id.view_unread);
        iconImageView = (ImageView) itemView.findViewById(R.id.img_icon);
        containerView.setOnClickListener(this);
    }

    /**
     * Passing null clears both the class and checkinClass, which keeps the two fields consistent.
     */
    public void setKindergartenClass(Kindergarten.KindergartenClass kindergartenClass){
        this.kindergartenClass = kindergartenClass;
        this.checkinClass = kindergartenClass==null?null:kindergartenClass.checkinClass;
    }

    /**
     * Does not touch kindergartenClass, so a previously set class stays in place beside the
     * kindergarten.
     */
    public void setKindergarten(Kindergarten kindergarten){
        this.kindergarten = kindergarten;
    }


    @Override
    public void onClick(View v) {
        // A tap that ClickUtil reports as too fast returns here, before any action runs and before
        // tracking.
        if(ClickUtil.isFastClick()){
            return;
        }
        Context context = v.getContext();
        // The title resource picks the action. For publishMedia the integer is the media type: 3
        // for text, 0 for images, 1 for video. For openFunction it is the case number; for
        // example, the item_fees title calls openFunction(8). Titles with no case fall to default
        // and are only tracked.
        int tag = item.titleRes;
        switch (v.getId()) {
            case R.id.container:
                switch (tag) {
                    case com.ralvodor.teacher.R.string.item_baby:
                        openBabyList(context);
                        break;
                    case com.ralvodor.teacher.R.string.item_family:
                        openClassMembers(context);
                        break;
                    case com.ralvodor.teacher.R.string.item_watch_baby:
                        openWatchBabyUrl();
                        break;
                    case com.ralvodor.teacher.R.string.item_class_attendance:
                        openClassAttendance(context);
                        break;
                    case com.ralvodor.teacher.R.string.item_send_msg:
                        publishMedia(context,3);
                        break;
                    case com.ralvodor.teacher.R.string.item_send_img:
                        publishMedia(context,0);
                        break;
                    case com.ralvodor.teacher.R.string.item_send_video:
                        publishMedia(context,1);
                        break;
                    case com.ralvodor.teacher.R.string.item_send_kuaixin:
                        sendKuaixin();
                        break;
                    case com.ralvodor.teacher.R.string.item_information_morning:
                        openFunction(3);
                        break;
                    case com.ralvodor.teacher.R.string.item_mobile_web:
                        openFunction(4);
                        break;
                    case com.ralvodor.teacher.R.string.item_recruit_students:
                        openFunction(5);
                        break;
                    case com.ralvodor.teacher.R.string.item_teacher_statistics:
                        openFunction(6);
                        break;
                    case com.ralvodor.teacher.R.string.item_manage_app:
                        openFunction(7);
                        break;
                    case com.ralvodor.teacher.R.string.item_fees:
                        openFunction(8);
                        break;
                    case com.ralvodor.teacher.R.string.item_teacher:
                        openFunction(2);
                        break;
                    case com.ralvodor.teacher.R.string.item_attendance:
                        openFunction(1);
                        break;
                    case com.ralvodor.teacher.R.string.item_habit:
                        openFunction(9);
                        break;
                    case com.ralvodor.teacher.R.string.item_mass:
                        openFunction(0);
                        break;
                    case com.ralvodor.teacher.R.string.item_send_notice:
                        sendNotice(context);
                        break;
                    case com.ralvodor.teacher.R.string.item_send_notification:
                        sendNotification(context);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Runs after the switch for each tap that got past the fast-click check. This includes
        // titles with no case and helpers that returned early without opening anything.
        EventTracker.getInstance().trackTimelineItem(context, tag);
    }

    /**
     *  发通知
     */
    private void sendNotification(Context context) {
        // Starts the home screen with the Notification extra first. Then, if a NotificationCache
        // instance exists and a kid can be found, it also asks the cache to open the notification
        // page for that kid. kid comes from memberCount of the class's kindergarten, or of the
        // bound kindergarten when no class is set. With neither bound, only the home screen opens.
        openNotificationActivity(context);

        NotificationCache notificationCache = NotificationCache.getInstance();
        if (notificationCache != null) {
            String kid = null;
            if (this.kindergartenClass != null) {
                kid = String.valueOf(this.kindergartenClass.kindergarten.memberCount);
            } else if (this.kindergarten != null) {
                kid = String.valueOf(this.kindergarten.memberCount);
            }

            if (kid != null) {
                notificationCache.openNotificationPage(context, String.valueOf(kid), null, true);
            }
        }
    }

    /**
     *  不同版本调用通知首页
     */
    private void openNotificationActivity(Context context) {
        // VersionRouter.routeToHome fills in the target of the intent, and FLAG_ACTIVITY_NEW_TASK
        // allows starting it from a non-Activity context. Any exception, such as no activity
        // matching, is printed and swallowed, so sendNotification still goes on to the cache step.
        try {
            Intent intent = new Intent();
            VersionRouter.routeToHome(context, intent);
            intent.putExtra("Class", "Notification");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     *  发通知
     */
    private void sendNotice(Context context) {
        // The KEY_SHOW_SEND_NOTICE flag is cleared and the badge hidden before anything else, so
        // the badge disappears even when no page ends up opening.
        EventTracker.onEvent(context,com.ralvodor.teacher.R.string.event_navigatio_notice);
        PrefsHelper.putBooleanSync("KEY_SHOW_SEND_NOTICE", false);
        unreadView.setVisibility(View.GONE);
        ArrayList<CheckinClassBean> beans = new ArrayList<>();

        List<Kindergarten.KindergartenClass> userClasses = null;
        String kid = "";

        NoticeParamBean noticePara = null;
        // With a class bound, that class becomes the single default selection. The selectable list
        // is the kindergarten's full classes list for a class manager (is_manager "1") and only
        // memberClasses otherwise. With only a kindergarten bound, all its classes are selectable
        // and no default is passed.
        if (this.kindergartenClass != null) {
            kid = String.valueOf(this.kindergartenClass.kindergarten.memberCount);
            CheckinClassBean currentClass = this.kindergartenClass.checkinClass;
            Kindergarten currentKindergarten = this.kindergartenClass.kindergarten;
            if (currentClass != null && currentKindergarten != null) {
                noticePara = new NoticeParamBean();
                noticePara.mNotices = new ArrayList<>();
                NoticeParamBean.Notice notice = new NoticeParamBean.Notice();
                notice.classId = currentClass.classid;
                notice.className = currentClass.classname;
                noticePara.mNotices.add(notice);
                if (TextUtils.equals("1", currentClass.is_manager)) {
                    userClasses = currentKindergarten.classes;
                } else {
                    userClasses = currentKindergarten.memberClasses;
                }
            }

        } else if (this.kindergarten != null) {
            kid = String.valueOf(this.kindergarten.memberCount);
            userClasses = this.kindergarten.classes;
        }

        // Nothing opens when the selectable list is null or empty. Only classes with a non-null
        // checkinClass go into beans, so beans can be shorter than userClasses.
        if (userClasses != null && userClasses.size() != 0) {

            for (int i = 0; i < userClasses.size(); i++) {
                if (userClasses.get(i).checkinClass != null)
                    beans.add(userClasses.get(i).checkinClass);
            }

            // When a default class exists, its one-element notice list is turned into JSON by Gson
            // and appended as the defaultClasses query parameter. Uri.Builder percent-encodes the
            // value, so the JSON braces and quotes do not break the URL.
            String url = ConfigUtil.getMetaString(context, "send_notice_url");
            if (noticePara != null) {
                String defaultClasses = GsonUtil.toJson(noticePara.mNotices);
                Uri oldUri = Uri.parse(url);
                url = oldUri.buildUpon().appendQueryParameter("defaultClasses", defaultClasses).toString();
            }
            context.startActivity(new Intent(context, WebviewAct.class)
                    .putExtra("encoded", false)
                    .putExtra("weburl", url)
                    .putExtra("kid", kid)
                    .putExtra("CheckinClassBeans", beans));
        }
    }

    /**
     *  打开看宝宝
     */
    private void openWatchBabyUrl() {
        // Opens the url of the first manager entry whose type equals the watch-baby string
        // resource, passing it through ProtocolRouter. Any exception during the lookup, such as a
        // missing detail or a null type, is logged and leaves url empty. ProtocolRouter is still
        // called with the empty string.
        EventTracker.onEvent(context,com.ralvodor.teacher.R.string.event_kbb_cli);
        String url = "";
        String watchBabyKey = context.getString(com.ralvodor.teacher.R.string.home_manage_type_watchbaby);
        try {
            // Starts as an empty list, so the loop does nothing when neither a kindergarten nor a
            // class is bound.
            List<KindergartenParseBean.Manager> managers = Collections.emptyList();
            if (this.kindergarten != null)
                managers = this.kindergarten.detail.managers;
            else if(this.kindergartenClass != null)
                managers = this.kindergartenClass.kindergarten.detail.managers;

            for (KindergartenParseBean.Manager manager : managers) {
                if (manager.type.equals(watchBabyKey)) {
                    url = manager.url;
                    // The first matching entry wins; later entries with the same type are ignored.
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.logInfo("获取看宝宝地址失败", e);
        }
        ProtocolRouter.createIntent(this.context, url);
    }

    /**
     * 打开各种功能
     *
     * @param position 功能的序号
     */
    private void openFunction(int position) {

        // Shared values are set up first. With a kindergarten bound, kid and the display name come
        // from it and isKindergartenClass is true. Otherwise they come from the class, and the
        // class's checkin class also supplies classid. clientid defaults to "1"; openid and the
        // access token default to empty.
        String url = null;
        String kindergartenName = "";
        String kid = "";
        String classid = null;
        boolean isKindergartenClass = false;

        Intent intent = new Intent();
        String clientid = PrefsHelper.getString("clientid", "1");
        String openid = PrefsHelper.getString("openid", "");
        String accesstoken = PrefsHelper.getString("accesstoken", "");

        if (kindergarten != null) {
            isKindergartenClass = true;
            kid = String.valueOf(kindergarten.memberCount);
            kindergartenName = kindergarten.name;
        } else if (kindergartenClass != null) {
            kid = String.valueOf(kindergartenClass.kindergarten.memberCount);
            kindergartenName = kindergartenClass.className;
            isKindergartenClass = false;
            if(this.kindergartenClass.checkinClass != null){
                classid = kindergartenClass.checkinClass.classid;
            }
        }

        // Cases 0 to 5 read fields of kindergarten directly, so those shortcuts need a non-null
        // kindergarten bound. Cases 6 and 8 use only the shared values. Cases 7 and 9 check what
        // is bound before acting.
        switch (position) {
            case 0:
                //群发
                intent.setClass(context, PublishMultiClassSelect.class);
                // Collects the checkin class of every class that has one, for multi-class
                // publishing. The initial capacity is the class count, which is an upper bound on
                // the list's size.
                List<Kindergarten.KindergartenClass> kindergartenClasses = kindergarten.classes;
                List<CheckinClassBean> classBeanList = new ArrayList<CheckinClassBean>(kindergartenClasses.size());
                for (int i = 0, size = kindergartenClasses.size(); i < size; i++) {
                    if (kindergartenClasses.get(i).checkinClass != null)
                        classBeanList.add(kindergartenClasses.get(i).checkinClass);
                }
                intent.putExtra("CheckinClassBeans", (ArrayList) classBeanList);
                // The kid is stored in publish_group_kid as well as passed as an extra.
                // startPublish resets this preference to empty when publishing to a single class.
                PrefsHelper.putStringSync("publish_group_kid", kid);
                intent.putExtra("CheckinKid", kid);
                ActivityLauncher.startActivity(context, intent);
                try {
                    // Builds the analytics payload only. A JSONException is printed and does not
                    // affect the activity already started above.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("kid", kid);
                    UmengUtils.onEvent(context, context.getString(com.ralvodor.teacher.R.string.event_group_send_click), jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // 家校通（校讯监管）
                openInformationMonitoring(openid);
                break;
            case 7: {
                    // The kindergarten's remark is used as a URL. showName is joined with "&" when
                    // the URL already contains "?" and with "?" otherwise. For example, remark
                    // "h/p?a=1" with title T becomes "h/p?a=1&showName=T". The title is appended
                    // without encoding. The brand event is tracked even when no remark opens.
                    if (kindergarten != null && !TextUtils.isEmpty(kindergarten.remark)) {
                        String remarkUrl = kindergarten.remark;
                        if(remarkUrl.contains("?")){
                            remarkUrl += "&showName=" + item.title;
                        }else {
                            remarkUrl += "?showName=" + item.title;
                        }
                        ProtocolRouter.createIntent(this.context, remarkUrl);
                    }
                    EventTracker.onEvent(context,com.ralvodor.teacher.R.string.event_brand_msentrance);
                }
                break;
            case 4:
                openRecruitPage();
                break;
            case 5: {
                // 招生表
                url = ConfigUtil.getMetaString(context, "REQUEST_ECARD_STUDENT") + "?kid=" + kid + "&openid=" + openid + "&accesstoken=" + accesstoken;
                HashMap<String, String> map = new HashMap<>();
                map.put("openid", openid);
                map.put("accesstoken", accesstoken);
                map.put("kid", kid);
                PublicUtils.openWebView(context, url, false, true, map, kindergarten.name + "招生");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("kid", String.valueOf(kindergarten.memberCount));
                    UmengUtils.onEvent(context, context.getString(com.ralvodor.teacher.R.string.event_recruit), jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 6: {
                // 园所排名
                PrefsHelper.putStringSync("KEY_STATISTICS_TIMEMILLS" + kid, String.valueOf(System.currentTimeMillis()));
                unreadView.setVisibility(View.GONE);
                EventTracker.onEvent(context,com.ralvodor.teacher.R.string.event_rank_activity);
                // The format string has five %s, one from the config value plus four appended
                // ones, for the five arguments; the %s in the config value receives kid.
                url = String.format(ConfigUtil.getMetaString(context, "kinder_rank") + "&openid=%s&accesstoken=%s&clientid=%s&kindergartenid=%s", kid, openid, accesstoken, clientid, kid);
                ProtocolRouter.createIntent(this.context, url);
                break;
            }
            case 8:
                // The fees status defaults to 0. It selects the base URL and is also sent back as
                // the status parameter. For example, status 1, kid 5 and openid o give the opened
                // URL followed by "?kid=5&teacherId=o&clientid=1&status=1". clientid is the
                // literal "1" here, not the stored value.
                int feesStatus = PrefsHelper.getInt("MANAGER_ITEM_FEES_STATUS", 0);
                StringBuilder sb;
                if (feesStatus == 1) {
                    sb = new StringBuilder(ConfigUtil.getMetaString(context.getApplicationContext(), feesOpenedUrlKey));
                } else {
                    sb = new StringBuilder(ConfigUtil.getMetaString(context.getApplicationContext(), feesNotOpenedUrlKey));
                }
                sb.append("?kid=").append(kid).append("&teacherId=").append(openid)
                        .append("&clientid=").append("1").append("&status=").append(String.valueOf(feesStatus));
                ProtocolRouter.createIntent(this.context, sb.toString());
                EventTracker.onEvent(context,com.ralvodor.teacher.R.string.event_navigation_pay);
                break;
            case 2: {
                // 查看园所、班级成员
                intent.setClass(context, AddFromTeacherListAty.class);
                intent.putExtra("checkinid", String.valueOf(kindergarten.detail.checkinid));
                intent.putExtra("is_manager", String.valueOf(kindergarten.detail.is_manager));
                intent.putExtra("kindergartenid", kid);
                intent.putExtra("classid", classid);
                intent.putExtra("kindergartennametemp", kindergartenName).putExtra(AppConstants.EXTRA_IS_KINDERGARTEN, isKindergartenClass ? 1 : 0);
                // The screen starts with request code 888, through the fragment when one was given
                // and otherwise through the context cast to Activity.
                if (fragment == null) {
                    ActivityLauncher.startActivityForResult((Activity) context, intent, 888);
                } else {
                    ActivityLauncher.startActivityForResult(fragment, intent, 888);
                }
            }
            break;
            case 1:
                // 考勤统计
                url = ConfigUtil.getMetaString(context, "CARD_HOST") + "/app/chart/getAttendance.htm";
                // roleid is "4" when the kindergarten's is_manager is 1 and empty otherwise.
                // classid is fixed at 0, and the map also sends "0", so the chart covers the whole
                // kindergarten rather than a single class.
                url = url + "?clientid=" + clientid + "&openid=" + openid + "&accesstoken=" + accesstoken + "&kid=" + kindergarten.memberCount + "&classid=" + 0 + "&roleid=" + (kindergarten.detail.is_manager == 1 ? "4" : "");
                HashMap<String, String> map = new HashMap<>();
                map.put("clientid", clientid);
                map.put("openid", openid);
                map.put("accesstoken", accesstoken);
                map.put("kid", kid);
                map.put("classid", "0");
                PublicUtils.openWebView(context, url, false, false, map, "考勤统计");
                break;

            case 9:
                // A class with a checkin class opens that class's habit list by checkinid.
                // Otherwise, a bound kindergarten opens the habit center by kid. With neither
                // bound, nothing opens and no event is sent.
                if (kindergartenClass != null && kindergartenClass.checkinClass != null) {
                    Intent intent1 = new Intent(context, HabitListAty.class);
                    intent1.putExtra("checkinid", kindergartenClass.checkinClass.checkinid);
                    ActivityLauncher.startActivity(context, intent1);
                    UmengUtils.onEvent(context, context.getString(com.ralvodor.teacher.R.string.event_kinder_habit_teacher));
                } else if (kindergarten != null) {
                    Intent intent1 = new Intent(context, GoodHabitCenterActivity.class);
                    intent1.putExtra("kindergartenid", kid);
                    ActivityLauncher.startActivity(context, intent1);
                    UmengUtils.trackEventSafely(context, context.getString(com.ralvodor.teacher.R.string.event_kinder_habit_admin));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets keywordNum on the kindergarten's detail before opening anything. When audit is 1, the
     * statement screen opens until the boolean stored under the key built from kid and openid is
     * true; after that, the monitoring screen opens and a count event is sent. This method only
     * reads that key. Any other audit value opens the class result list with style -2.
     */
    private void openInformationMonitoring(String openid) {
        Intent intent = new Intent();
        String key = "TO_INFORMATION_STATEMENT"
                + this.kindergarten.memberCount + openid;
        kindergarten.detail.keywordNum = 0;

        if (kindergarten.detail.audit == 1) {
            // 审核标志
            if (!PrefsHelper.getBoolean(key, false)) {
                // 没打开过 申明
                intent.setClass(context, InformationMonitoringStatementAty.class);

            } else {
                intent.setClass(context, InformationMonitoringAty.class);
                UmengUtils.onEvent(context,
                        context.getString(com.ralvodor.teacher.R.string.event_information_monitoring_pv_uv_count));
            }

            intent.putExtra("kid", String.valueOf(kindergarten.memberCount));
            intent.putExtra("INFORMATION_MONITORING_AUDITOPEN", kindergarten.detail.audit);
        } else {
            // 查询班级消息
            intent.setClass(context, ClassResultListActivity.class);
            intent.putExtra("style", -2);

            List<Kindergarten.KindergartenClass> kindergartenClasses = kindergarten.classes;
            CheckinClassBean classBean = null;
            if (kindergartenClasses != null && !kindergartenClasses.isEmpty()
                    && kindergartenClasses.get(0).checkinClass != null) {
                classBean = kindergartenClasses.get(0).checkinClass;
                // Writes the kindergarten's checkinid into the first class's checkin bean. The
                // bean is the same object held in kindergarten.classes, so the list sees the
                // change too. With no usable first class, detail supplies its own bean instead.
                classBean.checkinid = String.valueOf(kindergarten.detail.checkinid);
            } else {
                classBean = kindergarten.detail.getCheckinClassBean();
            }
            intent.putExtra("classInfo", classBean);
        }
        if (fragment == null) {
            ActivityLauncher.startActivityForResult((Activity) context, intent, 888);
        } else {
            ActivityLauncher.startActivityForResult(fragment, intent, 888);
        }
    }

    /**
     *  校宣类型打开招生
     */
    private void openRecruitPage() {
        // Takes the value of the last manager entry whose type matches the recruit key, or 0 if
        // none matches. A value of 1 opens the class website, carrying the recruit page URL, its
        // parameters and its title. Any other value opens the kinder_website page in a web view.
        EventTracker.onEvent(context,com.ralvodor.teacher.R.string.event_navigation_top_propaganda);
        String recruitTypeKey = context.getString(com.ralvodor.teacher.R.string.home_manage_type_recruit);
        int recruitType = 0;

        for (KindergartenParseBean.Manager manager : kindergarten.detail.managers) {
            // Unlike the watch-baby lookup, this loop does not break, so a later matching entry
            // overrides an earlier one.
            recruitType = manager.type.equals(recruitTypeKey) ? manager.value : recruitType;
        }
        String kidcard = String.valueOf(kindergarten.memberCount);

        if (recruitType == 1) {
            Intent intent = new Intent(context, ClassWebsiteActivity.class);
            intent.putExtra("kidcard", kidcard);
            intent.putExtra("classNameCard", kindergarten.name);
            intent.putExtra("recruit", recruitType);
            intent.putExtra("unique_id", kindergarten.detail.unique_id);
            String openid = PrefsHelper.getString("openid", "");
            String accesstoken = PrefsHelper.getString("accesstoken", "");
            String recruit_url = ConfigUtil.getMetaString(context, "REQUEST_ECARD_STUDENT") + "?kid=" + kidcard + "&openid=" + openid + "&accesstoken=" + accesstoken;
            HashMap<String, String> param = new HashMap<>();
            param.put("openid", openid);
            param.put("accesstoken", accesstoken);
            param.put("kid", kidcard);
            intent.putExtra("recruit_url", recruit_url);
            intent.putExtra("recruit_map", param);
            intent.putExtra("recruit_title", kindergarten.name + "招生");
            ActivityLauncher.startActivity(context, intent);
        } else {
            String url = ConfigUtil.getMetaString(context, "kinder_website");
            String accesstoken = PrefsHelper.getString("accesstoken", "");
            String openid = PrefsHelper.getString("openid", "");
            // For example, base "b", token t, openid o and kid 5 give
            // "b?accesstoken=t&openid=o&kid=5". The same three values are also passed in the
            // parameter map.
            url = String.format("%s?accesstoken=%s&openid=%s&kid=%s", url, accesstoken, openid, kidcard);
            HashMap<String, String> param = new HashMap<>();
            param.put("openid", openid);
            param.put("accesstoken", accesstoken);
            param.put("kid", kidcard);

            PublicUtils.openWebView(context, url, false, true, param);
        }
    }

    /**
     * 打开班级成员
     */
    private void openClassMembers(Context context) {
        // Opens the member list for the bound checkin class and reports the class's kindergartenid
        // in the event payload. Does nothing without a checkin class.
        if (checkinClass != null) {
            Intent intent = new Intent(context, AddFromClassListAty.class);
            intent.putExtra("classCheckin", checkinClass);
            intent.putExtra("checkinid", checkinClass.checkinid);
            ActivityLauncher.startActivity(context, intent);
            try {
                JSONObject jsonObject = new JSONObject();
                if (checkinClass != null)
                    jsonObject.put("kid", checkinClass.kindergartenid);
                UmengUtils.onEvent(context, context.getString(com.ralvodor.teacher.R.string.event_class_member), jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开宝宝列表
     */
    private void openBabyList(Context context) {
        // 宝宝列表
        if (checkinClass != null) {
            // Passes class-level ids and the class name. EXTRA_IS_KINDERGARTEN is 0 because the
            // list is scoped to one class.
            Intent intent = new Intent(context, BabyListActivity.class);
            intent.putExtra("classCheckin", checkinClass);
            intent.putExtra("kid", checkinClass.kindergartenid);
            intent.putExtra("classid", checkinClass.classid);
            intent.putExtra("checkinid", checkinClass.checkinid);
            intent.putExtra("kindergartennametemp", checkinClass.classname).putExtra(AppConstants.EXTRA_IS_KINDERGARTEN, 0);
            ActivityLauncher.startActivity(context, intent);
            EventTracker.onEvent(this.context,com.ralvodor.teacher.R.string.event_navigation_top_baby);
        }
    }

    /**
     * 打开班级考勤
     */
    private void openClassAttendance(Context context) {
        // 打开班级考勤
        if (checkinClass != null) {
            // roleid is taken from the class, except that a class manager gets "4", the same
            // manager role that openFunction(1) sends. The kid and classid come from the checkin
            // class rather than from the shared values in openFunction.
            String url;
            String clientid = PrefsHelper.getString("clientid", "1");
            String openid = PrefsHelper.getString("openid", "");
            String accesstoken = PrefsHelper.getString("accesstoken", "");
            String HTML_UTL = ConfigUtil.getMetaString(context, "HTML_HOST");
            url = ConfigUtil.getMetaString(context, "CARD_HOST") + "/app/chart/getAttendance.htm";
            String roleid = checkinClass.roleid;
            if ("1".equals(checkinClass.is_manager)) {// 班级管理员按管理员身份处理
                roleid = "4";
            }
            // For example, clientid 1, kindergartenid 5, classid 9 and role r give
            // "…/getAttendance.htm?clientid=1&openid=…&accesstoken=…&kid=5&classid=9&roleid=r".
            url = url + "?clientid=" + clientid + "&openid=" + openid + "&accesstoken=" + accesstoken + "&kid=" + checkinClass.kindergartenid + "&classid=" + checkinClass.classid + "&roleid=" + roleid;
            HashMap<String, String> map = new HashMap<>();
            map.put("clientid", clientid);
            map.put("openid", openid);
            map.put("accesstoken", accesstoken);
            map.put("kid", "" + checkinClass.kindergartenid);
            map.put("classid", checkinClass.classid);
            PublicUtils.openWebView(context, url, false, false, map);
            UmengUtils.onEvent(context, context.getString(com.ralvodor.teacher.R.string.event_class_attence));
        }
    }
    /**
     * The KEY_SHOW_SEND_KUAIXIN flag is cleared before the checks, so it is cleared even when the
     * method returns early. The badge is hidden only after the checks pass.
     */
    private void sendKuaixin() {
        PrefsHelper.putBooleanSync("KEY_SHOW_SEND_KUAIXIN", false); // 快信
        Context context = this.context;
        if (isGraduateBlocked(context) || checkinClass == null) {
            return;
        }
        unreadView.setVisibility(View.GONE);
        EventTracker.onEvent(context,com.ralvodor.teacher.R.string.event_navigation_top_dynamic);
        SelectedImages.clearSelected();
        // Needs a non-null checkinClass. isGraduateBlocked returns false when checkinClass is
        // null, so that case is stopped by its own check above.
        KuaixinPublishBean bean = KuaixinPublishBean.build(checkinClass.kindergartenid, checkinClass.checkinid, checkinClass.classid, checkinClass.kindergartenname, checkinClass.classname);
        // Opens the media picker in image mode (select_mode 0) with a 50-image limit. It carries
        // the prebuilt publish bean for the edit screen, after the earlier selection has been
        // cleared.
        context.startActivity(new Intent(context, MediaSelectActivity.class)
                .putExtra("select_mode", 0)
                .putExtra("select_image_max", 50)
                .putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN, bean));


    }
    /**
     * Requests storage permissions on every call, before checking anything. It blocks, showing a
     * toast, only when the class has a non-empty checkinid and reports itself graduated. A null
     * class or an empty checkinid returns false.
     */
    private boolean isGraduateBlocked(Context context) {
        requestStoragePermissions(context);

        if (checkinClass != null && !TextUtils.isEmpty(checkinClass.checkinid)) {
            // 监测班级是否已毕业
            if (checkinClass.isGraduated()) {
                ToastUtils.showToastRes(context, com.ralvodor.teacher.R.string.classchat_tips_graduate);
                return true;
            }
        }
        return false;
    }
    /**
     * type 0 -- 图片发布
     * type 1 -- 视频发布
     * type 3 -- 文字发布
     */
    private void publishMedia(Context context,final int type) {
        // Video uses the "video" draft slot; every other type, including text (3), uses the
        // "image" slot. When the saved draft has data, a dialog offers to discard it or use it,
        // and this method returns; the choice continues in the listeners. Otherwise publishing
        // starts with no draft.
        final Intent intent = new Intent();
        String draftType = type == 1?"video":"image";
        final String draftJson = DraftUtil.loadDraft(draftType);
        final PublishInClassDraftBean draftBean = GsonUtil.fromJson(draftJson, PublishInClassDraftBean.class);
        final String finalDraftType = draftType;
        if (draftBean != null && draftBean.hasDraftData()) {
            // The first listener discards the draft by saving an empty string, then starts fresh.
            // The second listener attaches the draft JSON to the shared intent before starting.
            DraftUtil.showDraftUseDialog(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DraftUtil.saveDraft(finalDraftType, "");
                    startPublish(type, intent, false);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.putExtra("draftJson", draftJson);
                    // A video draft whose file no longer exists still carries its JSON, but goes
                    // through the picker (isFromNotice false). Any other draft goes straight to
                    // the publish screen. Text (type 3) ignores the flag either way.
                    if (type == 1 && !draftBean.existVideoFile()) {
                        startPublish(type, intent, false);
                    } else {
                        startPublish(type, intent,true);
                    }
                }
            });
            return;
        }
        startPublish(type, intent, false);
    }

    /**
     * 开始Publish流程
     */
    private void startPublish(int type, Intent intent, boolean isFromNotice) {

        // The graduation check runs again here, so it, and the permission request inside it, also
        // happen after the draft dialog. A null checkinClass passes this check and is sent as a
        // null checkin extra.
        Context context = this.context;
        if (isGraduateBlocked(context)) {
            return;
        }
        intent.putExtra("PUBLISH_TYPE", "TYPE_DONGTAI");
        intent.putExtra("checkin", checkinClass);
        // Resets the group kid that openFunction(0) stores, so any value left from a group send is
        // cleared before this publish.
        PrefsHelper.putStringSync("publish_group_kid", "");
        SelectedImages.clearSelected();
        // The EventTracker flags are reset on every start: wordMode is 1 only for text (3), and
        // meituMode is 1 only for type 2.
        if (type == 3) {
            EventTracker.getInstance().wordMode = 1;
        } else {
            EventTracker.getInstance().wordMode = 0;
        }
        if (type == 2) {
            EventTracker.getInstance().meituMode = 1;
        } else {
            EventTracker.getInstance().meituMode = 0;
        }
        switch (type) {
            case 3:
                //文字发布
                UmengUtils.onEvent(context, "CLK_PUBLISH_TXT");
                intent.setClass(context, PublishInClassActivity.class);
                if (fragment == null) {
                    ActivityLauncher.startActivityForResult((Activity) context, intent, 888);
                } else {
                    ActivityLauncher.startActivityForResult(fragment, intent, 888);
                }
                break;
            case 0:
                //多图
                intent.setClass(context, !isFromNotice ? MediaSelectActivity.class : PublishInClassActivity.class);
                intent.putExtra("INTENT_SELECT_PUBLISH", "INTENT_SELECT_PUBLISH");
                intent.putExtra("select_mode", 0);
                intent.putExtra("select_image_max", 50);
                ActivityLauncher.startActivity(context, intent);
                break;
            case 1:
                //视频
                UmengUtils.onEvent(context, "CLK_PUBLISH_VIDEO");
                intent.setClass(context, !isFromNotice ? MediaSelectActivity.class : PublishInClassActivity.class);
                intent.putExtra("INTENT_SELECT_PUBLISH", "INTENT_SELECT_PUBLISH");
                intent.putExtra("INTENT_SELECT_VIDEO_ONLY","INTENT_SELECT_VIDEO_ONLY");
                intent.putExtra("select_mode", 1);
                intent.putExtra("select_video_max", 1);
                ActivityLauncher.startActivity(context, intent);
                break;
            default:
                break;
        }
    }

    /**
     * Acts only on API 23 and above. The request callbacks are empty, and both storage permissions
     * are read right after the request call returns. A toast appears if either permission is
     * missing at that moment; the result does not change what the caller does next.
     */
    public void requestStoragePermissions(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PermissionManager.getInstance().requestPermissions((Activity)context,new PermissionCallback() {
                @Override
                public void onDenied(String permission) {
                }
                @Override
                public void onGranted() {
                }
            });
            boolean writeStorage = PermissionManager.getInstance().hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
            boolean readStorage = PermissionManager.getInstance().hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE");
            if(!writeStorage || !readStorage){
                // 如果没有 读写 SD 卡
                ToastUtils.showToastRes(context, com.ralvodor.teacher.R.string.need_read_write_sdk_premissions);
            }
        }
    }
}
