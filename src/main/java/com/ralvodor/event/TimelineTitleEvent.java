package com.ralvodor.event;

/**
 * The title of the timeline being shown.
 */
public class TimelineTitleEvent {
    public String title;
}
