/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.chat): the older connection listener.
 */
package com.easemob.chat;

public interface ConnectionListener {
    void onConnecting(String progress);

    void onConnected();

    void onReConnecting();

    void onReConnected();

    void onDisConnected(String errorString);
}
