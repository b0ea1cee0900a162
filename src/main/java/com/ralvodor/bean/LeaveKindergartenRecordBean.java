/*
 * Holds a response with a code, message, record and baby counts, and a list of KickCardBean
 * entries, each giving a name, a long time value and a card number.
 */
package com.ralvodor.bean;

import java.util.List;

public class LeaveKindergartenRecordBean {

    public int respCode;
    public String msg;
    public int recordCount;
    public int babyCount;
    public List<KickCardBean> data;

    /**
     * data is printed through the list's toString, which calls each KickCardBean's toString in
     * turn.
     */
    @Override
    public String toString() {
        return "LeaveKindergartenRecordBean{" +
                "respCode=" + respCode +
                ", msg='" + msg + '\'' +
                ", recordCount=" + recordCount +
                ", babyCount=" + babyCount +
                ", data=" + data +
                '}';
    }

    public static class KickCardBean {

        public String name;
        public long kickTime;
        public String cardNum;

        @Override
        public String toString() {
            return "KickCardBean{" +
                    "name='" + name + '\'' +
                    ", kickTime=" + kickTime +
                    ", cardNum='" + cardNum + '\'' +
                    '}';
        }
    }
}
