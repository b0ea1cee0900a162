package com.ralvodor.sharelibrary.event;

/**
 * Posted when something has been shared.
 */
public class ShareEvent {
}
