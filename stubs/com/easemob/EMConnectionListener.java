/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob): hears the link to the IM server come and go.
 */
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
