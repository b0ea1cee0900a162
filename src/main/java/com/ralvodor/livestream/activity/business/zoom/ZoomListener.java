/*
 * Touch and pinch-scale callbacks shared by both zoom handlers.
 */
package com.ralvodor.livestream.activity.business.zoom;

import android.view.MotionEvent;

public interface ZoomListener {
    boolean onTouch(MotionEvent event);
    boolean onScale(float scale);
}
