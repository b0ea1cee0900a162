package com.ralvodor.event;

/**
 * Posted after a baby's class or parents change (2 = class changed); the baby screens reload.
 */
public class BabyMgmtEvent {
    public final int type;

    public BabyMgmtEvent(int type) {
        this.type = type;
    }

    public boolean needsRefresh() {
        return type > 0;
    }
}
