package com.lantemex.display;

/**
 * Shows the image as it is; with value 0 also without the fade-in.
 */
public class EmptyDisplayMode extends DisplayMode {

    public EmptyDisplayMode(int value) {
        super(value);
    }
}
