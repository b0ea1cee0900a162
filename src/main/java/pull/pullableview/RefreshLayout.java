/*
 * Puts a RecyclerView inside a SwipeRefreshLayout and shows the caller's adapter through a wrapper
 * adapter. The wrapper lays out rows in this order: the header views, then either the single empty
 * view or the inner items, then an optional footer row. Changes in the inner adapter reach the
 * wrapper through a registered observer that forces a full refresh. Binding the footer posts a
 * check that calls onLoadMore once; it stays blocked until finishLoadMore clears the flag. A swipe
 * clears noMoreData and calls onRefresh, and the caller ends it with finishRefresh.
 */
package pull.pullableview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A pull-to-refresh list: a RecyclerView inside a SwipeRefreshLayout. Header views sit above the
 * items, an empty view replaces them when there are none, and when load-more is on, the load-more
 * row coming into view asks the listener for the next page (until setNoMoreData(true)).
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Header i has view type TYPE_HEADER_BASE + i, so each header gets its own holder. The empty
     * and footer types sit just above Integer.MIN_VALUE, below every header type.
     */
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE / 2;
    private static final int TYPE_EMPTY = Integer.MIN_VALUE + 1;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 2;

    private final RecyclerView recyclerView;
    private final List<View> headers = new ArrayList<View>();
    private final WrapperAdapter wrapper = new WrapperAdapter();
    private RecyclerView.Adapter inner;
    private View emptyView;
    private TextView footerView;
    private OnRefreshListener listener;
    private boolean loadMoreEnabled;
    private boolean noMoreData;
    private boolean loadingMore;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(wrapper);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Every swipe passes through this inner listener. It clears noMoreData so load-more can
        // run again after a refresh. With no listener set, it stops the spinner at once instead of
        // leaving it running.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                noMoreData = false;
                if (listener != null) {
                    listener.onRefresh();
                } else {
                    setRefreshing(false);
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * This overload takes the layout's own two-method listener; the framework's listener was
     * already set in the constructor.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The observer moves from the old adapter to the new one, so a replaced adapter no longer
        // refreshes the wrapper.
        if (inner != null) {
            inner.unregisterAdapterDataObserver(observer);
        }
        inner = adapter;
        if (inner != null) {
            inner.registerAdapterDataObserver(observer);
        }
        wrapper.notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        headers.add(header);
        wrapper.notifyDataSetChanged();
    }

    public void setEmptyView(View view) {
        emptyView = view;
        wrapper.notifyDataSetChanged();
    }

    public void setRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        wrapper.notifyDataSetChanged();
    }

    public void setPullEnabled(boolean refresh, boolean loadMore) {
        setRefreshEnabled(refresh);
        setLoadMoreEnabled(loadMore);
    }

    /**
     * True blocks maybeLoadMore and changes the footer text on the next bind. A swipe refresh sets
     * it back to false.
     */
    public void setNoMoreData(boolean noMore) {
        noMoreData = noMore;
        wrapper.notifyDataSetChanged();
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    /**
     * Clears the in-flight flag and rebinds only the footer, which is always the wrapper's last
     * row. That bind posts another maybeLoadMore while noMoreData is false.
     */
    public void finishLoadMore() {
        loadingMore = false;
        if (showFooter()) {
            wrapper.notifyItemChanged(wrapper.getItemCount() - 1, Boolean.TRUE);
        }
    }

    /**
     * Runs when the load-more row comes into view: the next page is asked for once, until
     * finishLoadMore.
     */
    private void maybeLoadMore() {
        // Each guard blocks a request: load-more off, last page reached, a page still loading,
        // nobody to ask, or a swipe refresh running.
        if (!loadMoreEnabled || noMoreData || loadingMore || listener == null || isRefreshing()) {
            return;
        }
        loadingMore = true;
        listener.onLoadMore();
    }

    private int dataCount() {
        return inner == null ? 0 : inner.getItemCount();
    }

    private boolean showEmpty() {
        // With no inner adapter, dataCount is 0, so a set empty view shows then too.
        return emptyView != null && dataCount() == 0;
    }

    private boolean showFooter() {
        // An empty list shows no load-more row, so onLoadMore can't fire before the first page
        // arrives.
        return loadMoreEnabled && dataCount() > 0;
    }

    /**
     * Every change kind, range changes included, becomes a full notifyDataSetChanged. Wrapper
     * positions are shifted by the header count, and the empty and footer rows can appear or
     * vanish with the item count.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapper.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapper.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapper.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapper.notifyDataSetChanged();
        }
    };

    private static class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }

    private class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Example: 2 headers, 5 items and load-more on give 2+5+1 = 8 rows; 2 headers, no
            // items and an empty view give 2+1+0 = 3.
            return headers.size() + (showEmpty() ? 1 : dataCount()) + (showFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                return TYPE_HEADER_BASE + position;
            }
            int p = position - headers.size();
            if (showEmpty()) {
                return p == 0 ? TYPE_EMPTY : TYPE_FOOTER;
            }
            if (p < dataCount()) {
                // Inner positions are offset by the header count: with 2 headers, wrapper position
                // 3 is inner position 1.
                return inner.getItemViewType(p);
            }
            return TYPE_FOOTER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The type maps back to an index into headers, so TYPE_HEADER_BASE + 1 builds the
            // second header.
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headers.size()) {
                return new FixedHolder(detach(headers.get(viewType - TYPE_HEADER_BASE)));
            }
            if (viewType == TYPE_EMPTY) {
                return new FixedHolder(detach(emptyView));
            }
            if (viewType == TYPE_FOOTER) {
                // The footer TextView is made once and reused for every footer holder, with 12dp
                // padding scaled by screen density.
                if (footerView == null) {
                    footerView = new TextView(parent.getContext());
                    footerView.setGravity(Gravity.CENTER);
                    int pad = (int) (12 * getResources().getDisplayMetrics().density);
                    footerView.setPadding(pad, pad, pad, pad);
                    footerView.setLayoutParams(new RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // detach is needed because a view that still has a parent can't be added to the
                // RecyclerView.
                return new FixedHolder(detach(footerView));
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is recomputed from the position, which gives the same answer
            // getItemViewType gave when the holder was made.
            int type = getItemViewType(position);
            if (type == TYPE_FOOTER) {
                footerView.setText(noMoreData ? "没有更多了" : "加载中…");
                if (!noMoreData) {
                    // The check is posted, so onLoadMore, and any notify the listener makes, runs
                    // after the current layout pass. RecyclerView rejects adapter changes made
                    // while it computes a layout.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            maybeLoadMore();
                        }
                    });
                }
                return;
            }
            // Header and empty rows are fixed views with nothing to bind.
            if (holder instanceof FixedHolder) {
                return;
            }
            // Subtracting the header count maps back to the inner adapter's position, as in
            // getItemViewType.
            inner.onBindViewHolder(holder, position - headers.size());
        }

        private View detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Rows of a RecyclerView need RecyclerView.LayoutParams. Other params are replaced
            // with full width and wrap-content height, which drops the view's old size.
            if (view.getLayoutParams() == null || !(view.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return view;
        }
    }
}
