/*
 * Holds the app's shared names as static fields: intent extra and preference keys, statistics
 * event names, broadcast actions, directory and server paths, numeric codes and a few flags. Most
 * are constant variables, resolved at compile time, so using them does not initialize the class.
 * The non-final fields, BEAN_CLASSES, the outbox keys and the apk paths are read at runtime, so
 * using them does initialize it. Initialization calls PrefsHelper.getString and
 * FileUtils.getAppDir once, and the fields built from them keep what those calls returned at that
 * moment. Many differently named fields carry the same text and so address one and the same entry.
 */
package com.ralvodor.constants;

import app.prefs.PrefsHelper;
import com.ralvodor.bean.ChatHomeSelectBean;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.bean.MpQrBtnBean;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.util.FileUtils;

/**
 * APP常量类
 */
public class AppConstants {

    public static final String BACK_STRING_KEY = "backString";// 当前页面返回页面的key
    public static final String PLATE_ID_KEY = "plate_id";// 公社二级信息的板块key
    public static final String POST_ID_KEY = "post_id";// 公社二级信息的帖子key
    public static final String POST_OLD_ID_KEY = "post_old_id";// 公社二级信息的老的帖子key
    public static final String COMMUNITY_TOPIC = "COMMUNITY_TOPIC";// 公社二级信息的话题内容
    public static final String COMMUNITY_REPLY = "COMMUNITY_REPLY";// 公社二级信息的评论内容
    public static final String COMMUNITY_IS_NEW = "COMMUNITY_IS_NEW";// 公社二级信息是否是新公社
    public static final String REPLY_ID_EXTRA_KEY = "replyid";// 公社二级信息的评论id

    public static final String COMMUNITY_SHARE_NEWCOMMUNITY = "COMMUNITY_SHARE_NEWCOMMUNITY";// 公社分享保存的新公社对象
    public static final String COMMUNITY_SHARE_OLD_NEWCOMMUNITY = "COMMUNITY_SHARE_OLD_NEWCOMMUNITY";// 公社分享保存的老公社对象
    public static final String COMMUNITY_SHARE_URL = "COMMUNITY_SHARE_URL";// 公社分享要保存的图片url
    public static final String COMMUNITY_NAME = "COMMUNITY";
    public static final String COMMUNITY_SHARE_ID = "COMMUNITY_SHARE_ID";// 公社话题或回复的id
    public static final String COMMUNITY_SHARE_CONTENT = "COMMUNITY_SHARE_CONTENT";// 公社回复的内容
    public static final String COMMUNITY_JSCOMMUNITYPARSEBEAN = "COMMUNITY_JSCOMMUNITYPARSEBEAN";// 公社js返回的数据bean
    public static final String COMMUNITY_JS_CLICK = "COMMUNITY_JS_CLICK";// 公社js界面存储一下倒数第二页的url参数


    public static final String COMMUNITY_ESSENCE_TOPIC = "COMMUNITY_ESSENCE_TOPIC";// 公社二级话题信息的页面轮播的各项值的取值数组
    public static final String COMMUNITY_INFO = "COMMUNITY_INFO";

    public static final String COMMUNITY_PLATE = "COMMUNITY_PLATE";// 公社二级信息的首页的板块总数据等

    public static final String EXPERT_ID_KEY = "expertid";// 微问医首页跳转到专家二级页面的专家ID key

    public static final String EXPERT_COVER_KEY = "expert_cover";
    public static final String EXPERT_NAME_KEY = "expert_name";

    /**
     * Ends in a slash, so a relative path such as a/b can be appended directly, with no doubled or
     * missing separator.
     */
    public static final String TEST_SERVER_URL = "http://m.test.appvendor.example/s/";

