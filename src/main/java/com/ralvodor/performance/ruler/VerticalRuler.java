/*
 * Draws a vertical ruler strip: a spine line shifted right by offset, short ticks every step
 * pixels down the full height, and a longer labeled tick every tenth tick.
 */
package com.ralvodor.performance.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.ralvodor.sharelibrary.R;

public class VerticalRuler extends RulerView {

    public VerticalRuler(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.sak_vertical_measure);
    }

    @Override
    public ViewGroup.LayoutParams configureLayout(ViewGroup.LayoutParams params) {
        // A fixed 60dp-wide strip stretched to the parent's full height.
        params.width = dp2px(60);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return params;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        //水平平移原点
        canvas.translate(offset,0);
        //竖线
        canvas.drawLine(0, 0, 0, height, paint);
        // step must be positive, since it is both the loop increment and a divisor.
        for (int i = 0; i <= height; i+=step) {
            //横线
            canvas.drawLine(-tickHalfLength, i, tickHalfLength, i, paint);
            // The tick index i/step, doubled, is a multiple of 20 only when the index is a
            // multiple of 10; for example i = 10*step gives index 10, doubled 20, so that tick
            // gets a long line labeled "i/20".
            if (((i/step) << 1) % 20 == 0 ){
                //长的横线
                canvas.drawLine(-offset * 2, i, offset * 2, i, paint);
                //文字
                canvas.drawText(String.valueOf(i) + "/" + ((i/step) << 1), offset, i + paint.getTextSize()/2, paint);
            }
        }
    }
}
