package com.ralvodor.sharelibrary.event;

/**
 * Posted when the message monitor centre entry is shown or hidden.
 */
public class MonitorCenterVisibilityEvent {

    public boolean visible;

    public MonitorCenterVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
