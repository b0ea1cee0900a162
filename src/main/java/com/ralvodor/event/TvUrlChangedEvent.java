/*
 * Empty marker event carrying nothing but its type.
 */
package com.ralvodor.event;

public class TvUrlChangedEvent {
}
