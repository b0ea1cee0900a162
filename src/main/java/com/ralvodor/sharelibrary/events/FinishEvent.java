package com.ralvodor.sharelibrary.events;

/**
 * Asks the screens that hear it to close.
 */
public class FinishEvent {
}
