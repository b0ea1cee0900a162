/*
 * Holds a floating notification's display fields; valid() is true only when noAckNum is above
 * zero, so zero or negative counts make it invalid.
 */
package com.ralvodor.sharelibrary.bean.notification;

/**
 * 悬浮通知实体类
 */
public class NotificationFloatBean {
    public int id;
    public int noAckNum;
    public String title;
    public String icon;
    public String url;
    public String content;

    public NotificationFloatBean() {

    }

    public boolean valid() {
        return noAckNum > 0;
    }
}
