/*
 * Payment notice list. totalFee is a string, as with the sample value 10, so callers must parse it
 * before doing arithmetic.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BasisBean;

import java.util.ArrayList;

public class PayNoticeParseBean extends BasisBean {

    public ArrayList<PayNoticeData> data;

    public static class PayNoticeData {
        /**
         * totalFee : 10
         * itemTitle : 移动支付示范
         */

        public String url, totalFee, itemTitle;
    }
}
