/*
 * Binds one emoji pager tab into the shared header-item layout: the icon shows only when an icon
 * resource was given, and the text comes from the item's data.
 */
package com.ralvodor.module.chatting.widget.panel;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.sharelibrary.tree.item.TreeItem;

/**
 * A tab under the emoji pager: an icon (the history tab) or a text (a named emoji set).
 */
public class ExpressionTabItem extends TreeItem<String> {

    private int iconRes;

    public ExpressionTabItem(int iconRes) {
        // An icon tab keeps null as its data, so it has no name text.
        super(null);
        this.iconRes = iconRes;
    }

    public ExpressionTabItem(String text) {
        // iconRes stays 0 here, which hides the icon view when the tab is bound.
        super(text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bm_class_timeline_header_item;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        ViewHelper.from(holder.itemView)
                .setVisible(R.id.img_item_icon, iconRes != 0)
                .setImageResource(R.id.img_item_icon, iconRes)
                .setText(R.id.tv_item_name, data);
    }
}
