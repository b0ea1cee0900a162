/*
 * Image view that darkens while pressed: a touch listener applies a colour filter on press and
 * clears it on release or cancel, returning false so clicks still work.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 按下时变暗的ImageView
 *
 */
public class ClickImageView extends AppCompatImageView {

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    applyDimFilter();
                    break;
                case MotionEvent.ACTION_UP:
                    setColorFilter(null);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setColorFilter(null);
                    break;
            }

            // Returning false leaves the event unconsumed, so click listeners still fire.
            return false;
        }
    };

    public ClickImageView(Context context) {
        super(context);
        initTouchListener();
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    public ClickImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchListener();
    }

    private void initTouchListener() {
        setOnTouchListener(touchListener);
    }

    /**
     * 按下时降低亮度
     */
    private void applyDimFilter() {
        // Subtracts 40 from red, green and blue with alpha unchanged; e.g. a red of 200 becomes
        // 160, and values under 40 clamp to 0.
        ColorMatrix dimMatrix = new ColorMatrix();
        //@formatter:off
        dimMatrix.set(new float[] {
        		1,0,0,0,-40
        		,0,1,0,0,-40
        		,0,0,1,0,-40
        		,0,0,0,1,0});
        //@formatter:on
        setColorFilter(new ColorMatrixColorFilter(dimMatrix));
    }
}
