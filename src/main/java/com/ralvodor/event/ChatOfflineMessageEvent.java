/*
 * Serializable marker event with no fields, identified only by its type.
 */
package com.ralvodor.event;

import java.io.Serializable;

/**
 *  离线消息
 */
public class ChatOfflineMessageEvent implements Serializable {


    public ChatOfflineMessageEvent() {
    }

}
