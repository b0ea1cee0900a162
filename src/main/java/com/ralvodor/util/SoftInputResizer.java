/*
 * Resizes an activity's root content view to the visible window height, so the on-screen keyboard
 * does not cover it. attach builds an instance that registers a global layout listener on the
 * first child of android.R.id.content. On each layout pass, if the visible height has changed, the
 * listener sets that child's layout height and requests a new layout.
 */
package com.ralvodor.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftInputResizer {
    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    private int previousHeight;

    public static void attach(Activity activity) {
        new SoftInputResizer(activity);
    }

    /**
     * The listener keeps this instance reachable, so attach needs no reference. The child's layout
     * params must be FrameLayout.LayoutParams for the cast to succeed.
     */
    private SoftInputResizer(final Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        ViewTreeObserver observer = contentView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                resizeContent(activity);
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void resizeContent(Activity activity)
    {
        int visibleHeight = computeVisibleHeight();
        if (visibleHeight != previousHeight)
        {
            int screenHeight = contentView.getRootView().getHeight();
            int heightDiff = screenHeight - visibleHeight;
            int resizedHeight;
            // A gap over a quarter of the root height counts as a keyboard. With a 2000-pixel root
            // and 1200 visible, 800 > 500, so the height becomes 1200; with 1900 visible, 100 <
            // 500, so it becomes the full 2000.
            if (heightDiff > (screenHeight / 4))
            {
                // keyboard probably just became visible
                resizedHeight = screenHeight - heightDiff;
            }
            else
            {
                // keyboard probably just became hidden
                resizedHeight = screenHeight;
            }
            contentParams.height = resizedHeight;
            contentView.requestLayout();
            previousHeight = visibleHeight;
        }
    }

    private int computeVisibleHeight()
    {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Height of the window area not covered by system windows such as the keyboard.
        return r.bottom - r.top;
    }
}
