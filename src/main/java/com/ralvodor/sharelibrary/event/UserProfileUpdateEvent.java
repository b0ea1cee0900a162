package com.ralvodor.sharelibrary.event;

/**
 * Posted when the user's profile has changed.
 */
public class UserProfileUpdateEvent {
}
