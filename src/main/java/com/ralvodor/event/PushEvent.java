/*
 * Event carrying one PushMessageBean in a final field set at construction.
 */
package com.ralvodor.event;

import com.ralvodor.bean.PushMessageBean;

public class PushEvent {
    public final PushMessageBean pushMessage;

    public PushEvent(PushMessageBean pushMessage) {
        this.pushMessage = pushMessage;
    }

}
