/*
 * Event carrying a path string in a public, mutable field.
 */
package com.ralvodor.event;

public class PathEvent {

    public String path;

    public PathEvent(String path) {
        this.path = path;
    }
}
