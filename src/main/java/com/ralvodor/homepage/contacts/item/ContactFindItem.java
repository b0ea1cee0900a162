/*
 * A search entry in the contacts list that keeps ActionItem's state but inflates the find layout
 * and binds no data into it.
 */
package com.ralvodor.homepage.contacts.item;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;

/**
 * 联系人列表的查找项
 */
public class ContactFindItem extends ActionItem {
    public ContactFindItem(String data) {
        super(data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_contact_item_find;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
    }
}
