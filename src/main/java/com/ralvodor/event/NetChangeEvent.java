package com.ralvodor.event;

/**
 * A connectivity change: whether a network is connected, and its ConnectivityManager type (-1
 * when none).
 */
public class NetChangeEvent {
    public final boolean connected;
    public final int type;

    public NetChangeEvent(boolean connected, int type) {
        this.connected = connected;
        this.type = type;
    }

    @Override
    public String toString() {
        return "NetChangeEvent{connected=" + connected + ", type=" + type + '}';
    }
}
