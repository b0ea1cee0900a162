/*
 * An event carrying one public text value set at construction.
 */
package com.ralvodor.sharelibrary.model;

public class ImageUrlEvent {

    public String text;

    public ImageUrlEvent(String text) {
        this.text = text;
    }
}
