/*
 * Payload of a voice broadcast push: a url plus an AttenceBean carrying class id, member id,
 * spoken text, creation time and card number; toString on each level quotes the string fields and
 * prints the numbers bare.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * 语音播报推送bean
 */
public class VoiceBroadcastPushBean implements Serializable {


    @Override
    public String toString() {
        return "VoiceBroadcastPushBean{" +
                "url='" + url + '\'' +
                ", data=" + data +
                '}';
    }

    public String url;
    public AttenceBean data;

    /**
     * Must be Serializable itself, because Java serialization of the outer bean writes this
     * non-null field too and would throw NotSerializableException otherwise.
     */
    public static class AttenceBean implements Serializable {
        @Override
        public String toString() {
            return "AttenceBean{" +
                    "classid=" + classid +
                    ", memberId=" + memberId +
                    ", text='" + text + '\'' +
                    ", createdatetime=" + createdatetime +
                    ", cardnum='" + cardnum + '\'' +
                    '}';
        }

        public int classid;
        public int memberId;
        public String text;
        public long createdatetime;
        public String cardnum;
    }
}
