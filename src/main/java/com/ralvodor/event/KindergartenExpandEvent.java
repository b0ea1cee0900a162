package com.ralvodor.event;

/**
 * Toggles the kindergarten group at a list position.
 */
public class KindergartenExpandEvent {
    private final int position;

    public KindergartenExpandEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