    public static final String BABYMGMT_BABY_ID = "babymgmt_baby_id";
    /**
     * Relative directory names with no leading or trailing slash, so a caller supplies the
     * separators when joining them to a root or a file name; VIDEO_CACHE_DIR further down follows
     * the same form.
     */
    public static final String IMAGE_CACHE_DIR = "appvendor/imageCache";
    public static final String MODE_IMG_DIR = "appvendor/ModeImg";
    public static final String ACTION_KEY = "action";
    public static final String CLIENT_ID_KEY = "clientid";
    public static final String USER_NAME_KEY = "userName";
    public static final String DEVICE_ID_KEY = "deviceid";
    public static final String ACCESS_TOKEN_KEY = "accesstoken";
    public static final String OPEN_ID_KEY = "openid";
    public static final String TITLE_KEY = "title";
    public static final String ZOOM_ENABLE_KEY = "zoomenable";
    public static final String CITY_KEY = "city";
    public static final String PROVINCE_KEY = "province";
    public static final String CNAME_KEY = "cname";
    public static final String EMAIL_KEY = "email";
    public static final String MOBILE_KEY = "mobile";
    public static final String PASSWORD_KEY = "password";
    public static final String VCODE_KEY = "vcode";
    public static final String PHOTO_KEY = "photo";
    public static final String CHECKIN_ID_KEY = "checkinid";
    public static final String NICK_KEY = "nick";

    public static final String NOTICE_ID_KEY = "noticeid";
    public static final String CLASS_ID_KEY = "classid";
    public static final String CLASS_NAME_KEY = "classname";

    public static final String MEMBER_ID_KEY = "memberid";

    /**
     * Not final, like the other plain static keys in this class. It is read at runtime, so the
     * first read initializes AppConstants, and a reassignment changes the key for every later
     * reader but not for any final field elsewhere that repeats the same literal.
     */
    public static String CHAT_TYPE_KEY = "chatType";

    public static String USER_ID_KEY = "userId";

    public static String GROUP_ID_KEY = "groupId";

    public static final String HUANXIN_LOGIN_SUCCESS = "HUANXIN_LOGIN_SUCCESS";

    public static String TARGET_ID_KEY = "targetid"; // 公用的id传值key

    public static String MAP_PARAMS_KEY = "mapParams"; // h5跳转原生，传递的参数，由map组成

    public static String URL_KEY = "url"; // 跳转h5的url key

    /**
     * Same text as TITLE_KEY, and KEY_TITLE, TITLE_NAME and FORWARD_TITLE below repeat it too, so
     * all five name a single entry. Putting two of them into one Intent or map keeps only the last
     * value written.
     */
    public static String TITLE_ALT_KEY = "title";

    public static String IMAGE_KEY = "image";

    /**
     * A constant variable, so checks against it are settled at compile time; DEFAULT_ENABLED_FLAG
     * further down is non-final and is read at each use.
     */
    public static final boolean ENABLE_FLAG = true;

    public static final String AD_IMG_URL_KEY = "AD_IMG_URL_KYE";

    public static final String AD_IMG_LAST_TIME = "AD_IMG_LAST_TIME";

    /**
     * 300 * 1000 is computed in int as 300000 and only then widened to long, which fits easily. A
     * product past Integer.MAX_VALUE written the same way would wrap before the widening.
     */
    public static final long CACHE_INTERVAL_MS = 300 * 1000; // 5 min

    public static final String LIVE_WIFI_SSID = "LIVE_WIFI_SSID";

    public static final String KEY_SHOW_SEND_KUAIXIN = "KEY_SHOW_SEND_KUAIXIN";

    public static final String KEY_SHOW_SEND_NOTICE = "KEY_SHOW_SEND_NOTICE";

    public static final String KEY_STATISTICS_TIMEMILLS = "KEY_STATISTICS_TIMEMILLS";

    /**
     * Built once during class initialization: the openid stored at that moment is appended
     * straight after the prefix with no separator, so openid u1 gives OUTBOX_COOUNTu1. A later
     * login under another openid keeps the same key unless this non-final field is reassigned.
     */
    public static String OUTBOX_COUNT_KEY = "OUTBOX_COOUNT" + PrefsHelper.getString("openid", "");

    /**
     * Same timing as OUTBOX_COUNT_KEY, but the prefix ends in an underscore, so openid u1 gives
     * OUTBOX_DETAIL_u1.
     */
    public static String OUTBOX_DETAIL_KEY = "OUTBOX_DETAIL_" + PrefsHelper.getString("openid", "");

