package com.bm.library.photoview;

import android.view.MotionEvent;

public class c {

    private static final int a = 120;
    private b_2 b;
    private float c;
    private float d;

    private float e;
    private float f;
    private float g;
    private float h;

    public c(b_2 listener) {
        this.b = listener;
    }

    public void a(MotionEvent event) {

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:

                // The pointer count includes the pointer going down or up. At exactly two, the
                // baseline slope is reset.
                if (event.getPointerCount() == 2) {
                    c = b(event);
                }

                break;

            case MotionEvent.ACTION_MOVE:

                // With more than two pointers, only pointers 0 and 1 are measured.
                if (event.getPointerCount() > 1) {

                    d = b(event);
                    // atan maps the slope into -90..90 degrees. A slope change from 0 to 1 gives
                    // 45, while crossing vertical jumps from about 89 to -89, a change of -178.
                    double deltaAngle = Math.toDegrees(Math.atan(d)) - Math.toDegrees(Math.atan(c));
                    // 忽略过大的角度跳变
                    if (Math.abs(deltaAngle) <= a) {
                        if (b != null) {
                            b.a(((float) deltaAngle),
                                    (g + e) / 2, (h + f) / 2);
                        }
                    }

                    // The baseline moves on even when a change is skipped, so the next change is
                    // measured from the current line.
                    c = d;
                }
                break;
        }

    }

    private float b(MotionEvent event) {

        e = event.getX(0);
        f = event.getY(0);
        g = event.getX(1);
        h = event.getY(1);

        // Slope dy/dx of the line from pointer 0 to pointer 1, with both positions stored for the
        // pivot.
        return (h - f) / (g - e);
    }
}
