/*
 * A response bean for a teacher's notification list, expired count and release URL. isSelfInit is
 * true only when kindergartenFromType equals 4. The default of -1 makes it false when the value is
 * unset.
 */
package com.ralvodor.sharelibrary.bean.notification;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class NotificationTeacherBean extends BaseBean {

    public DataBean data;

    public static class DataBean {

        public int kindergartenFromType = -1;
        public int expiredCount = -1;// 过期通知的数量
        public List<NotificationListBean> list;
        public String releaseUrl;// 发布新通知的url

        public boolean isSelfInit() {
            return kindergartenFromType == 4;
        }
    }

}
