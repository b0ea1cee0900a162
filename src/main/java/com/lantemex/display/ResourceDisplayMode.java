package com.lantemex.display;

/**
 * Shows the image with rounded corners of value pixels.
 */
public class ResourceDisplayMode extends DisplayMode {

    public ResourceDisplayMode(int value) {
        super(value);
    }
}
