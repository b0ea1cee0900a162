/*
 * Holds a device status response: a code, a message and a list of MachineStatu entries, each
 * pairing an authCode with an online flag.
 */
package com.ralvodor.bean;

import java.util.List;

/**
 * 设备上线状态
 */
public class MachineStatusBean {

    /**
     * respCode : 0
     * msg : 成功
     * data : [{"authCode":"1235154351","isOnline":true},{"authCode":"154162222","isOnline":false},{"authCode":"888888","isOnline":true}]
     */

    public int respCode;
    public String msg;
    public List<MachineStatu> data;

    /**
     * MachineStatu has no toString override, so each list entry prints as its class name and hash.
     */
    @Override
    public String toString() {
        return "MachineStatusBean{" +
                "respCode=" + respCode +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    public static class MachineStatu {
        /**
         * authCode : 1235154351
         * isOnline : true
         */

        public String authCode;
        public boolean isOnline;

    }
}
