/*
 * Marker event with no fields; its type is the whole message.
 */
package com.ralvodor.event;

public class ImagesPublishedEvent {


    public ImagesPublishedEvent() {
    }

}
