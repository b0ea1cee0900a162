/*
 * Flattens a list of root TreeItems into the rows a RecyclerView shows. rebuild walks the roots
 * depth first and adds each item to shown, and for an expanded TreeGroup it adds the group's
 * children in order. getItemCount reruns that walk on each call, and getItem goes through
 * getItemCount, so the rows follow the caller's list and expand flags without a separate refresh
 * step. Items the walk reaches are attached with the current arguments and recorded by identity in
 * attached. Each row's layout id doubles as its view type.
 */
package com.ralvodor.sharelibrary.tree.adpater;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.sharelibrary.tree.node.TreeGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * RecyclerView adapter over a tree of TreeItems: each item names its own layout and binds its own
 * views; a TreeGroup's children follow it in the list while it is expanded. The adapter shows the
 * caller's own list: items the caller adds to it later show (and are attached) at the next notify.
 */
public class TreeAdapter<T extends TreeItem> extends RecyclerView.Adapter<TreeViewHolder> {

    protected final Context context;
    private final TreeRecyclerViewType type;
    private List<T> roots = new ArrayList<>();
    /**
     * An identity set, so two items that are equal by equals() are still each attached and
     * tracked.
     */
    private final Set<TreeItem> attached = Collections.newSetFromMap(new IdentityHashMap<TreeItem, Boolean>());
    private final List<TreeItem> shown = new ArrayList<>();
    /**
     * Empty until setArguments is called; items attached before then get no arguments.
     */
    private Object[] arguments = new Object[0];

    public TreeAdapter(Context context, TreeRecyclerViewType type) {
        this.context = context;
        this.type = type;
    }

    public TreeAdapter(Context context, List<T> items) {
        this(context, TreeRecyclerViewType.SHOW_ALL);
        setData(items);
    }

    public TreeRecyclerViewType getType() {
        return type;
    }

    /** Handed to every item's attach(adapter, args). */
    public void setArguments(Object... args) {
        // A null array becomes empty. Every root and its descendants are then attached again with
        // the new arguments, even those already in attached.
        this.arguments = args == null ? new Object[0] : args;
        for (T item : roots) {
            attachTree(item);
        }
    }

    public void setData(List<T> items) {
        // SHOW_ALL opens the root groups; SHOW_COLLAPSE_CHILDS starts them closed.
        setData(items, type == TreeRecyclerViewType.SHOW_ALL);
    }

    /** expand: whether groups start open. */
    public void setData(List<T> items, boolean expand) {
        // Keeps the caller's list itself, so getData returns that same list and later edits to it
        // show at the next notify.
        roots = items != null ? items : new ArrayList<T>();
        // Cleared so every item of the new data is attached fresh with this adapter.
        attached.clear();
        for (T item : roots) {
            attachTree(item);
            // Only root groups get the expand flag; nested groups keep their own, which starts
            // false in TreeGroup.
            if (item instanceof TreeGroup) {
                ((TreeGroup) item).setExpand(expand);
            }
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return roots;
    }

    private void attachTree(TreeItem item) {
        item.attach(this, arguments);
        attached.add(item);
        if (item instanceof TreeGroup) {
            // getChildren builds a group's children on first call, so attaching a group is what
            // runs its buildChildren.
            for (Object child : ((TreeGroup<?>) item).getChildren()) {
                attachTree((TreeItem) child);
            }
        }
    }

    private void rebuild() {
        shown.clear();
        for (T item : roots) {
            addShown(item);
        }
    }

    private void addShown(TreeItem item) {
        // Picks up items added to the tree after setData and attaches them on first reach.
        if (!attached.contains(item)) {
            attachTree(item);
        }
        shown.add(item);
        if (item instanceof TreeGroup && ((TreeGroup) item).isExpand()) {
            for (Object child : ((TreeGroup<?>) item).getChildren()) {
                addShown((TreeItem) child);
            }
        }
    }

    public TreeItem getItem(int position) {
        // getItemCount rebuilds shown first, so the bounds check and the lookup see the current
        // tree. RecyclerView.NO_POSITION (-1) yields null.
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return shown.get(position);
    }

    @Override
    public int getItemCount() {
        rebuild();
        return shown.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id is used as the view type, so onCreateViewHolder can inflate it directly.
        return getItem(position).getLayoutId();
    }

    @Override
    public TreeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        final TreeViewHolder holder = new TreeViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because rows shift when groups open or
                // close.
                TreeItem item = getItem(holder.getAdapterPosition());
                if (item == null || !item.isClickable()) {
                    return;
                }
                item.onClick();
                // A TreeGroup counts as clickable even without a listener. In SHOW_ALL, clicks run
                // the item's listener but leave groups as they are.
                if (item instanceof TreeGroup && type == TreeRecyclerViewType.SHOW_COLLAPSE_CHILDS) {
                    TreeGroup group = (TreeGroup) item;
                    group.setExpand(!group.isExpand());
                    // A full refresh, since the number of rows shown changes with the toggle.
                    notifyDataSetChanged();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(TreeViewHolder holder, int position) {
        getItem(position).bindViewHolder(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    TreeItem item = getItem(position);
                    // No item, or a span of 0 or less, takes the whole row: with 4 columns, span 0
                    // returns 4.
                    int span = item == null ? 0 : item.getSpanSize();
                    return span <= 0 ? grid.getSpanCount() : span;
                }
            });
        }
    }
}
