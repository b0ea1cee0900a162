package com.ralvodor.event;

/**
 * Posted by the baby-management screens after a change: 1 a baby added, 2 a parent added or the
 * class changed, 3 a baby edited or a parent removed. Every such change asks the baby list and the
 * baby's screen to reload.
 */
public class ChangeEvent {
    public final int type;

    public ChangeEvent(int type) {
        this.type = type;
    }

    public boolean needRefresh() {
        return type > 0;
    }
}
