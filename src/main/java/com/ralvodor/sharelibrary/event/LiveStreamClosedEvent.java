package com.ralvodor.sharelibrary.event;

/**
 * Posted when a live stream programme has been closed.
 */
public class LiveStreamClosedEvent {

    private final String programmeId;

    public LiveStreamClosedEvent(String programmeId) {
        this.programmeId = programmeId;
    }

    public String getProgrammeId() {
        return programmeId;
    }
}
