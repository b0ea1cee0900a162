/*
 * Sends the five playback control broadcasts, one static helper per action, each Intent carrying
 * nothing but its action string. AudioService registers a receiver for exactly these actions and
 * hands each one to its listener, so a changed action value here stops the matching there.
 */
package com.ralvodor.sharelibrary.audio;

import android.content.Context;
import android.content.Intent;

public class AudioBroadcaster {

    public static final String PLAY_ACTION = "com.ralvodor.audio.play";
    public static final String PAUSE_ACTION = "com.ralvodor.audio.pause";
    public static final String PREV_ACTION = "com.ralvodor.audio.prev";
    public static final String NEXT_ACTION = "com.ralvodor.audio.next";
    public static final String STOP_ACTION = "com.ralvodor.audio.stop";

    public static void sendPlay(Context context) {
        context.sendBroadcast(new Intent(PLAY_ACTION));
    }

    public static void sendPause(Context context) {
        context.sendBroadcast(new Intent(PAUSE_ACTION));
    }

    public static void sendPrev(Context context) {
        context.sendBroadcast(new Intent(PREV_ACTION));
    }

    public static void sendNext(Context context) {
        context.sendBroadcast(new Intent(NEXT_ACTION));
    }

    public static void sendStop(Context context) {
        context.sendBroadcast(new Intent(STOP_ACTION));
    }

}
