/*
 * ListView that tells the pull framework whether it sits at its top or bottom edge, with each
 * check gated by its own enabled flag. Each constructor installs one ScrollListener that pauses
 * and resumes image loading. setOnScrollListener is overridden to store the caller's listener as
 * that wrapper's delegate, so both run on each scroll event. The nested ScrollListener is shared
 * with PullableExpandableListView.
 */
package pull.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lantemex.ImageLoadHelper;

import pull.Pullable;

/**
 * ListView implements Pullable
 */
public class PullableListView extends ListView implements Pullable {

    private boolean topEnabled = true; // 是否允许顶部拉动

    private boolean bottomEnabled = true; // 是否允许底部拉动

    private ScrollListener scrollListener;

    public PullableListView(Context context) {
        super(context);
        initScrollListener(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener(context);
    }

    public PullableListView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener(context);
    }

    private void initScrollListener(Context context) {
        scrollListener = new ScrollListener();
        // Goes to super because the override below only sets the delegate; calling it here would
        // leave the list with no listener registered.
        super.setOnScrollListener(scrollListener);
    }

    @Override
    public boolean isAtTop() {
        int firstVisibleItem = getFirstVisiblePosition();
        final int count = getCount();
        final View firstVisibleChild = getChildAt(0);
        // An empty list counts as at top. Otherwise adapter position 0 must be the first visible
        // row with its top at or below the list's top edge, so a first row that is partly scrolled
        // off does not count.
        return topEnabled && (count == 0 || firstVisibleItem == 0 && (firstVisibleChild != null && firstVisibleChild.getTop() >= 0));
    }

    @Override
    public boolean isAtBottom() {

        int lastVisibleItem = getLastVisiblePosition();
        int firstVisibleItem = getFirstVisiblePosition();

        final int count = getCount();
        // Converts the last adapter position to a visible-child index: with first 20 and last 25,
        // this is child 5.
        final int lastVisibleChildIndex = lastVisibleItem - firstVisibleItem;
        final View lastVisibleChild = getChildAt(lastVisibleChildIndex);
        // The last adapter row must be visible with its bottom at or above the measured height, so
        // a row cut off at the bottom does not count.
        return bottomEnabled && (count == 0 || lastVisibleItem == count - 1
                && (lastVisibleChild != null && lastVisibleChild.getBottom() <= getMeasuredHeight()));
    }

    @Override
    public void setBottomEnabled(boolean enabled) {
        bottomEnabled = enabled;
    }

    @Override
    public void setTopEnabled(boolean enabled) {
        topEnabled = enabled;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Passing null stops the forwarding, but image pausing stays in place.
        scrollListener.setDelegate(l);
    }

    /**
     * Wraps an optional listener: it handles image-request pausing itself and passes both
     * callbacks on when a delegate is set.
     */
    public static class ScrollListener implements OnScrollListener {

        private OnScrollListener delegate;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Image requests resume when scrolling goes idle and are paused in every other scroll
            // state, before the delegate sees the change.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {//停止滚动
                ImageLoadHelper.resumeRequests(view.getContext());
            } else {
                ImageLoadHelper.pauseRequests(view.getContext());
            }
            if (delegate != null) {
                delegate.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (delegate != null) {
                // Only forwards; scroll position changes do not affect image requests.
                delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        public void setDelegate(OnScrollListener delegate) {
            this.delegate = delegate;
        }
    }

}
