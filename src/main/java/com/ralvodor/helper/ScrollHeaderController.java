package com.ralvodor.helper;

import android.view.View;
import android.widget.AbsListView;

/**
 * Keeps a floating group header over a list: it follows the group of the first visible row, is
 * hidden where there is none (state 0), sits at the top inside a group (state 1) and is pushed up
 * by the next group's first row (state 2).
 */
public class ScrollHeaderController implements AbsListView.OnScrollListener {

    /** The list's adapter tells the state of a row and fills the header for it. */
    public interface HeaderCallback {
        int getHeaderState(int position);

        void applyAlpha(View header, int position, int alpha);
    }

    private final View header;
    private final AbsListView listView;
    private final HeaderCallback callback;

    public ScrollHeaderController(View header, AbsListView listView, HeaderCallback callback) {
        this.header = header;
        this.listView = listView;
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (header == null || callback == null) {
            return;
        }
        int state = callback.getHeaderState(firstVisibleItem);
        if (state == 0) {
            header.setVisibility(View.GONE);
            return;
        }
        float offset = 0;
        if (state == 2) {
            View first = listView.getChildAt(0);
            int height = header.getHeight();
            if (first != null && height > 0 && first.getBottom() < height) {
                offset = first.getBottom() - height;
            }
        }
        header.setTranslationY(offset);
        callback.applyAlpha(header, firstVisibleItem, 255);
        header.setVisibility(View.VISIBLE);
    }
}
