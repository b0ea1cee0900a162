/*
 * A response bean carrying a single count; num defaults to -1, so an unset count differs from
 * zero.
 */
package com.ralvodor.sharelibrary.bean.notification;

import com.ralvodor.sharelibrary.base.BaseBean;

public class NotificationNumBean extends BaseBean {

    public int num = -1;
}
