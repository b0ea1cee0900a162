/*
 * Event holding a header title, which is null until setHeaderTitle is called.
 */
package com.ralvodor.event;

public class CameraUpdateEvent {

    String headerTitle;

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }
}
