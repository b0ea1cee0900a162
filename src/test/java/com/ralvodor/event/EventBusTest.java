/*
 * Exercises EventBus registration and posting with a subscriber whose onEvent takes a ChangeEvent
 * and whose onEventMainThread takes a NetChangeEvent. Two subscribers are registered, one of them
 * twice, and three events are posted. The recorded calls show delivery by parameter type, a single
 * call per event despite the repeat registration, and main-thread delivery. Both are unregistered
 * at the end.
 */
package com.ralvodor.event;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's subscribers are EventBus 2 style: onEvent and onEventMainThread methods by event type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {

    public static class Subscriber {
        final List<String> calls = new ArrayList<String>();
        boolean mainThread;

        public void onEvent(ChangeEvent event) {
            calls.add("change " + event.type + " refresh=" + event.needRefresh());
        }

        public void onEventMainThread(NetChangeEvent event) {
            // Recorded so the test can check that this handler ran on the main looper.
            mainThread = Looper.myLooper() == Looper.getMainLooper();
            calls.add("net " + event.connected);
        }
    }

    @Test
    public void postReachesEachRegisteredSubscriberOnceByEventType() {
        Subscriber a = new Subscriber();
        Subscriber b = new Subscriber();
        EventBus.register(a);
        // Registering the same object again must not double its calls: a's list holds each event
        // once.
        EventBus.register(a);
        EventBus.register(b);

        EventBus.post(new ChangeEvent(3));
        EventBus.post(new NetChangeEvent(false, -1));
        // Neither subscriber has a String handler, so posting one must add no call and throw
        // nothing.
        EventBus.post("an event nobody subscribes to");

        assertEquals("[change 3 refresh=true, net false]", a.calls.toString());
        assertEquals(a.calls, b.calls);
        assertTrue(a.mainThread);

        EventBus.unregister(a);
        EventBus.post(new ChangeEvent(1));
        // Once a is unregistered its list stays at 2, while b's grows to 3 with ChangeEvent(1).
        assertEquals(2, a.calls.size());
        assertEquals(3, b.calls.size());
        EventBus.unregister(b);
    }
}