    public static final String SERVER_API = "SERVER_API";

    public static final String SERVER_API2 = "SERVER_API2";

    public static final String SERVER_API3 = "SERVER_API3";

    public static final String UMENG_CHANNEL = "UMENG_CHANNEL";

    public static final String BUGLY_ID = "BUGLY_ID";

    public static final String KINDERGARTEN_PARSE_BEAN = "KindergartenParseBean";

    /**
     * Resolved once at class initialization from FileUtils.getAppDir(). This file sits in a parent
     * subfolder while APK_TEACHER_PATH sits directly in that directory under another file name, so
     * the two never name the same file.
     */
    public static final String APK_PARENT_PATH = FileUtils.getAppDir() + "/parent/appvendor.apk";//父端apk地址，用了检查版本

    public static final String APK_TEACHER_PATH = FileUtils.getAppDir() + "/appvendorteacher.apk";//教师端apk地址，用了检查版本

    public static final String LOGIN_PHONENUMBER = "LOGIN_PHONENUMBER"; // 参数名

    public static final String CHAT_HUANLIAO_USERNAME = "CHAT_HUANLIAO_USERNAME";// 聊聊聊用户名

    public static final String CHAT_HUANLIAO_PASSWORD = "CHAT_HUANLIAO_PASSWORD";// 聊聊聊密码

    /**
     * No trailing slash, unlike TEST_SERVER_URL, so a path appended here must start with its own
     * slash.
     */
    public static final String PIC_SERVER_URL = "http://ypic.appvendor.example";

    /**
     * Relative to a storage root and without a trailing slash, whereas CAMERA_PRTSRC_DIR ends in
     * one and takes a file name directly.
     */
    public static final String DCIM_CAMERA_DIR = "DCIM/Camera";

    public static final String CAMERA_PRTSRC_DIR = "Camera/Prtsrc/";

    /**
     * Ends in a slash so a file or folder name can follow it directly; IMAGE_CACHE_DIR,
     * MODE_IMG_DIR and VIDEO_CACHE_DIR spell the same folder name inline rather than building on
     * this field.
     */
    public static final String APP_DIR = "appvendor/";

    public static final String PIC_DIR = "appvendorpic";

    public static final String SHARE_PIC_DIR = "SharePic";

    public static final String VIDEO_CACHE_DIR = "appvendor/VideoCache";

    public static final String H5_PAY = "H5_PAY";

    public static final String PAGE_KEY = "page";

    public static final String USER_NICK_TEMP = "user_nick_temp";
    public static final String USER_PHOTO_TEMP = "user_photo_temp";

    // 数据统计key
    public static final String ST_PAGE_INDEX = "ST_PAGE_INDEX";
    public static final String ST_PAGE_HOME = "ST_PAGE_HOME";
    public static final String ST_PAGE_CALENDAR = "ST_PAGE_CALENDAR";
    public static final String ST_PAGE_MORE = "ST_PAGE_MORE";
    public static final String ST_PAGE_MESSAGE = "ST_PAGE_MESSAGE";
    public static final String ST_PAGE_MESSAGE_DETAIL = "ST_PAGE_MESSAGE_DETAIL";

    public static final String ST_PAGE_BIGPHOTO = "ST_PAGE_BIGPHOTO";
    public static final String ST_PAGE_SETTING = "ST_PAGE_SETTING";
    public static final String ST_PAGE_CONTACTLIST = "ST_PAGE_CONTACTLIST";
    public static final String CLK_CONTACT_CARD = "CLK_CONTACT_CARD";
    public static final String CLK_SENDMESSAGE = "CLK_SENDMESSAGE";
    public static final String CLK_SENDSCHEDULE = "CLK_SENDSCHEDULE";
    public static final String CLK_MESSAGE_REPLY = "CLK_MESSAGE_REPLY";
    public static final String CLK_SENDSMS = "CLK_SENDSMS";
    public static final String CLK_PHONECALL = "CLK_PHONECALL";
    public static final String CLK_CONTACESAVE = "CLK_CONTACESAVE";
    public static final String CLK_PICDOWNLOAD = "CLK_PICDOWNLOAD";
    public static final String CLK_SAVETOCALENDAR = "CLK_SAVETOCALENDAR";
    public static final String CLK_SCANCODEJOIN = "CLK_SCANCODEJOIN";
    public static final String CLK_QRCODEUPDATE = "CLK_QRCODEUPDATE";


