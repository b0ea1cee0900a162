/*
 * An event carrying an index; the no-argument constructor leaves index at zero.
 */
package com.ralvodor.sharelibrary.model;

public class ThemeChangeEvent {
    public ThemeChangeEvent() {}

    public ThemeChangeEvent(int index) {
        this.index = index;
    }
    public int index;
}
