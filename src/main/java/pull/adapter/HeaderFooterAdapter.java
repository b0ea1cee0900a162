/*
 * Shows header views, then data items, then footer views as one run of adapter positions: headers
 * take [0, h), data [h, h+d) and footers [h+d, h+d+f). Each header or footer view's hashCode is
 * both its view type and its key in a view cache, so createHolder wraps the existing view instead
 * of asking the subclass to build one. Subclasses create and bind data holders and may vary data
 * view types. Header and footer holders are not bound, and grid and staggered grid layouts give
 * them the full row width.
 */
package pull.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 带有头尾的adapter
 *
 * @param <T>
 **/
public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter {

    public static final int NO_POSITION = -1;

    protected Context context;
    //数据源
    private List<T> items;

    //header数据源
    private List<View> headers;
    //footers数据源
    private List<View> footers;

    /**
     * Maps a header or footer view's hashCode to the view itself. The add methods fill it, the
     * remove methods clear it and createHolder reads it.
     */
    private SparseArray<View> viewCache;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((HeaderFooterHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        applyFullSpan((HeaderFooterAdapter.HeaderFooterHolder) holder);
    }

    public HeaderFooterAdapter(Context context) {
        this(context, null);
    }

    public HeaderFooterAdapter(Context context, List<T> items) {
        this.context = context;
        // A null list becomes an empty ArrayList, so items is not null after construction. A list
        // passed in is kept by reference, so later changes made through this adapter change that
        // list too.
        this.items = items == null ? new ArrayList<T>() : items;
        this.headers = new ArrayList<>();
        this.footers = new ArrayList<>();
        viewCache = new SparseArray<>();
    }

    public HeaderFooterHolder createHolder(ViewGroup parent, int viewType) {
        // A hit means viewType is the hashCode of a registered header or footer; any other type
        // falls through to the subclass.
        View view = viewCache.get(viewType);
        return view != null ? new HeaderFooterHolder(view) : createDataViewHolder(parent, viewType);
    }

    public void bindViewHolder(HeaderFooterHolder holder, int position) {
        int headerCount = getHeaderCount();
        int footerCount = getFooterCount();
        int dataCount = getDataCount();

        // Header positions fail this test and footer positions fail the next one. Example with 2
        // headers and 3 items: position 4 binds item 2, and position 5 is the first footer and is
        // skipped.
        if (holder != null && (position < 0 || position >= headerCount)) {
            if (position < headerCount + dataCount) {
                int dataPosition = position - headerCount;
                // The item is stored on the holder under its data position, so
                // getTag(dataPosition) returns it later.
                holder.setTag(dataPosition, items.get(dataPosition));
                bindDataViewHolder(holder, dataPosition);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderCount();
        int footerCount = getFooterCount();
        int dataCount = getDataCount();

        int viewType = -1;
        if (position >= 0 && position < headerCount) {
            View header = headers.get(position);
            viewType = header == null ? -1 : header.hashCode();
        } else if (position < headerCount + dataCount) {
            viewType = getDataItemViewType(position - headerCount);
        } else if (position < headerCount + dataCount + footerCount) {
            View footer = footers.get(position - headerCount - dataCount);
            viewType = footer == null ? -1 : footer.hashCode();
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return getDataCount() + getHeaderCount() + getFooterCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Applies only to grids: a data item takes one span and a header or footer takes the whole
        // row. With span count 3, a header returns 3 and each item returns 1, so three items share
        // a row. The layout manager must already be set when the adapter is attached, or no lookup
        // is installed.
        if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean isDataPosition = isDataPosition(position);
                    return isDataPosition ? 1 : gridLayoutManager.getSpanCount();
                }
            });
        }
    }

    public void applyFullSpan(HeaderFooterAdapter.HeaderFooterHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            // Only headers and footers are switched to full span here; data items keep the span
            // their params already hold.
            if (!isDataPosition(holder.getAdapterPosition())) {
                p.setFullSpan(true);
            }
        }
    }

    private boolean isDataPosition(int position) {
        int headerCount = getHeaderCount();
        int dataCount = getDataCount();

        return position >= headerCount && position < headerCount + dataCount;
    }

    public abstract HeaderFooterHolder createDataViewHolder(ViewGroup parent, int viewType);

    public abstract void bindDataViewHolder(HeaderFooterHolder holder, int position);

    /**
     * By default every data item has type 0. An override must not return the hashCode of a
     * registered header or footer, or createHolder would hand back that view.
     */
    public int getDataItemViewType(int dataPosition) {
        return 0;
    }

    public List<View> getHeaders() {
        return headers;
    }

    public List<View> getFooters() {
        return footers;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        // Null empties the current list in place, and a non-null list replaces it by reference.
        // Neither path notifies the RecyclerView, so the caller must.
        if (items == null) {
            this.items.clear();
        } else {
            this.items = items;
        }
    }

    public SparseArray<View> getViewCache() {
        return viewCache;
    }

    public int getHeaderCount() {
        return headers == null ? 0 : headers.size();
    }

    public int getFooterCount() {
        return footers == null ? 0 : footers.size();
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public int getDataItemCount() {
        return getDataCount();
    }

    public Context getContext() {
        return context;
    }

    public void addHeader(View headerView) {
        // The view is cached before the notify so createHolder can find it for the new position.
        // It is inserted just after the last header: with 2 headers, the new one lands at position
        // 2.
        viewCache.put(headerView.hashCode(), headerView);
        int oldHeaderCount = getHeaderCount();
        headers.add(headerView);
        notifyItemInserted(oldHeaderCount);
    }

    public boolean removeHeader(View headerView) {
        viewCache.remove(headerView.hashCode());
        // The index is read before removal because notifyItemRemoved needs the old position; a
        // view that is not in the list triggers a full refresh instead.
        int index = headers.indexOf(headerView);
        boolean result = headers.remove(headerView);
        if (index > -1) {
            notifyItemRemoved(index);
        } else {
            notifyDataSetChanged();
        }
        return result;
    }

    public void addFooter(View footerView) {
        viewCache.put(footerView.hashCode(), footerView);
        // The old total is the position just past the last footer. With 1 header, 4 items and no
        // footers, the new footer is inserted at 5.
        int oldCount = getItemCount();
        footers.add(footerView);
        notifyItemInserted(oldCount);
    }

    public boolean removeFooter(View footerView) {
        viewCache.remove(footerView.hashCode());
        int index = footers.indexOf(footerView);
        boolean result = footers.remove(footerView);
        if (index > -1) {
            // Turns the footer index into an adapter position by adding the header and data
            // counts.
            notifyItemRemoved(index + getHeaderCount() + getDataCount());
        } else {
            notifyDataSetChanged();
        }
        return result;
    }

    public void addItem(T data) {
        // New items go after the last data item and before the first footer: with 2 headers and 3
        // items, the insert is at 5.
        int position = getHeaderCount() + getDataCount();
        items.add(data);
        notifyItemInserted(position);
    }

    public void addAllItems(List<T> datas) {
        int position = getHeaderCount() + getDataCount();
        items.addAll(datas);
        notifyItemRangeInserted(position, datas.size());
    }

    /**
     * The quiet methods change the list without notifying, so the RecyclerView keeps its old count
     * until the caller notifies, for example with notifyDataSetChanged.
     */
    public void addItemQuietly(T data) {
        items.add(data);
    }

    public void clearItems() {
        items.clear();
    }

    public void addItemsQuietly(Collection<T> collection) {
        items.addAll(collection);
    }

    public static class HeaderFooterHolder extends RecyclerView.ViewHolder {

        /**
         * Created on the first setTag call; until then getTag returns null.
         */
        private SparseArray<Object> tags;

        public HeaderFooterHolder(View itemView) {
            super(itemView);
        }

        public void setTag(int key, Object tag) {
            if (tags == null) {
                tags = new SparseArray<>();
            }
            tags.put(key, tag);
        }

        public Object getTag(int key) {
            return tags == null ? null : tags.get(key);
        }

    }
}