    public static final String CLK_61_FUNC = "CLK_61_FUNC";
    public static final String CLK_61_FUNC_CLASSES = "CLK_61_FUNC_CLASSES";
    public static final String CLK_61_DIALOG = "CLK_61_DIALOG";

    public static final String ROLE_ID_KEY = "roleid";

    /**
     * A String, not an int like the CODE_ fields: compare it with equals against string values,
     * since it never equals the int 444 or an Integer.
     */
    public static final String VALUE_444 = "444";

    public static final String TIMELINE_ID_KEY = "timelineid";

    public static final String FORM_TYPE_KEY = "formType";

    public static final String SETUP_KINDERGARTEN_ALONE = "SETUP_KINDERGARTEN_ALONE";

    /**
     * Same text as REPLY_ID_EXTRA_KEY, so the two names read and write one extra.
     */
    public static final String REPLY_ID_KEY = "replyid";

    public static final String UNRENADMESS = "UNRENADMESS";

    public static final String MESSBOXCOUNT = "MESSBOXCOUNT";

    public static final String PUBLISH_TYPE = "PUBLISH_TYPE";

    public static final String TYPE_DONGTAI = "TYPE_DONGTAI";

    public static final String TYPE_HUATI = "TYPE_HUATI";

    public static final String TYPE_CAIPU = "TYPE_CAIPU";

    public static final String TYPE_KECHENG = "TYPE_KECHENG";

    public static final String TYPE_TONGZHI = "TYPE_TONGZHI";

    public static final String INTENT_SELECT_PUBLISH = "INTENT_SELECT_PUBLISH";

    public static final String INTENT_SELECT_VIDEO_ONLY = "INTENT_SELECT_VIDEO_ONLY";

    public static final String PIC_NAME = "PIC_NAME";

    public static final String QRCODE_KEY = "qrcode";

    public static final String VIDEOTIP_COUNT = "videotip_count";

    public static final String IS_MANAGER = "is_manager";
    public static final String KINDERGARTEN_ID = "kindergartenid";
    public static final String K_CHECKIN_ID = "k_checkinid";
    public static final String KID_KEY = "kid";
    public static final String KINDERGARTEN_NAME_TEMP = "kindergartennametemp";

    public static final String H5_AUTO_PLAY_MEDIA = "H5_AUTO_PLAY_MEDIA";

    public static final String CACHE_RECOMMEND_MEMBER = "cache_recommend_member";

    /**
     * Fixes scheme, host and a trailing slash. APP_SCHEME below fixes only the scheme and its
     * separator, so a prefix test against APP_SCHEME accepts any host.
     */
    public static final String BABYWEB_SCHEME = "babyweb://com.ralvodor/";

    public static final String APP_SCHEME = "appvendor://";

    public static final String FIRST_DISPLAY_FLOAT_VIEW = "firstDisplayFloatView";

    public static final String IM_USER_LIST_STRING = "im_user_list_string";

    public static final String MANAGE_OPTION_FIRST = "manageOptionFirst";

    public static final String MODE_LAST_TIME = "modeLastTime";

    public static final String BLUR_URI = "blur_uri";

    public static final String VIDEO_DEFINITION = "video_definition";

    public static final String CLK_TIME_ABLUM_UPLOAD = "CLK_TIME_ABLUM_UPLOAD";

    public static final String IS_SOCIAL = "is_social";

    public static final String QUICK_REPLY_CONTENT = "quickReplyContent";

    public static final String QUICK_REPLY_IMAGES = "quickReplyImages";

    public static final String DO_NOT_LOAD_THE_LAST = "DO_NOT_LOAD_THE_LAST";

