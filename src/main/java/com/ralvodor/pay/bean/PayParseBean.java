/*
 * Data holder for a parsed payment response: error code and message, a sign string, result, extra
 * message, order id and an optional nested block of WeChat payment fields. Gson's SerializedName
 * on the nested class shows the shape is read from JSON.
 */
package com.ralvodor.pay.bean;

import com.google.gson.annotations.SerializedName;

public class PayParseBean {

	/**
	 * Stays -1 when the source has no errcode, so -1 marks an absent code.
	 */
	public int errcode = -1;
	public String errmsg;
	public String signStr;
    public String presult;
    public String extra_msg;
    public String order_id;
    //如果是微信需要解析下文内容
    public WxInfo wx_info;

    public static class WxInfo {
        public String appid;
        public String body;

        /**
         * The JSON key "package" is a Java keyword, so it lands in packageValue.
         */
        @SerializedName("package")
        public String packageValue;

        public String noncestr;
        public String partnerid;
        public String prepayid;
        public String sign;
        public String timestamp;

        @Override
        public String toString() {
            return "WxInfo{" +
                    "appid='" + appid + '\'' +
                    ", body='" + body + '\'' +
                    ", packageValue='" + packageValue + '\'' +
                    ", noncestr='" + noncestr + '\'' +
                    ", partnerid='" + partnerid + '\'' +
                    ", prepayid='" + prepayid + '\'' +
                    ", sign='" + sign + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // The nested wx_info prints through its own toString, or as null.
        return "PayParseBean{" +
                "errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                ", signStr='" + signStr + '\'' +
                ", presult='" + presult + '\'' +
                ", extra_msg='" + extra_msg + '\'' +
                ", order_id='" + order_id + '\'' +
                ", wx_info=" + wx_info +
                '}';
    }
}
