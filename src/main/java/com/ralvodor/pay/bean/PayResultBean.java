/*
 * Wraps one pay_result object carrying a numeric code, a message and pay_way; the inner toString
 * prints all three.
 */
package com.ralvodor.pay.bean;

public class PayResultBean {
    public PayResult pay_result;

    public static class PayResult {
        public int code;
        public String msg;
        public int pay_way;

        @Override
        public String toString() {
            return "PayResult{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    ", pay_way=" + pay_way +
                    '}';
        }
    }

}