    public static final String NEED_LOGIN_NEW_VERSION_FLAG = "neadLoginNewVersion-freecall-bugfix-again";

    /**
     * Differs in value from BACK_STRING_KEY at the top (KEY_BACKSTRING against backString), so the
     * two names address separate entries.
     */
    public static final String KEY_BACK_STRING = "KEY_BACKSTRING";

    public static final String CLK_CHANGE_CLASS = "CLK_CHANGE_CLASS";

    public static final String CLK_TRND_QUICK_REPLY = "CLK_TRND_QUICK_REPLY";

    public static final String CLK_SUBSCRIBE_MESSAGE = "CLK_SUBSCRIBE_MESSAGE";

    public static final String CLK_PUBLISH_MULTI_NEXT = "CLK_PUBLISH_MULTI_NEXT";

    public static final String CLK_PUBLISH_MULTI_VIDEO = "CLK_PUBLISH_MULTI_VIDEO";

    public static final String CLK_PUBLISH_MULTI_TXT = "CLK_PUBLISH_MULTI_TXT";

    public static final String CLK_PUBLISH_BTN = "CLK_PUBLISH_BTN";

    public static final String CLK_PUBLISH_VIDEO = "CLK_PUBLISH_VIDEO";

    public static final String CLK_PUBLISH_TXT = "CLK_PUBLISH_TXT";

    /**
     * Each CODE_ field holds exactly the number in its name, so comparing against one is the same
     * as comparing against that literal. What a code means is set by the code that sends or
     * receives it.
     */
    public static final int CODE_1014 = 1014;
    /**
     * 微信圈点击打点
     */
    public static final String CLK_61_WX_CIRCLE = "CLK_61_WX_CIRCLE";

    public static final String IS_DIALOG = "isDialog";

    public static final int CODE_100 = 100;

    public static final int CODE_1003 = 1003;

    public static final int CODE_1002 = 1002;


    public static final int CODE_3000 = 3000;

    public static final int CODE_10001 = 10001;
    public static final int CODE_10002 = 10002;
    public static final int CODE_10003 = 10003;
    public static final int CODE_10013 = 10013;

    public static final int CODE_888 = 888;
    public static final int CODE_999 = 999;
    public static final int CODE_1000 = 1000;
    public static final int CODE_500 = 500;
    public static final int CODE_300 = 300;


    public static final int CODE_5001 = 5001;
    public static final int CODE_5002 = 5002;
    public static final int CODE_3041 = 3041;
    public static final int CODE_0 = 0;

    public static final int CODE_1011 = 1011;

    public static final int CODE_1012 = 1012;

    public static final int CODE_1013 = 1013;

    public static final String TS_CHECKIN_ID = "ts_checkinid";

    public static final String TS_TIMELINE_ID = "ts_timelineid";

    public static final String SHOW_APP_GUIDE_FLAG_1 = "SHOW_APP_GUIDE_FLAG_1";

    public static final String LIVE_SETTING_FROM = "lIVE_SETTING_FROM";

    public static final String LIVE_KINDERGARTENID = "LIVE_KINDERGARTENID";

    public static final String LIVE_CLASSID = "LIVE_CLASSID";

    public static final String LIVE_SELECT_CLASS_BEAN = "LIVE_SELECT_CLASS_BEAN";

    public static final String MANAGER_ITEM_FEES_STATUS = "MANAGER_ITEM_FEES_STATUS";

    public static final String MANAGER_ITEM_RECRUIT_STATUS = "MANAGER_ITEM_RECRUIT_STATUS";

    public static final String POSTER_TEMPLATE_PARSE_BEAN = "posterTemplateParseBean";

    public static final String MEDIA_SELECT_IMAGE_EVENTBUS = "MEDIA_SELECT_IMAGE_EVENTBUS";

    public static final String H5_MANAGER_FORWARD_CONTENT = "H5_MANAGER_FORWARD_CONTENT";

    public static final String H5_IMG_VIEWER = "H5_IMG_VIEWER";

