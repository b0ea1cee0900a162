package com.ralvodor.sharelibrary.event;

/**
 * Posted when a share went through.
 */
public class ShareSuccessEvent {
}
