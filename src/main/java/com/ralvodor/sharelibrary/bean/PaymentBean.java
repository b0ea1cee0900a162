/*
 * One payment option: integer payCode with name, description, logo and mark strings.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

public class PaymentBean extends BaseBean {
    public int payCode;
    public String name;
    public String desc;
    public String logo;
    public String mark;
}
