/*
 * Empty marker event whose class is its only content.
 */
package com.ralvodor.event;

public class TabRefreshEvent {
}
