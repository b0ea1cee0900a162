/*
 * Holds one string key for the voice-broadcast feature, kept apart from AppConstants.
 */
package com.ralvodor.constants;

/**
 * 语音播报常量类
 */
public class VoiceBroadcastConstants {

    public static final String VOICE_BROADCAST_ABOUT_URL = "voice_broadcast_about_url";// 语音播报关于页面url的key

}
