/*
 * An Activity that passes its create, start, stop and destroy callbacks on to registered
 * listeners, each after the matching superclass call has returned. Listeners are kept in a plain
 * list in the order they were registered. LifeCycleAdapter lets a listener override only the
 * callbacks it needs.
 */
package com.ralvodor.crop;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 自定义带生命周期的Activity
 */
public class MonitoredActivity extends Activity {
    private final ArrayList<LifeCycleListener> listeners = new ArrayList<>();

    public static interface LifeCycleListener {
        public void onActivityCreated(MonitoredActivity activity);

        public void onActivityDestroyed(MonitoredActivity activity);

        public void onActivityStarted(MonitoredActivity activity);

        public void onActivityStopped(MonitoredActivity activity);
    }

    public static class LifeCycleAdapter implements LifeCycleListener {
        @Override
        public void onActivityCreated(MonitoredActivity activity) {}

        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {}

        @Override
        public void onActivityStarted(MonitoredActivity activity) {}

        @Override
        public void onActivityStopped(MonitoredActivity activity) {}
    }

    public void addLifeCycleListener(LifeCycleListener listener) {
        // Duplicates are detected with equals and ignored, so a listener added twice is notified
        // once per event, and one remove drops it.
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A listener that a subclass registers after its own super.onCreate call misses this
        // event. The loop walks the live list, so a callback must not add or remove listeners
        // while it runs.
        for (LifeCycleListener listener : listeners) {
            listener.onActivityCreated(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroy is reported only after super.onDestroy has run, so listeners see an activity
        // that is already destroyed.
        for (LifeCycleListener listener : listeners) {
            listener.onActivityDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifeCycleListener listener : listeners) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifeCycleListener listener : listeners) {
            listener.onActivityStopped(this);
        }
    }
}
