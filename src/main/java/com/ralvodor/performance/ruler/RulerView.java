package com.ralvodor.performance.ruler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A ruler layer: a tick every step pixels, offset from the edge, drawn with paint.
 */
public abstract class RulerView extends LayerView {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int step = 5;
    protected int offset;
    protected int tickHalfLength;

    public RulerView(Context context) {
        super(context);
        paint.setColor(Color.RED);
        paint.setTextSize(dp2px(10));
        offset = dp2px(10);
        tickHalfLength = dp2px(3);
    }

    protected int dp2px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
