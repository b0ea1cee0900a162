/*
 * Empty marker event, signalled purely by its type.
 */
package com.ralvodor.event;

public class RefreshEvent {
}
