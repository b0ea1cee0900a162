/*
 * Event carrying a list of Images plus a selected flag that defaults to false.
 */
package com.ralvodor.event;

import com.ralvodor.bean.Image;

import java.util.ArrayList;

public class MediaSelectImgListEvent {

    public ArrayList<Image> images;

    /**
     * Ignores this instance and builds a new event for the given list with selected already true;
     * the receiver is left unchanged.
     */
    public MediaSelectImgListEvent markSelected(ArrayList<Image> images){
        MediaSelectImgListEvent event=new MediaSelectImgListEvent(images);
        event.selected=true;
        return event;
    }

    @Override
    public String toString() {
        return "MediaSelectImgListEvent{" +
                "images=" + images +
                '}';
    }

    public boolean selected;

    public MediaSelectImgListEvent(ArrayList<Image> images) {
        this.images = images;
    }

}
