/*
 * Callback that receives each MotionEvent its owner passes on.
 */
package com.ralvodor.performance.touch;

import android.view.MotionEvent;

public interface TouchListener {

    void onMotionEvent(MotionEvent event);
}
