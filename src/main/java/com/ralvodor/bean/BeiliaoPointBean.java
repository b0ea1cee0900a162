/*
 * Holds the gift name, image and points needed to redeem it.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

//免费版的积分信息
public class BeiliaoPointBean extends BaseBean {

    public int spend_point;//  兑换该礼品需要的积分
    public String gift_name;
    public String image; //礼品图片地址
}
