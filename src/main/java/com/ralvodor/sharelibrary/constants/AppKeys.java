/*
 * Shared string keys for preferences, intent extras and request parameters, plus one activity
 * request code. Code elsewhere looks values up by these exact strings, so changing a value changes
 * what gets matched, while renaming a constant does not. Several keys hold lower-case strings such
 * as accesstoken and openid; the others use upper-case tokens.
 */
package com.ralvodor.sharelibrary.constants;

/**
 * AppKeys 即应用参数
 */

public class AppKeys {

    /**
     * 是否显示掉好友请求/加群申请小红点
     */
    public static final String SHARED_NOTIFICATION_DOT_KEY = "SHARED_NOTICATION_DOT";

    /**
     * 添加老师标识
     */
    public static final String SHARED_ADD_TEACHER_KEY = "SHARED_LIAOLIAO_ADD_TEACHER";

    /** 跳转摄像头 */
    public final static int REQUEST_CODE_666 = 666;

    /**
     * 故事ID
     */
    public final static String STORY_ID_KEY = "INTENT_STORY_ID";

    /**
     * 超级品牌日：是否显示了弹框
     */
    public final static String SUPER_BRAND_DIALOG_SHOWN_KEY = "SUPER_BRAND_DIALOG_IS_SHOW";

    /**
     * 自定义角色名称
     */
    public final static String CUSTOM_ROLE_NAME_KEY = "CUSTOM_ROLE_NAME";


    /**
     * 通用接口请求参数
     */
    public static final String ACCESS_TOKEN_KEY = "accesstoken";

    /** 接口openid */
    public static final String OPENID_KEY = "openid";

    /**
     * Lower-case, like the accesstoken and openid parameters beside it, and a separate string from
     * SELECTED_KID_KEY.
     */
    public static final String KID_KEY = "kid";

    /**
     * 用户相关Key
     */
    public final static String USER_INFO_KEY = "USER_INFO";

    /**
     * 登录后，关联手机号
     */
    public final static String MOBILE_KEY = "mobile";

    /**
     * 幼儿园Id
     */
    public final static String KINDERGARTEN_ID_KEY = "kindergartenid";

    /**
     * 当前选择的儿童Key
     */
    public final static String SELECTED_KID_KEY = "CURRENT_SELECTED_KID";

    /**
     * 幼儿园名称
     */
    public final static String KINDERGARTEN_NAME_KEY = "kindergartenname";

    /**
     * 幼儿园班级Id
     */
    public final static String CLASS_ID_KEY = "classid";

    /**
     * 幼儿园班级Id列表
     */
    public static final String CLASS_IDS_KEY = "classids";

    /**
     * 幼儿园班级名称
     */
    public final static String CLASS_NAME_KEY = "classname";

    /**
     * 签到Id
     */
    public final static String CHECKIN_ID_KEY = "checkinid";

    /**
     * 数据适配-用户头像
     */
    public final static String PHOTO_KEY = "photo";

    /**
     * 数据适配-用户姓名
     */
    public final static String USER_NAME_KEY = "userName";

    /**
     * 通讯录关于好友的字段
     */
    public static final String SELECTED_CONTACT_KEY = "SELECTED_CONTACT";

    /**
     * 管理权限
     */
    public final static String AUTH_CAN_MANAGE_KEY = "INTENT_AUTH_CAN_MANAGER";


    /**
     * Key for a flag whose value string spells the version without the underscore between VERSION
     * and 4.
     */
    public final static String USE_VERSION_4_0_KEY = "USE_VERSION4_0";

    /**
     * Used together with the next key, so a web callback and its parameter travel under separate
     * keys.
     */
    public static final String WEB_CALLBACK_KEY = "WEB_CALLBACK";
    public static final String WEB_CALLBACK_PARAM_KEY = "WEB_CALLBACK_PARAM";

    /**
     * Key for the info passed to a web dialog.
     */
    public static final String WEB_DIALOG_INFO_KEY = "WEB_DIALOG_INFO";

    /**
     * Key for an extra URL handed to the main screen.
     */
    public static final String MAIN_EXTRA_URL_KEY = "MAIN_EXTRAURL";

    /**
     * Key selecting a fragment tab type.
     */
    public static final String FRAGMENT_TAB_TYPE_KEY = "FRAGMENT_TAB_TYPE";

    /**
     * 验证类型Key
     */
    public final static String VERIFICATION_TYPE_KEY = "VERIFICATON_TYPE";
    /**
     * Wap-Web页面跳转Key
     */
    public final static String WEB_PARAMS_TRANSFER_KEY = "INTENT_WEB_PARAMS_TRANSFER";
    /**
     * Wap-Web页面分享Key
     */
    public final static String SHARE_URL_KEY = "INTENT_SHARE_URL";
}
