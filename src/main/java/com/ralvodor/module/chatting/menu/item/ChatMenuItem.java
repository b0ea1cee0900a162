package com.ralvodor.module.chatting.menu.item;

import android.view.View;
import android.widget.ImageView;

import com.lantemex.ImageLoadHelper;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.sharelibrary.tree.item.TreeItem;

/**
 * One entry of the chat's extra panel (album, camera, group plugins): an icon (drawable id or
 * url) over its name; a tap runs the item's click listener.
 */
public class ChatMenuItem extends TreeItem<String> {

    private Object icon;
    private int type;
    private boolean visible;

    public ChatMenuItem(String name) {
        super(name);
    }

    public ChatMenuItem setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public ChatMenuItem setIcon(Object icon) {
        this.icon = icon;
        return this;
    }

    public ChatMenuItem setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bm_class_timeline_header_item;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        holder.itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
        ViewHelper helper = ViewHelper.from(holder.itemView).setText(R.id.tv_item_name, data);
        ImageLoadHelper.displayImage(holder.getContext(), icon, (ImageView) helper.findView(R.id.img_item_icon));
    }
}
