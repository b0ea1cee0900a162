/*
 * Callbacks a live stream view raises: back, seek with a boolean result, full screen, share,
 * pause, resume and raw touch events.
 */
package com.ralvodor.sharelibrary.livestream;

import android.view.MotionEvent;

import com.ralvodor.livestream.activity.business.utils.LiveStreamShareType;

public interface LiveStreamEventListener {
    void onBack();

    boolean onSeek(float progress);

    void setFullScreen(boolean fullScreen);

    void onShare(LiveStreamShareType type);
    
    void onPause();

    void onResume();

    void dispatchTouch(MotionEvent event);
}
