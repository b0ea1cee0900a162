/*
 * Collects string keys for click and screen events. The CLK_-prefixed upper-case values cover
 * drawer, class, user and baby actions. The lower-case keys cover the class, timeline, social and
 * topic lists, with detail keys and begin/end pairs for share, reply and publish.
 */
package com.ralvodor.util;

public class EventKeys {

    public static final String OPEN_DRAWER = "CLK_OPEN_DRAWER";

    /**
     * Values need not mirror constant names: OPEN_CLASS_MORE maps to "CLK_OPEN_CLASSMORE", so
     * search by value when matching recorded events.
     */
    public static final String OPEN_CLASS_MORE = "CLK_OPEN_CLASSMORE";

    public static final String CLASSINFO_SELF = "CLK_CLASSINFO_SELF";

    public static final String CLASSINFO_OTHER = "CLK_CLASSINFO_OTHER";

    public static final String USERINFO_SELF = "CLK_USERINFO_SELF";

    public static final String UPDATE_SELF_SUCCESS = "CLK_UPDATE_SELF_SUCCESS";

    public static final String LOCAL_PIC_SUCCESS = "CLK_LOCAL_PIC_SUCCESS";

    public static final String LIST_CLASS = "list_class";

    /**
     * The timeline group has a list key and a detail key, then begin and end keys for share, reply
     * and publish. The topic group below repeats this layout with a topic suffix.
     */
    public static final String LIST_TIMELINE = "list_timeline";
    public static final String DETAIL_TIMELINE = "detail_timeline";
    public static final String SHARE_BEGIN_TIMELINE = "share_begin_timeline";
    public static final String SHARE_END_TIMELINE = "share_end_timeline";
    public static final String REPLY_BEGIN_TIMELINE = "reply_begin_timeline";
    public static final String REPLY_END_TIMELINE = "reply_end_timeline";
    public static final String PUBLISH_BEGIN_TIMELINE = "publish_begin_timeline";
    public static final String PUBLISH_END_TIMELINE = "publish_end_timeline";

    /**
     * The social area has only a list key, with no detail or begin/end keys.
     */
    public static final String LIST_SOCIAL = "list_social";

    public static final String LIST_TOPIC = "list_topic";
    public static final String DETAIL_TOPIC = "detail_topic";
    public static final String SHARE_BEGIN_TOPIC = "share_begin_topic";
    public static final String SHARE_END_TOPIC = "share_end_topic";
    public static final String REPLY_BEGIN_TOPIC = "reply_begin_topic";
    public static final String REPLY_END_TOPIC = "reply_end_topic";
    public static final String PUBLISH_BEGIN_TOPIC = "publish_begin_topic";
    public static final String PUBLISH_END_TOPIC = "publish_end_topic";
    /**
     * 班级->同学
     */
    public static final String CLASS_BABY = "CLK_CLASS_BABY";
    /**
     * 我的->同学->没有任何孩子
     */
    public static final String MY_BABY_EMPTY = "CLK_MY_BABY_EMPTY";
    /**
     * 我的->同学->相册
     */
    public static final String MY_BABY_ALBUM = "CLK_MY_BABY_ALBUM";
    /**
     * 我的->同学->家长资料
     */
    public static final String MY_BABY_INFO = "CLK_MY_BABY_INFO";
    /**
     * 我的->同学->更新家长资料
     */
    public static final String BABYINFO_UPDATE = "CLK_BABYINFO_UPDATE";
}
