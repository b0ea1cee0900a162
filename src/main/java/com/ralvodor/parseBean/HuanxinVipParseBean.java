/*
 * Holds the reply that maps a member to a customer entry, both carried inside CustomerBean.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class HuanxinVipParseBean extends BaseBean {

    /**
     * errcode : 0
     * errmsg :
     * customer : {"memberid":1949,"customer":"1949"}
     */

    public CustomerBean customer;

    /**
     * memberid is numeric while customer is text, even when both hold the same digits.
     */
    public static class CustomerBean {
        /**
         * memberid : 1949
         * customer : 1949
         */

        public int memberid;
        public String customer;
    }
}
