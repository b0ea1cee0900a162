/*
 * Feeds made-up connectivity states into Robolectric's ConnectivityManager shadow, sends the
 * CONNECTIVITY_ACTION broadcast and drains the main looper, then checks what the app's code did.
 * The first test collects NetChangeEvents through an EventBus listener, and the second subclasses
 * NetworkStateChangedReceiver and records which hook ran. Each network setup is done before its
 * broadcast, so the receiver runs against the state being tested.
 */
package com.ralvodor.receiver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.NetChangeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The system's connectivity broadcast reaches the manifest's ConnectionChangeReceiver, which
 * posts a NetChangeEvent saying whether a network is up and which; the shared receiver base tells
 * wifi, mobile data and no network apart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionChangeReceiverTest {

    /**
     * A subscriber handed to EventBus.register; each NetChangeEvent passed to onEvent is kept in
     * arrival order for the assertions.
     */
    public static class Listener {
        final List<NetChangeEvent> events = new ArrayList<>();

        public void onEvent(NetChangeEvent event) {
            events.add(event);
        }
    }

    @Test
    public void aNetworkChangePostsWhatIsConnected() {
        Application app = RuntimeEnvironment.getApplication();
        Listener listener = new Listener();
        // Unregistered in finally, so a failing step does not leave this listener on the static
        // bus for later tests.
        EventBus.register(listener);
        try {
            // Wifi up and mobile down, then both down: two broadcasts, so exactly two events are
            // expected, in that order.
            setNetworks(app, true, false);
            broadcast(app);
            setNetworks(app, false, false);
            broadcast(app);
        } finally {
            EventBus.unregister(listener);
        }

        assertEquals(2, listener.events.size());
        assertTrue(listener.events.get(0).connected);
        assertEquals(ConnectivityManager.TYPE_WIFI, listener.events.get(0).type);
        assertFalse(listener.events.get(1).connected);
        // With nothing connected, the event's type is -1 rather than one of the
        // ConnectivityManager types.
        assertEquals(-1, listener.events.get(1).type);
    }

    @Test
    public void theReceiverBaseTellsWifiMobileAndNoneApart() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> seen = new ArrayList<>();
        NetworkStateChangedReceiver receiver = new NetworkStateChangedReceiver() {
            @Override
            protected void onWifiConnected(Context c, Intent i) {
                seen.add("wifi");
            }

            @Override
            protected void onMobileConnected(Context c, Intent i) {
                seen.add("mobile");
            }

            @Override
            protected void onNetworkDisconnected(Context c, Intent i) {
                seen.add("none");
            }
        };
        // Registered at run time with the base class's own filter. This test sets the active
        // network info, while the first test sets per-type infos.
        app.registerReceiver(receiver, NetworkStateChangedReceiver.getIntentFilter());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(info(ConnectivityManager.TYPE_WIFI, true));
        broadcast(app);
        shadowOf(cm).setActiveNetworkInfo(info(ConnectivityManager.TYPE_MOBILE, true));
        broadcast(app);
        // A null active network stands for no network at all and must reach onNetworkDisconnected.
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(app);

        assertEquals(java.util.Arrays.asList("wifi", "mobile", "none"), seen);
    }

    /**
     * Replaces the per-type NetworkInfo for both wifi and mobile, each marked connected or not as
     * given.
     */
    private static void setNetworks(Application app, boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
    }

    /**
     * Builds a NetworkInfo whose detailed state and state agree (CONNECTED for true, DISCONNECTED
     * for false), with subtype 0 and marked available.
     */
    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /**
     * Idling the main looper after sending makes the registered receivers, and whatever they post,
     * run before the caller asserts.
     */
    private static void broadcast(Application app) {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
