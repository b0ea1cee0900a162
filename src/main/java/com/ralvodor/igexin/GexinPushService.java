package com.ralvodor.igexin;

/**
 * The app's Getui push service (PushHelper hands it to PushManager.initialize).
 */
public class GexinPushService extends com.igexin.sdk.PushService {
}
