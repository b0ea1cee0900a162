/*
 * Shows a fixed row that introduces a new chat feature. Each bind records an analytics event. When
 * the app's meta-data has an intro URL, the text becomes a link to it through ProtocolRouter.
 */
package com.ralvodor.module.chatting.liaoliao.message;

import android.text.TextUtils;
import android.view.View;

import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.ProtocolRouter;

public class NewFeatureMessageItem extends TreeItem {
    public NewFeatureMessageItem(Object data) {
        super(data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bm_chatting_semantic_new_feature;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        // Runs on every bind, so scrolling the row back into view records the event again.
        EventTracker.onEvent(holder.getContext(), R.string.click_chat_newfunction);
        final String introUrl = ConfigUtil.getMetaString(holder.getContext(), "LIAOLIAO_FEATURE_INTRO");
        // Without the LIAOLIAO_FEATURE_INTRO meta value, no click listener is set.
        if (!TextUtils.isEmpty(introUrl)) {
            holder.itemView.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProtocolRouter.createIntent(v.getContext(), introUrl);
                }
            });
        }
    }
}
