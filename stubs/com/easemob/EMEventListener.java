/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob): a listener registered with
 * EMChatManager.registerEventListener; it hears new messages, cmd messages and read acks.
 */
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
