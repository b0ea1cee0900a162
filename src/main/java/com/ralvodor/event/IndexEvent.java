/*
 * Event carrying one integer index set at construction.
 */
package com.ralvodor.event;

public class IndexEvent {
    public int index;

    public IndexEvent(int index) {
        this.index = index;
    }
}
