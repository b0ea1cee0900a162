/*
 * Serializable tracking bean carried in an Intent extra under INTENT_CONSTANT. ModuleBaseActivity
 * reads it back in onCreate and hands it to NotificationTrackUtil.trackEvent.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

public class NotificationEventTrackBean extends BaseBean {

    /**
     * Both the sender and ModuleBaseActivity use this constant as the extra key, so changing it
     * keeps them in step.
     */
    public static final String INTENT_CONSTANT = "NotificationEventTrackBean";

    public String classType;

    public int type;

    public long timestamp;

    public String title;

    @Override public String toString() {
        // Prints all four fields, for logging.
        return "NotificationEventTrackBean{" +
                "classType='" + classType + '\'' +
                ", type=" + type +
                ", timestamp=" + timestamp +
                ", title='" + title + '\'' +
                '}';
    }
}
