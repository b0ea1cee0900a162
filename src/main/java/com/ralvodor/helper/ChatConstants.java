/*
 * String and boolean constants shared by the chat code: keys for intent extras and stored
 * settings, broadcast action names, message route and event names, debug and feature flags, and a
 * run of numeric result codes held as strings. Only constants are declared here, with no
 * behaviour, so changing a value changes what every reader looks up or compares against.
 */
package com.ralvodor.helper;

/**
 * 常量
 */
public class ChatConstants {
    // 环信
    public static final String HX_TYPE_KEY = "hx_type";
    public static final String DP_KEY = "dp";
    public static final String MB_KEY = "mb";
    public static final String QR_KEY = "qr";// 二维码
    public static final String TYPE_KEY = "type";

    public static final String INTENT_IM_SUPPORT = "intent_imsupport";
    public static final String INTENT_MTYPE = "intent_mtype";
    /** im号 */
    public static final String INTENT_IMID = "intent_imid";

    /** 监听被踢的广播 */
    public static final String BROADCAST_KICK_ACTION = "BROADCAST_ONKICK";

    public static final String CHAT_ID_NEWEST_KEY = "CHAT_ID_NEWEST";
    public static final String NEW_MSG_RENAMING = "NEW_MSG_RENMING";

    /**
     * These key values end in spaces (the DND start key in two), so reads and writes must go
     * through the constants; a retyped literal without the spaces would be a different key.
     */
    public static final String NEWMSG_SOUND_KEY = "NEWMSG_SOUND ";
    public static final String NEWMSG_VIBRATE_KEY = "NEWMSG_VIBAATE ";
    public static final String NEWMSG_DND_KEY = "NEWMSG_DND ";
    public static final String NEWMSG_DND_START_KEY = "NEWMSG_DND_START  ";
    public static final String NEWMSG_DND_END_KEY = "NEWMSG_DND_END ";

    /**
     * 监听黑名单列表发生变化
     */
    public static final String BLACKLIST_BROADCAST_ACTION = "com.ibeiliao.BROADCAST_USER_BLACK";

    /**
     * Route names use a three-part dotted form, while the two EVENT values are bare names.
     */
    public static final String ROUTE_GATE_DISPATCH = "gate.gateHandler.dispatch";
    public static final String ROUTE_CONNECTOR_ENTER = "connector.entryHandler.enter";
    public static final String ROUTE_CHAT_SEND = "chat.chatHandler.send";
    public static final String EVENT_ON_CHAT = "onChat";
    public static final String EVENT_ON_KICK = "onKick";
    public static final boolean DEBUG_ENABLED = true;
    /**
     * ChatHelper.isEasemobEnabled returns the negation of this flag, so Easemob counts as enabled
     * while it stays false.
     */
    public static final boolean FLAG_OFF = false;

    public static final String CHATTING_DISCONNECT_KEY = "chatting_disconnect";

    /**
     * The codes are strings, not ints, so comparisons must use equals against these values rather
     * than numeric equality.
     */
    public static final String CODE_4000 = "4000";
    public static final String CODE_4001 = "4001";
    public static final String CODE_4002 = "4002";
    public static final String CODE_4003 = "4003";
    public static final String CODE_4004 = "4004";
    public static final String CODE_4005 = "4005";
    public static final String CODE_4006 = "4006";
    public static final String CODE_4007 = "4007";
    public static final String CODE_4008 = "4008";
    public static final String CODE_4009 = "4009";
    public static final String CODE_4010 = "4010";
    public static final String CODE_4011 = "4011";
    public static final String CODE_4030 = "4030";


}
