package com.bm.library.photoview;

import android.graphics.RectF;
import android.widget.ImageView;

public class a_2 {
    /**
     * set() copies each rect into this object's own RectF, so later changes to the caller's rects
     * leave this object unchanged.
     */
    public a_2(RectF cropRect, RectF imageRect, RectF displayRect, RectF baseRect, float scale, float rotation, ImageView.ScaleType scaleType) {
        this.a.set(cropRect);
        this.b.set(imageRect);
        this.c.set(displayRect);
        this.d.set(baseRect);
        this.e = scale;
        this.g = scaleType;
        this.f = rotation;
    }

    RectF a = new RectF();
    RectF b = new RectF();
    RectF c = new RectF();
    RectF d = new RectF();

    ImageView.ScaleType g;

    float e;
    float f;
}
