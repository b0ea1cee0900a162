package com.ralvodor.event;

/**
 * Tells the baby info screen that its data changed.
 */
public class BabyInfoEvent {
    public final int type;

    public BabyInfoEvent(int type) {
        this.type = type;
    }

    public boolean needRefresh() {
        return type > 0;
    }
}
