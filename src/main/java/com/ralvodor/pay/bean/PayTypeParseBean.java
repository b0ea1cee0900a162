/*
 * List of payment types, each with a code, name and logo, on top of the inherited errcode and
 * errmsg.
 */
package com.ralvodor.pay.bean;

import java.util.ArrayList;

public class PayTypeParseBean extends PayBaseBean {

    public ArrayList<PayType> data;

    public static class PayType {
        /**
         * 支付类型
         */
        public int payCode;
        public String payName;
        public String logo;

        @Override
        public String toString() {
            return "PayType{" +
                    "payCode=" + payCode +
                    ", payName='" + payName + '\'' +
                    ", logo='" + logo + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // ArrayList prints each PayType, e.g. data=[PayType{payCode=1, payName='A', logo='B'}];
        // errcode and errmsg are not printed.
        return "PayTypeParseBean{" +
                "data=" + data +
                '}';
    }
}
