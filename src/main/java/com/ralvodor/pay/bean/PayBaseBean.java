/*
 * Common errcode and errmsg fields that response beans inherit; toString prints both for logging.
 */
package com.ralvodor.pay.bean;

public class PayBaseBean {

    public int errcode;
    public String errmsg;

    @Override public String toString() {
        return "PayBaseBean{" +
                "errcode='" + errcode + '\'' +
                ", errmsg='" + errmsg + '\'' +
                '}';
    }
}
