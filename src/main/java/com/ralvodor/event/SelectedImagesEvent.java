package com.ralvodor.event;

import com.ralvodor.bean.Image;

import java.util.ArrayList;

/**
 * The images picked in the media selector.
 */
public class SelectedImagesEvent {
    public final ArrayList<Image> images;

    public SelectedImagesEvent(ArrayList<Image> images) {
        this.images = images;
    }
}
