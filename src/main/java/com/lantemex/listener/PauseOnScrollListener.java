/*
 * Ties Glide's request pausing for one context to a list's scroll state, then forwards the scroll
 * calls to a wrapped listener.
 */
package com.lantemex.listener;

import android.content.Context;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;

/**
 * Pauses image loading while a list scrolls (or flings) and resumes it when the list stops; the
 * list's own scroll listener, if any, still gets every call.
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {
    private final Context context;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final AbsListView.OnScrollListener externalListener;

    public PauseOnScrollListener(Context context, boolean pauseOnScroll, boolean pauseOnFling) {
        this(context, pauseOnScroll, pauseOnFling, null);
    }

    public PauseOnScrollListener(Context context, boolean pauseOnScroll, boolean pauseOnFling,
                                 AbsListView.OnScrollListener customListener) {
        this.context = context;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.externalListener = customListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        try {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // Idle always resumes, whatever the two flags say, so requests paused by
                    // either kind of scroll start again once the list stops.
                    Glide.with(context).resumeRequests();
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    // A touch scroll with pauseOnScroll false leaves requests in whatever state
                    // the last call set, so an earlier fling pause stays in force.
                    if (pauseOnScroll) {
                        Glide.with(context).pauseRequests();
                    }
                    break;
                case SCROLL_STATE_FLING:
                    if (pauseOnFling) {
                        Glide.with(context).pauseRequests();
                    }
                    break;
                // Any other state value changes nothing in Glide but is still forwarded below.
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
            // Glide refuses a destroyed activity; there is nothing left to pause.
        }
        // The wrapped listener is called after the Glide step, and also when that step threw,
        // because the exception is caught above.
        if (externalListener != null) {
            externalListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // onScroll does nothing itself; it only passes the call through.
        if (externalListener != null) {
            externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
