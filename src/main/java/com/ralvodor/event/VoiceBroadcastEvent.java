/*
 * Event wrapping one VoiceBroadcastPushBean, given at construction or later through
 * setVoiceBroadcast; with the no-argument constructor it stays null until set.
 */
package com.ralvodor.event;

import com.ralvodor.bean.VoiceBroadcastPushBean;

public class VoiceBroadcastEvent {

    private VoiceBroadcastPushBean voiceBroadcast;

    public VoiceBroadcastEvent() {
    }

    public VoiceBroadcastEvent(VoiceBroadcastPushBean voiceBroadcast) {
        this.voiceBroadcast = voiceBroadcast;
    }

    public VoiceBroadcastPushBean getVoiceBroadcast() {
        return voiceBroadcast;
    }

    public void setVoiceBroadcast(VoiceBroadcastPushBean voiceBroadcast) {
        this.voiceBroadcast = voiceBroadcast;
    }
}
