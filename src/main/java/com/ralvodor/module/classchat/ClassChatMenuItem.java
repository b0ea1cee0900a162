/*
 * One cell of the class chat header grid. It holds a label string and an icon resource and binds
 * both into the shared header item layout.
 */
package com.ralvodor.module.classchat;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.sharelibrary.tree.item.TreeItem;

public class ClassChatMenuItem extends TreeItem<String> {

    /**
     * This default icon is always replaced by the constructor's icon argument.
     */
    private int iconRes=R.drawable.bm_timeline_habit;

    public ClassChatMenuItem(String data, int icon) {
        super(data);
        iconRes=icon;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bm_class_timeline_header_item;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        ViewHelper.from(holder.itemView)
                .setImageResource(R.id.img_item_icon, iconRes)
                .setText(R.id.tv_item_name, data);
    }
}
