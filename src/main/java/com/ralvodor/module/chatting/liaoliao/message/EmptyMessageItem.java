/*
 * Shows a static placeholder row with a fixed layout and nothing to bind.
 */
package com.ralvodor.module.chatting.liaoliao.message;

import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;

public class EmptyMessageItem extends TreeItem {

    public EmptyMessageItem(Object o) {
        super(o);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bm_chatting_empty;
    }

    /**
     * The layout has no data-driven views, so there is nothing to fill.
     */
    @Override
    public void bindViewHolder(TreeViewHolder holder) {

    }
}
