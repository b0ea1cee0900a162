/*
 * Extends BaseBean with two int fields, reward and delta.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class LikeBean extends BaseBean {

    public int reward;//成长币
    public int delta;//连续签到天数
}
