/*
 * BaseBean subclass carrying one payment parameter string, payParam.
 */
package com.ralvodor.pay.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

/**
 * 支付参数实体
 */
public class PaymentResultBean extends BaseBean {
    public String payParam; // 支付参数
}
