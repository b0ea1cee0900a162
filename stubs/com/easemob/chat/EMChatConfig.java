/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.chat): the SDK's settings read at init (app key,
 * file storage address).
 */
package com.easemob.chat;

public class EMChatConfig {
    private static final EMChatConfig INSTANCE = new EMChatConfig();

    public String APPKEY;
    String storageUrl;

    public static EMChatConfig getInstance() {
        return INSTANCE;
    }

    public String getStorageUrl() {
        return storageUrl;
    }
}
