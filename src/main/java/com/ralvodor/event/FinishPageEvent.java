package com.ralvodor.event;

/**
 * Asks a picker page to close.
 */
public class FinishPageEvent {
}
