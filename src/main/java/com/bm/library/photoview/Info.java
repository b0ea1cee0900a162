/*
 * Snapshot of an image's crop, image, display and base rectangles, plus its scale, rotation and
 * scale type.
 */
package com.bm.library.photoview;

import android.graphics.RectF;
import android.widget.ImageView;

public class Info {
    public Info(RectF cropRect, RectF imageRect, RectF displayRect, RectF baseRect, float scale, float rotation, ImageView.ScaleType scaleType) {
        // The RectF fields below are initialized before this body runs, so set() has a target;
        // copying keeps later changes to the caller's rects out.
        this.cropRect.set(cropRect);
        this.imageRect.set(imageRect);
        this.displayRect.set(displayRect);
        this.baseRect.set(baseRect);
        this.scale = scale;
        this.scaleType = scaleType;
        this.rotation = rotation;
    }

    RectF cropRect = new RectF();
    RectF imageRect = new RectF();
    RectF displayRect = new RectF();
    RectF baseRect = new RectF();

    ImageView.ScaleType scaleType;

    float scale;
    float rotation;
}
