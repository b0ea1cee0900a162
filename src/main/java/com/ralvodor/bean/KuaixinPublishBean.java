/*
 * Collects the fields needed to publish a message. build fills the kindergarten, class and checkin
 * identifiers, and the remaining fields are set afterwards by callers.
 */
package com.ralvodor.bean;

import java.io.Serializable;

public class KuaixinPublishBean implements Serializable {
    public String timelineId;
    public String groupId;
    public String title;
    /**
     * Starts as an empty string rather than null.
     */
    public String cover = "";
    public String coverPicSize = "";
    public int selectTemplatePos;
    public int templateId;
    public String sharePath;
    public int videoCount;
    public int imageCount;
    public String content;
    public String classIds;

    /**
     * 多个用逗号分开
     */
    public String checkinIds;
    public String kid;
    public String kuaixinImage;
    public String kindergartenName;
    public String className;

    public static KuaixinPublishBean build(String kid, String checkinIds, String classIds, String kindergartenName, String className) {
        KuaixinPublishBean bean = new KuaixinPublishBean();
        bean.checkinIds = checkinIds;
        bean.kid = kid;
        bean.kindergartenName = kindergartenName;
        bean.className = className;
        bean.classIds = classIds;
        return bean;
    }

    /**
     * True only when checkinIds contains a comma, meaning two or more ids such as "12,15"; a
     * single id, an empty string or null gives false.
     */
    public boolean isGroup() {
        return checkinIds != null && checkinIds.contains(",");
    }


}
