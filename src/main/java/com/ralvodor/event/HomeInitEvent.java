package com.ralvodor.event;

/**
 * Posted when the home tab has been set up.
 */
public class HomeInitEvent {
}
