/*
 * A response bean for a parent's notification list with its unacknowledged and expired counts;
 * expiredCount defaults to -1, so an unset value differs from zero.
 */
package com.ralvodor.sharelibrary.bean.notification;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class NotificationParentBean extends BaseBean {

    public DataBean data;

    public static class DataBean {

        public int noAckNum;
        public int expiredCount = -1;// 过期通知的数量
        public int expriedStatus;// 是否查看过期通知列表的标识
        public List<NotificationListBean> list;
    }
}
