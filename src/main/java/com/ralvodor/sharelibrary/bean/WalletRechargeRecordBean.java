/*
 * Response bean listing recharge orders, each with order number, payment way and payment time as
 * longs and an int total amount.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class WalletRechargeRecordBean extends BaseBean {
    public List<OrderBean> orders;

    public static class OrderBean {
        public long orderNo;
        public long payWay;
        public long payTime;
        public int totalAmount;
    }
}
