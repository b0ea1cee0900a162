/*
 * Response with the inherited errcode and errmsg plus a data object holding the WeChat fields and
 * a url.
 */
package com.ralvodor.pay.bean;

public class PayResultParseBean extends PayBaseBean {

    public PayResultData data;

    public static class PayResultData extends PayParseBean.WxInfo {

        public String url;

        @Override
        public String toString() {
            // Prints url alone; the inherited WxInfo fields are left out.
            return "PayResultData{" +
                    "url='" + url + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "PayResultParseBean{" +
                "data=" + data +
                '}';
    }
}