    /**
     * Action strings that share one prefix. Intent action matching is exact and case-sensitive, so
     * senders and receivers need these fields rather than retyped text, and the upper-case ending
     * of PUBLISH_DETAIL_END_UPDATE_ACTION is part of its value.
     */
    public static final String PUBLISH_DETAIL_VIEW_PROGRESS_UPDATE_ACTION = "android.ralvodor.publishdetail.viewprogressUpdate";
    public static final String PUBLISH_DETAIL_VIEW_UPDATE_ACTION = "android.ralvodor.publishdetail.viewUpdate";
    public static final String PUBLISH_DETAIL_PAUSE_ACTION = "android.ralvodor.publishdetail.pause";
    public static final String PUBLISH_DETAIL_CANCEL_ACTION = "android.ralvodor.publishdetail.cancel";
    public static final String PUBLISH_DETAIL_RESTART_ACTION = "android.ralvodor.publishdetail.restart";
    public static final String PUBLISH_DETAIL_END_UPDATE_ACTION = "android.ralvodor.publishdetail.ENDUPDATE";

    public static final String SELECT_MODE = "select_mode";
    public static final String SELECT_CANCEL = "select_cancel";
    public static final String SELECT_IMAGE_MAX = "select_image_max";
    public static final String SELECT_IMAGES = "selectImages";

    public static final String SELECT_IMAGES_PRIVEW_MODE = "SELECT_IMAGES_PRIVEW_MODE";

    /**
     * Starts with a slash, so it joins a directory path that has no trailing separator: a root /x
     * gives /x/h5_icon_font.
     */
    public static final String H5_ICON_FONT_PATH = "/h5_icon_font";

    public static final String H5_TTF_URL = "H5_TTF_URL";

    public static final String WEB_VIEW_PARM = "WebViewParm";

    /**
     * Non-final, so any code may switch it at runtime and every read sees the current value;
     * ENABLE_FLAG above is the fixed counterpart.
     */
    public static boolean DEFAULT_ENABLED_FLAG = true;

    public static final String EXPRESSION_FIRST = "ExpressionFirst";

    public static final String ADD_TO_BABYMEMORY_FIRST = "addto_babymemory_first";

    public static final String HUATI_PAGE_SELECT_FIRST = "huati_page_select_first";

    public static final String NOTI_CHATMESSAGE_CLEAR = "noti_chatmessage_clear";

    public static final String TYPE_KEY = "type";

    public static final String ID_KEY = "id";

    public static final String CLIENT_RESTART_CTIME = "client_restart_ctime";

    public static final String CLIENT_RESTART_CONTACT = "client_restart_contact";

    /**
     * 1024 * 1024 * 10 is computed in int as 10485760, well under Integer.MAX_VALUE, and then
     * widened to long; sizes compared with it are in bytes.
     */
    public static final long MAX_FILE_SIZE_BYTES = 1024 * 1024 * 10;//10M

    public static final String GLOBAL_NAME = "globalname"; //保存父端昵称，教师端姓名，游客姓名

    public static final String TEACHER_DB_NAME = "appvendor_teacher.db";

    public static final String CHECKIN = "checkin";

    public static final String TEMPLATE_LIST = "templateList";

    /**
     * Four bean types in declaration order. final fixes only which array the field points to, not
     * its slots, and reading this field initializes AppConstants.
     */
    public static final Class[] BEAN_CLASSES = {ChatHomeSelectBean.class, ClassAndCommunityMessageBean.class, MpQrBtnBean.class
    ,PublicMessageBean.class};

    public static final String TIMELINE = "timeline";

    public static final String SOCIAL = "social";

    public static final String TIME_ALBUM = "timeAlbum";

    /**
     * SHARE_CONTENT, KEY_CONTENT and FORWARD_CONTENT repeat this text as literals rather than
     * referring to this non-final field.
     */
    public static String CONTENT_KEY = "content";

    /**
     * FROM_TYPE and EXTRA_IS_KINDERGARTEN below repeat this literal, so all three are one extra. A
     * list mode and a whole-kindergarten flag put under both names end up as one value: the last
     * one written.
     */
    public static String TYPE_INT_KEY = "typeInt";

