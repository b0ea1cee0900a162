/*
 * ScrollView that forwards each size change, after the superclass has handled it, to one optional
 * listener set through setScrollListener; passing null stops the forwarding.
 */
package com.ralvodor.community.writepost;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomSrcollView extends ScrollView{
    ScrollListener scrollListener;
    public CustomSrcollView(Context context) {
        super(context);
    }
    public CustomSrcollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSrcollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(scrollListener != null){
            scrollListener.onSizeChanged2( w,  h,  oldw,  oldh);
        }
    }

    /**
     * Receives the new width and height followed by the old ones, exactly as onSizeChanged got
     * them.
     */
    public interface ScrollListener{
        void onSizeChanged2(int w, int h, int oldw, int oldh);

    }

    public void setScrollListener(ScrollListener scrollListener){
        this.scrollListener = scrollListener;
    }
}
