package com.ralvodor.sharelibrary.tree.node;

import com.ralvodor.sharelibrary.tree.item.TreeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A TreeItem with children, built from its data when they are first asked for (after the subclass's
 * own fields are set).
 */
public abstract class TreeGroup<D> extends TreeItem<D> {

    private List<TreeItem> children;
    private boolean expand;

    public TreeGroup(D data) {
        super(data);
    }

    protected abstract void buildChildren(D data);

    public void addChild(TreeItem child) {
        child.setParent(this);
        getChildren().add(child);
    }

    public List<TreeItem> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
            buildChildren(data);
        }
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
