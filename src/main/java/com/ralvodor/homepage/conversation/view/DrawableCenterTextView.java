/*
 * A TextView that centres its compound left drawable and its text together as one block. Before
 * the normal drawing, onDraw shifts the canvas right. The shift is computed from the text width,
 * the compound padding and the intrinsic width of one fixed resource drawable, which is loaded on
 * the first draw.
 */
package com.ralvodor.homepage.conversation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

/**
 * 可以使得drawableLeft居中显示
 *
 */
public class DrawableCenterTextView extends TextView {

    /**
     * Used only for its intrinsic width. It is loaded lazily in onDraw and kept for later draws.
     */
    Drawable drawable;

    public DrawableCenterTextView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if(drawable == null) {
            drawable = getResources().getDrawable(R.drawable.msg_item_identify);
        }

        if(drawable != null) {
            float textWidth = getPaint().measureText(getText().toString());

            int drawablePadding = getCompoundDrawablePadding();
            int drawableWidth = drawable.getIntrinsicWidth();
            float bodyWidth = textWidth + drawableWidth + drawablePadding;
            // This shifts by half the free space. For example, a view 300 wide with text 100,
            // drawable 24 and padding 8 gives a body of 132, so the shift is (300 - 132) / 2 = 84.
            // If the body is wider than the view, the shift becomes negative.
            canvas.translate((getWidth() - bodyWidth) / 2, 0);
        }

        super.onDraw(canvas);
    }
}
