/*
 * A serializable notification list entry with optional key/value item rows and a nested receipt
 * result. The status checks read notifyResult.ack whenever notifyResult is present. isExpired is
 * the only check that falls back to the top-level expriedStatus when notifyResult is null. The
 * unconfirmed, confirmed and rejected checks all return false without it.
 */
package com.ralvodor.sharelibrary.bean.notification;

import java.io.Serializable;
import java.util.List;

public class NotificationListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String title;
    public String url;
    public String createTime;
    public int sendNum = -1;// 发送给家长的人数，-1：未填写
    public int ackNum = -1;// 同意的家长人数，-1：未填写
    public int expriedStatus;// 过期通知：4
    public String icon;
    public String topImg;// 顶部图片
    public String bgImg;// 内容背景图片
    public String tag;
    public List<ItemBean> item;
    /**
     * Null means no receipt data is present; when it is present, its ack default of -1 makes every
     * ack-based check return false.
     */
    public NotifyResultBean notifyResult;

    public static class NotifyResultBean {
        public int ack = -1;// -1：为空 0：未回执 1：接受 2：拒绝 4：过期
        public String status;// 审核状态
        public String color;// 审核状态字体颜色
        public String backgroundColor;// 审核状态背景色
        public String icon;// 审核图标
    }

    public static class ItemBean {
        public String key;// 键
        public String value;// 值
        public String color;// 颜色
        public String icon;// 图标
    }

    /**
     * The nested value wins over the top-level one. With notifyResult null and expriedStatus 4
     * this returns true. With notifyResult.ack 1 it returns false, even if expriedStatus is 4.
     */
    public boolean isExpired() {
        if (notifyResult == null) {
            return 4 == expriedStatus;// 过期通知
        }
        return 4 == notifyResult.ack;// 过期通知
    }

    public boolean isUnconfirmed() {// 未回执
        return notifyResult != null && notifyResult.ack == 0;
    }

    public boolean isConfirmed() {// 同意
        return (notifyResult != null && 1 == notifyResult.ack);
    }

    public boolean isRejected() {// 不同意
        return notifyResult != null && 2 == notifyResult.ack;
    }

}
