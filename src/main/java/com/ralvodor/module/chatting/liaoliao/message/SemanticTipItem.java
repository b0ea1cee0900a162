/*
 * Shows a fixed tip layout in the list; binding sets nothing, because the row shows no message
 * data.
 */
package com.ralvodor.module.chatting.liaoliao.message;

import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;

public class SemanticTipItem extends TreeItem {

    public SemanticTipItem(Object data) {
        super(data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bm_chatting_semantic_new_feature_tip;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
    }
}
