/*
 * A section title row that shows its text at a fixed height in the space layout, inheriting from
 * ActionItem but binding only the text.
 */
package com.ralvodor.homepage.contacts.item;

import android.util.TypedValue;
import android.view.ViewGroup;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;

public class TitleItem extends ActionItem {
    private int minHeight;

    public TitleItem(String data) {
        super(data);
    }

    /**
     * The value is in pixels, since bindViewHolder applies it directly as the text view's height.
     */
    public TitleItem setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_contact_item_space;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        ViewHelper helper = ViewHelper.from(holder.itemView).setText(R.id.text, getData());
        // default height is 48dp
        if (minHeight == 0) {
            // The 48dp default is converted to pixels and stored, so later binds skip this step;
            // at density 2.0 it becomes 96.
            minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, holder.itemView.getResources().getDisplayMetrics());
        }
        helper.setSize(R.id.text,
                ViewGroup.LayoutParams.MATCH_PARENT,
                minHeight);
    }

}
