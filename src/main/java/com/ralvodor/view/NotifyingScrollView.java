/*
 * A ScrollView that forwards each scroll change to one optional listener, so other code can react
 * to the scroll offset. Below API 11 it also reports zero fading-edge strength at top and bottom.
 */
package com.ralvodor.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NotifyingScrollView extends ScrollView {
    public interface ScrollListener {
        void onScroll(ScrollView source, int l, int t, int oldl, int oldt);
    }

    private ScrollListener scrollListener;

    /**
     * Never changed in the code shown here, so the fading-edge suppression below depends only on
     * the API level.
     */
    private boolean suppressFadingEdge = true;

    public NotifyingScrollView(Context context) {
        super(context);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The base handling runs first, then the listener gets the new and old offsets with this view
     * as the source.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScroll(this, l, t, oldl, oldt);
        }
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null stops notifications.
     */
    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        if (suppressFadingEdge && Build.VERSION.SDK_INT < 11) {
            return 0.0f;
        } else {
            return super.getTopFadingEdgeStrength();
        }
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        if (suppressFadingEdge && Build.VERSION.SDK_INT < 11) {
            return 0.0f;
        } else {
            return super.getBottomFadingEdgeStrength();
        }
    }
}
