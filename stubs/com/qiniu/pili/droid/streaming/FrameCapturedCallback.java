/*
 * Stand-in for Qiniu PLDroid MediaStreaming (com.qiniu.pili.droid.streaming), which no registry
 * serves: there is no camera, encoder or RTMP server here, so the manager keeps the settings it is
 * given and reports the state changes a session goes through, without pushing any media.
 */
package com.qiniu.pili.droid.streaming;

import android.graphics.Bitmap;

public interface FrameCapturedCallback {
    void onFrameCaptured(Bitmap bitmap);
}
