package com.ralvodor.sharelibrary.tree.node;

import com.ralvodor.sharelibrary.tree.item.TreeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A TreeItem with children, built from its data when it is made.
 */
public abstract class TreeGroup<D> extends TreeItem<D> {

    private final List<TreeItem> children = new ArrayList<>();
    private boolean expand;

    public TreeGroup(D data) {
        super(data);
        buildChildren(data);
    }

    protected abstract void buildChildren(D data);

    public void addChild(TreeItem child) {
        child.setParent(this);
        children.add(child);
    }

    public List<TreeItem> getChildren() {
        return children;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    @Override
    public boolean isClickable() {
        return true;
    }
}
