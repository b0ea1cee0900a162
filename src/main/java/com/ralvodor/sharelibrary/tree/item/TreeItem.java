package com.ralvodor.sharelibrary.tree.item;

import com.ralvodor.sharelibrary.tree.adpater.TreeAdapter;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.sharelibrary.tree.node.TreeGroup;

/**
 * One row of a TreeAdapter: it names its layout, binds its views and handles its click.
 */
public abstract class TreeItem<D> {

    protected D data;
    protected TreeAdapter adapter;
    private TreeGroup parent;
    private ItemClickListener clickListener;
    private int spanSize;

    public TreeItem(D data) {
        this.data = data;
    }

    public D getData() {
        return data;
    }

    public abstract int getLayoutId();

    public abstract void bindViewHolder(TreeViewHolder holder);

    /** Called when the adapter takes the item; args are the adapter's arguments. */
    public void attach(TreeAdapter adapter, Object... args) {
        this.adapter = adapter;
    }

    public TreeGroup getParent() {
        return parent;
    }

    public void setParent(TreeGroup parent) {
        this.parent = parent;
    }

    public boolean isClickable() {
        return clickListener != null;
    }

    public void onClick() {
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    public TreeItem<D> setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /** Columns taken in a grid; 0 takes the whole row. */
    public int getSpanSize() {
        return spanSize;
    }

    public TreeItem<D> setSpanSize(int spanSize) {
        this.spanSize = spanSize;
        return this;
    }

    public interface ItemClickListener {
        void onClick();
    }
}
