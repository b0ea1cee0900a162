/*
 * Marker event with no fields, told apart from others only by class.
 */
package com.ralvodor.event;

public class ClassSelectEvent {


    public ClassSelectEvent() {
    }

}
