package com.ralvodor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView of a chat bubble picture.
 */
public class MBubbleImageView extends ImageView {

    public MBubbleImageView(Context context) {
        super(context);
    }

    public MBubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
