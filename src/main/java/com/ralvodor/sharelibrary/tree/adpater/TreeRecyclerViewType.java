package com.ralvodor.sharelibrary.tree.adpater;

/**
 * How a TreeAdapter shows the children of its groups.
 */
public enum TreeRecyclerViewType {
    /** Every group is open: all children are shown. */
    SHOW_ALL,
    /** Groups start closed; clicking a group shows or hides its children. */
    SHOW_COLLAPSE_CHILDS
}
