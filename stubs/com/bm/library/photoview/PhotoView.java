/*
 * Stand-in for bm PhotoView (com.bm.photoview:library, not served by Maven Central): an ImageView
 * that, once enable() is called, zooms with a pinch (1x to 4x around the fingers) and pans while
 * zoomed; a double tap goes back to the fitted picture.
 */
package com.bm.library.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private boolean enabled;
    private float scale = 1f;
    private final Matrix zoom = new Matrix();
    private ScaleType fittedType;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = next / scale;
                if (factor != 1f) {
                    startZoom();
                    scale = next;
                    zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyZoom();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    zoom.postTranslate(-dx, -dy);
                    applyZoom();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap here only goes back to the fitted picture; the library's view also
                // zooms in, with an animation, when the picture is at its fitted size.
                reset();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /** Turns pinch zoom on. */
    public void enable() {
        enabled = true;
    }

    /** Turns pinch zoom off and shows the fitted picture again. */
    public void disenable() {
        enabled = false;
        reset();
    }

    public float getScale() {
        return scale;
    }

    private void startZoom() {
        if (getScaleType() != ScaleType.MATRIX) {
            fittedType = getScaleType();
            zoom.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    private void applyZoom() {
        setImageMatrix(zoom);
    }

    private void reset() {
        scale = 1f;
        zoom.reset();
        if (fittedType != null) {
            setScaleType(fittedType);
            fittedType = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
