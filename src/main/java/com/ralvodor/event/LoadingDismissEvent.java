/*
 * Empty marker event, identified by its class alone.
 */
package com.ralvodor.event;

public class LoadingDismissEvent {
}
