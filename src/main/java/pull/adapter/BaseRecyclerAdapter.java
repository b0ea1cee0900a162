/*
 * Keeps a list of items behind a RecyclerView adapter and hands row creation and binding to the
 * two abstract hooks a subclass supplies. getItemCount and getItem read the list directly. setData
 * replaces the list and addData appends to it, and each change is followed by a full
 * notifyDataSetChanged, so every visible row is rebound.
 */
package pull.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items; subclasses create and fill the rows in
 * onCreateItemHolder and onBindItemHolder.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {
    protected Context context;
    private List<T> data;

    public BaseRecyclerAdapter(Context context) {
        this(context, null);
    }

    public BaseRecyclerAdapter(Context context, List<T> data) {
        this.context = context;
        // A null list becomes an empty ArrayList, so getItemCount and getItem never meet null.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Shows these items instead of the current ones (null shows none).
     */
    public void setData(List<T> items) {
        data = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public void addData(List<T> items) {
        if (items != null && !items.isEmpty()) {
            // The list is copied into a new ArrayList before addAll unless it already is one, so a
            // fixed-size list passed in (such as one from Arrays.asList) can still grow. After the
            // copy, the caller's list no longer sees additions. Null or empty input does nothing
            // and sends no notify.
            if (!(data instanceof ArrayList)) {
                data = new ArrayList<T>(data);
            }
            data.addAll(items);
            notifyDataSetChanged();
        }
    }

    public T getItem(int position) {
        // The position is the adapter's own, with no offset; a position outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    public abstract ViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemHolder(ViewHolder holder, int position);

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
