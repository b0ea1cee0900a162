/*
 * A named HandlerThread whose constructors only forward the name and an optional priority.
 */
package com.ralvodor.tracker.worker;

import android.os.HandlerThread;

public class TrackThread extends HandlerThread {

    public TrackThread(String name) {
        super(name);
    }

    public TrackThread(String name, int priority) {
        super(name, priority);
    }

}
