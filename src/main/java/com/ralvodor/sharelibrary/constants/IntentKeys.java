/*
 * Keys and codes for chat messaging: chat type ints 14 for single and 15 for group chat, message
 * type codes 300 and 302, and the local server ports 8080, 8081 and 8000. It also holds the hx_
 * prefixed extra keys carried with messages, such as openid, nickname, avatar and group data, and
 * short values for the type field: dp, mb, qr and ln. Senders and receivers must use the same
 * strings.
 */
package com.ralvodor.sharelibrary.constants;

/**
 * IntentKeys 即通讯参数
 */

public class IntentKeys {

    /**
     * Key for an extra; it is the only key here with the em_ prefix, so it cannot collide with the
     * hx_ message keys.
     */
    public static final String EM_IGNORE_NOTIFICATION_KEY = "em_ignore_notification";

    /**
     * 聊天类型：单聊
     */
    public static final int CHAT_TYPE_SINGLE = 14;

    /**
     * 聊天类型：群聊
     */
    public static final int CHAT_TYPE_GROUP = 15;

    /**
     * 单聊和群聊默认聊天类型
     */
    public static String CHAT_TYPE_INT_KEY = "chatTypeInt";

    /**
     * 审核通过的聊天type
     */
    public static final int MSG_TYPE_TEXT = 300;

    /**
     * 审核中的聊天type
     */
    public static final int MSG_TYPE_DP = 302;

    /**
     * 本地主服务端口
     */
    public static final int SERVER_PORT_PRIMARY = 8080;

    /**
     * 本地次服务端口
     */
    public static final int SERVER_PORT_SECONDARY = 8081;

    /**
     * 本地默认服务端口
     */
    public static final int SERVER_PORT_DEFAULT = 8000;

    /**
     * 消息的mtype字段
     */
    public static final String MESSAGE_TYPE_KEY = "intent_mtype";

    /**
     * 消息的id字段
     */
    public static final String MESSAGE_ID_KEY = "INTENT_MESSAGE_ID";

    /**
     * 消息的answer字段
     */
    public static final String MESSAGE_ANSWER_KEY = "INTENT_MESSAGE_ANSWER";


    /**
     * 消息附带openid字段
     */
    public static final String OPENID_KEY = "hx_openid";

    /**
     * 消息附属的昵称
     */
    public static final String NICK_KEY = "hx_nick";

    /**
     * 消息附属的头像
     */
    public static final String AVATAR_KEY = "hx_avtar";

    /**
     * 消息附带名字字段
     */
    public static final String GROUP_NAME_KEY = "hx_group_name";

    /**
     * 群聊消息头像
     */
    public static final String GROUP_AVATAR_KEY = "hx_group_avtar";

    /**
     * 消息附带审核结果字段
     */
    public static final String GROUP_VERIFY_KEY = "hx_group_verify";

    /**
     * 语义理解推送消息内容
     */
    public static final String SEMANTIC_KEY = "hx_semantic";

    /**
     * 语义理解推送消息内容是否包含链接
     */
    public static final String HAS_SEMANTIC_KEY = "hx_has_semantic";

    /**
     * 单聊消息体type
     */
    public static final String DP_TYPE = "dp";

    /**
     * 校验登录-信息监控type字段
     */
    public static final String MB_TYPE = "mb";

    /**
     * 校验登录-添加好友type字段
     */
    public static final String QR_TYPE = "qr";

    /**
     * 语义
     */
    public static final String LN_TYPE = "ln";

    /**
     * type字段
     */
    public static final String TYPE_KEY = "type";

    /**
     * 撤回消息type
     */
    public static final String REVOKE_TYPE_KEY = "hx_revoke_type";

    /**
     * info_monitor
     */
    public static final String INFO_MONITOR_KEY = "hx_info_monitor_string";

}
