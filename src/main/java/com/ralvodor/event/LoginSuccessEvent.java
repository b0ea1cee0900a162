package com.ralvodor.event;

/**
 * Posted after a successful login.
 */
public class LoginSuccessEvent {
}
