/*
 * ExpandableListView that tells the pull framework whether it sits at its top or bottom edge, with
 * each check gated by its own enabled flag. It reuses PullableListView's ScrollListener, so image
 * requests pause while scrolling. A listener passed to setOnScrollListener is forwarded to and
 * does not replace that wrapper.
 */
package pull.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import pull.Pullable;

/**
 * ExpandableListView implements Pullable
 */
public class PullableExpandableListView extends ExpandableListView implements Pullable {

    private boolean topEnabled = true; // 是否允许顶部拉动

    private boolean bottomEnabled = true; // 是否允许底部拉动

    private PullableListView.ScrollListener scrollListener;

    public PullableExpandableListView(Context context) {
        super(context);
        initScrollListener(context);
    }

    public PullableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener(context);
    }

    public PullableExpandableListView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener(context);
    }

    private void initScrollListener(Context context) {
        scrollListener = new PullableListView.ScrollListener();
        // Calls super because this class's setOnScrollListener only stores a delegate; the wrapper
        // itself must be registered with the list.
        super.setOnScrollListener(scrollListener);
    }

    @Override
    public boolean isAtTop() {
        int firstVisibleItem = getFirstVisiblePosition();
        final int count = getCount();
        final View firstVisibleChild = getChildAt(0);
        // An empty list counts as at top. Otherwise position 0 must be the first visible row, and
        // its top must not lie above the list's top edge.
        return topEnabled && (count == 0 || firstVisibleItem == 0 && (firstVisibleChild != null && firstVisibleChild.getTop() >= 0));
    }

    @Override
    public boolean isAtBottom() {

        int lastVisibleItem = getLastVisiblePosition();
        int firstVisibleItem = getFirstVisiblePosition();

        final int count = getCount();
        // getChildAt takes a visible-child index, so the adapter position is converted: with rows
        // 10 to 14 visible, the last one is child 4.
        final int lastVisibleChildIndex = lastVisibleItem - firstVisibleItem;
        final View lastVisibleChild = getChildAt(lastVisibleChildIndex);
        // Also true when empty. Otherwise the last row must be visible with its bottom within the
        // measured height.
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
        scrollListener.setDelegate(l);
    }

}
