/*
 * Backs a ListView with a list that callers replace or grow through the add and remove methods,
 * each of which asks the list to redraw; getView recycles row views together with their holders.
 */
package com.ralvodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over a list of items: a row is inflated from getLayoutId(), its views are
 * found once by createViewHolder and kept in the row's keyed tag (R.id.holder_tag), and bindView
 * fills them for each item.
 * Subclasses that build their rows themselves override getView instead.
 */
public class BaseListAdapter<T, VH extends BaseViewHolder> extends BaseAdapter {
    private Context context;
    private List<T> data;

    public BaseListAdapter() {
        this(null, null);
    }

    public BaseListAdapter(Context context) {
        this(context, null);
    }

    public BaseListAdapter(Context context, List<T> data) {
        this.context = context;
        // The given list is kept, not copied, so later changes the caller makes to it show on the
        // next redraw.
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
            // A list that is not an ArrayList, such as a fixed-size one, is first copied into a
            // new ArrayList so it can grow; from then on the caller's list is no longer shared.
            if (!(data instanceof ArrayList)) {
                data = new ArrayList<T>(data);
            }
            data.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void addItem(T item) {
        if (!(data instanceof ArrayList)) {
            data = new ArrayList<T>(data);
        }
        data.add(item);
        notifyDataSetChanged();
    }

    public void addItem(int index, T item) {
        if (!(data instanceof ArrayList)) {
            data = new ArrayList<T>(data);
        }
        data.add(index, item);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        if (!(data instanceof ArrayList)) {
            data = new ArrayList<T>(data);
        }
        // Nothing is redrawn when the item was not in the list, though the copy above still
        // happens.
        if (data.remove(item)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    public int getLayoutId() {
        return 0;
    }

    public VH createViewHolder(View view) {
        return null;
    }

    public void bindView(int position, View view, VH holder, T item) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            // Without a context from the constructor, the parent's context inflates the row.
            Context c = context != null ? context : parent.getContext();
            convertView = LayoutInflater.from(c).inflate(getLayoutId(), parent, false);
            holder = createViewHolder(convertView);
            // A holder that left itemView unset gets the row view, so bindView can reach it
            // through the holder.
            if (holder != null && holder.itemView == null) {
                holder.itemView = convertView;
            }
            convertView.setTag(com.ralvodor.teacher.R.id.holder_tag, holder);
        } else {
            // A recycled row reuses the holder stored when it was inflated; with the default
            // createViewHolder that holder is null and bindView gets null.
            holder = (VH) convertView.getTag(com.ralvodor.teacher.R.id.holder_tag);
        }
        bindView(position, convertView, holder, getItem(position));
        return convertView;
    }
}