    public static final String USER_HOME_GUIDE_HAS_SHOW = "USER_HOME_GUIDE_HAS_SHOW";

    public static final String CLASS_HOME_GUIDE_HAS_SHOW = "CLASS_HOME_GUIDE_HAS_SHOW";

    public static final String CLASS_HOME_GOOD_HABIT_GUIDE_HAS_SHOW = "CLASS_HOME_GOOD_HABIT_GUIDE_HAS_SHOW";

    public static final String CAN_SHOW_CLASS_HOME_GUIDE = "CAN_SHOW_CLASS_HOME_GUIDE";

    public static final String GOOD_HABIT_GUIDE_HAS_SHOW = "GOOD_HABIT_GUIDE_HAS_SHOW";

    /**
     * CLASS_TYPE is a prefix of CLASS_HOME_TYPE, so use equals to tell the two apart; a startsWith
     * check for Class also matches ClassHome.
     */
    public static final String CLASS_TYPE = "Class";

    public static final String CLASS_HOME_TYPE = "ClassHome";

    public static final String CHATHOME_DAKA = "CHATHOME_DAKA";

    public static final String TEMPLATE_ID_KEY = "templateid";

    public static final String HABIT_TASK = "HABIT_TASK";

    public static final String HABIT_TASKID = "HABIT_TASKID";

    public static final String HABIT_TEMPLATEID = "HABIT_TEMPLATEID";

    public static final String HABIT_RECORDID = "HABIT_RECORDID";

    public static final String TOPIC_DETAIL_TAB_NEWEAT = "TOPIC_DETAIL_TAB_NEWEAT";

    public static final String OUT_BOX_PUBLISH_DELETE_CACHE = "OUT_BOX_PUBLISH_DELETE_CACHE";

    public static final String HAS_CLICK_AD = "HAS_CLICK_AD";

    public static final String FREE_CALL_HAS_CLICK = "FREE_CALL_HAS_CLICK";

    public static final String CERTIFIED_TEACHER = "CERTIFIED_TEACHER";

    public static final String FREE_CALL_ACTION = "FREE_CALL_ACTION";

    public static final String FREE_CALL_DETAIL = "FREE_CALL_DETAIL";

    public static final String FREE_CALL_NUMBER = "FREE_CALL_NUMBER";

    public static final String SHOW_UNREAD_CLASS_MESSAGE = "SHOW_UNREAD_CLASS_MESSAGE";

    public static final String CHAT_HOME_GUIDE_HAS_SHOW = "CHAT_HOME_GUIDE_HAS_SHOW";

    public static final String ATY_BABYMEMORY = "ATY_BABYMEMORY";

    public static final String MYBEIMIAO_LOGIN_TIME = "MYBEIMIAO_LOGIN_TIME";

    public static final String MYBEIMIAO_LOGIN_OPENID = "MYBEIMIAO_LOGIN_OPENID";

    public static final String PHONE_VERIFICATION_LAST_TIME_EXIT = "PHONE_VERIFICATION_LAST_TIME_EXIT";

    public static final String PHONE_VERIFICATION_REMAIN_TIME = "PHONE_VERIFICATION_REMAIN_TIME";

    public static final String APP_TEACHER_ANDROID = "appvendor-teacher-android";

    public static final String TEACHER_PAGE_URL = "http://wx.appvendor.example/beimiao/teacher.html";

    public static final String BEIMIAO_RED_POINT_HAS_CLICK = "BEIMIAO_RED_POINT_HAS_CLICK";

    public static final String TO_INFORMATION_STATEMENT = "TO_INFORMATION_STATEMENT";

    public static final String FROM_SETTING_ACTIVITY = "FROM_SETTING_ACTIVITY";

    public static final String KEY_SN = "KEY_SN";

    public static final String KEY_SNTOKEN = "KEY_SNTOKEN";

    public static final String CAMERA = "CAMERA";

    //KeyWords
    public static final String KEYWORDS_EVENT = "KEYWORDS_EVENT";

