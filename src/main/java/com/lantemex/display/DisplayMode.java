package com.lantemex.display;

/**
 * How a loaded image is shown; value is the mode's parameter.
 */
public abstract class DisplayMode {
    public final int value;

    protected DisplayMode(int value) {
        this.value = value;
    }
}
