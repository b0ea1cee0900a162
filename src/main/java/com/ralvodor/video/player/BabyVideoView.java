/*
 * VideoView subclass that adds no behavior; each constructor only forwards its arguments to the
 * matching VideoView constructor.
 */
package com.ralvodor.video.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class BabyVideoView extends VideoView {
    public BabyVideoView(Context context) {
        super(context);
    }

    public BabyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BabyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
