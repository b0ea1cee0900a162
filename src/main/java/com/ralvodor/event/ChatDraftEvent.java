/*
 * Marker event with no fields; subscribers react to its type alone.
 */
package com.ralvodor.event;

/**
 * 草稿
 */
public class ChatDraftEvent {


    public ChatDraftEvent() {
    }

}