    //辅导辅助优化问卷评价
    public static final String AUDIT_OPEN_KEY = "auditOpen";
    public static final String AUDIT_MOBILE_KEY = "auditMobile";
    public static final String AUDIT_NAME_KEY = "auditName";
    public static final String STATISTIC_KEY = "statistic";

    //家长端信息监控是否开启
    public static final String INFORMATION_MONITORING_AUDITOPEN = "INFORMATION_MONITORING_AUDITOPEN";

    public static final String INFORMATIONMONITORING = "INFORMATIONMONITORING";

    public static final String LOCAL_H5_URL = "LOCAL_H5_URL";

    // Intent extras of the forward-to-chat and share screens. The share map travels under one key,
    // whichever screen writes or reads it: MAP_PARAMS_KEY's, which the contact pickers pass on.
    public static final String SHARE_PARAMS = "mapParams";
    /**
     * Both repeat the text of MAP_PARAMS_KEY as a literal, so they keep it even if that non-final
     * field is reassigned, and the names would then no longer agree.
     */
    public static final String EXTRA_SHARE_DATA = "mapParams";
    // Entries of the web page's share map (WebviewAct): the text and the image shared to a class.
    public static final String SHARE_TEXT = "contentString";
    /**
     * SHARE_IMAGE uses imgurl while KEY_IMAGE and FORWARD_IMAGE use image, so an image stored
     * under one of them is not found through the others.
     */
    public static final String SHARE_IMAGE = "imgurl";
    /**
     * Unlike KEY_TITLE and FORWARD_TITLE, this key's text is its own name, so it never collides
     * with a title entry.
     */
    public static final String SHARE_TITLE = "SHARE_TITLE";
    /**
     * SHARE_CONTENT (content) and SHARE_TEXT (contentString) are distinct entries, so both can be
     * present in one share map.
     */
    public static final String SHARE_CONTENT = "content";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    /**
     * KEY_LINK and FORWARD_URL share the text link and so name one entry.
     */
    public static final String KEY_LINK = "link";
    public static final String KEY_IMAGE = "image";
    // H5 content forwarded to a chat travels as the share map, under the entries the chat reads.
    public static final String FORWARD_DATA = "mapParams";
    public static final String FORWARD_CONTENT = "content";
    public static final String FORWARD_TITLE = "title";
    public static final String FORWARD_URL = "link";
    public static final String FORWARD_IMAGE = "image";
    // The teacher list's mode and title, as AddFromTeacherListAty reads them (TYPE_INT_KEY,
    // TITLE_ALT_KEY); the whole-kindergarten flag is the invite type it passes on (1: teachers).
    public static final String FROM_TYPE = "typeInt";
    public static final String TITLE_NAME = "title";
    public static final String EXTRA_IS_KINDERGARTEN = "typeInt";
    public static final String EXTRA_INSURANCE_ID = "EXTRA_INSURANCE_ID";
    // The member id the chat screen reads; a profile's chat text goes in the share map as the text
    // the chat sends.
    public static final String EXTRA_TO_USER_ID = "targetid";
    /**
     * Same text as SHARE_TEXT, so a profile's chat text and a web page's class share text occupy
     * the same entry of the share map.
     */
    public static final String KEY_CHAT_EXTRA = "contentString";
    // The extras the chat screen reads, as its callers put them.
    public static final String INTENT_TARGET_ID = "targetid";
    /**
     * Carries the text of USER_ID_KEY (userId), so the two names address one extra.
     */
    public static final String INTENT_TO_USERNAME = "userId";
    // Prefs keys of the unsent posts (outbox) and pending uploads; items are stored under
    // prefix + index.
    public static final String PUBLISH_COUNT_KEY = "PUBLISH_COUNT";
    /**
     * The index follows the prefix's underscore directly: item 3 is stored under PUBLISH_ITEM_3.
     */
    public static final String PUBLISH_ITEM_KEY_PREFIX = "PUBLISH_ITEM_";
    public static final String PENDING_UPLOAD_COUNT = "PENDING_UPLOAD_COUNT";
}
