/*
 * Plain request body with type and itemId strings; it is neither a BaseBean nor Serializable.
 */
package com.ralvodor.sharelibrary.bean;

/**
 * 订单生成请求体
 */

public class PayOrderBean {

    public String type;
    public String itemId;

}
