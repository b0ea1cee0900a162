/*
 * Integer codes that tag events so receivers can tell them apart, plus one string key for an event
 * name resource. Receivers match codes by value, so each code must stay unique; all the codes here
 * are currently distinct.
 */
package com.ralvodor.sharelibrary.constants;

/**
 * EventCodes 即事件码
 */

public class EventCodes {

    /**
     * 本地通知数据更新
     */
    public static final int EVENT_CODE_6 = 6;

    /**
     * 本神的聊天通知
     */
    public static final int EVENT_CODE_7 = 7;
    /**
     * 本地联系人信息更新
     */
    public static final int EVENT_CODE_2 = 2;

    /**
     * 周围人获取到更新数据,界面刷新界面
     */
    public static final int EVENT_CODE_8 = 8;
    /**
     * 更新关注数的event code
     */
    public static final int EVENT_CODE_12 = 12;

    /**
     * 点赞行为的event code
     */
    public static final int EVENT_CODE_13 = 13;
    /**
     * 更新粉丝数和关联数的eventcode
     */
    public static final int EVENT_CODE_17 = 17;
    /**
     * 事件名称资源Key
     */
    public static String EVENT_NAME_RES_KEY = "eventNameRes";

    /**
     * 取消关注导致的联系人删除
     */
    public static final int EVENT_CODE_85020 = 85020;

    /**
     * 取消屏蔽好友后，联系人增加，event携带的对象对应
     */

    public static final int EVENT_CODE_427344 = 427344;

    /**
     * 成功创建多人会话 对象是RecipientBean
     */
    public static final int EVENT_CODE_6500000 = 6500000;

    /**
     * 邀请组员的EventCode 对象是boolean类型 为是否邀请成功
     */
    public static final int EVENT_CODE_6500001 = 6500001;

    /**
     * 自己被踢的EvantCode 对象是String 为被踢群组的ID
     */
    public static final int EVENT_CODE_6500002 = 6500002;

    /**
     * 表示成员已经主动退出
     */
    public static final int EVENT_CODE_6500003 = 6500003;

    /**
     * Has no description; 18 is not used by any other code in this class.
     */
    public static final int EVENT_CODE_18 = 18;
}
