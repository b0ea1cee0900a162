/*
 * Turns two-finger movement into rotation steps. Each move compares the angle of the line through
 * pointers 0 and 1 with the angle at the previous event, and reports the difference in degrees to
 * the listener. The pivot it reports is the midpoint of the two pointers. prevSlope is the
 * baseline between events and is reset whenever a pointer goes down or up.
 */
package com.bm.library.photoview;

import android.view.MotionEvent;

public class RotateGestureDetector {

    /**
     * atan only covers -90 to 90 degrees, so a line turning past vertical jumps, e.g. from 89 to
     * -89, a delta of -178; steps larger than this are dropped.
     */
    private static final int MAX_DEGREES_STEP = 120;
    private OnRotateListener listener;
    private float prevSlope;
    private float currSlope;

    private float x1;
    private float y1;
    private float x2;
    private float y2;

    public RotateGestureDetector(OnRotateListener listener) {
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:

                if (event.getPointerCount() == 2) {
                    // Resets the baseline so the first move after a finger change does not measure
                    // from a stale pointer pair.
                    prevSlope = calculateSlope(event);
                }

                break;

            case MotionEvent.ACTION_MOVE:

                if (event.getPointerCount() > 1) {

                    currSlope = calculateSlope(event);
                    double deltaAngle = Math.toDegrees(Math.atan(currSlope)) - Math.toDegrees(Math.atan(prevSlope));
                    // 忽略过大的角度跳变
                    if (Math.abs(deltaAngle) <= MAX_DEGREES_STEP) {
                        if (listener != null) {
                            // x1..x2 were just set by calculateSlope, so the pivot is the midpoint
                            // for this event.
                            listener.onRotate(((float) deltaAngle),
                                    (x2 + x1) / 2, (y2 + y1) / 2);
                        }
                    }

                    prevSlope = currSlope;
                }
                break;
        }

    }

    private float calculateSlope(MotionEvent event) {

        x1 = event.getX(0);
        y1 = event.getY(0);
        x2 = event.getX(1);
        y2 = event.getY(1);

        // A vertical line (x2 == x1) gives an infinite slope, which atan turns into ±90 degrees.
        return (y2 - y1) / (x2 - x1);
    }
}
