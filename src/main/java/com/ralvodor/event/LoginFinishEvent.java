package com.ralvodor.event;

/**
 * Closes the login screen once the login flow is done elsewhere.
 */
public class LoginFinishEvent {
}
