/*
 * Event carrying one Image in a public field; toString prints that image's own string form.
 */
package com.ralvodor.event;

import com.ralvodor.bean.Image;

public class ImageSelectEvent {

    public Image image;

    public ImageSelectEvent(Image image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return "MediaSelectImgStateEvent{" +
                "image=" + image +
                '}';
    }

}
