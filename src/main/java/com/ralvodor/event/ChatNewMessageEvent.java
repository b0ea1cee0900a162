/*
 * Serializable event wrapping one EMNotifierEvent, exposed through getEMNotifierEvent; the
 * no-argument constructor leaves it null.
 */
package com.ralvodor.event;

import com.easemob.EMNotifierEvent;

import java.io.Serializable;

/**
 * 新消息
 */
public class ChatNewMessageEvent implements Serializable {

    private EMNotifierEvent emEvent;

    public ChatNewMessageEvent() {
    }

    public ChatNewMessageEvent(EMNotifierEvent emEvent) {
        this.emEvent = emEvent;
    }

    public EMNotifierEvent getEMNotifierEvent() {
        return emEvent;
    }

}
