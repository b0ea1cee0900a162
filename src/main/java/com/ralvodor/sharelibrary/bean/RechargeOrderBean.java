/*
 * Bean holding a single long orderNo.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

/**
 * 请求参数
 */

public class RechargeOrderBean extends BaseBean {
    public long orderNo;
}
