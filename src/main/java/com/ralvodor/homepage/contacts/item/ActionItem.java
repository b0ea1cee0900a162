/*
 * A tree row that shows a text label, an optional image, a divider and a check box, and flips its
 * checked state on click. Callers configure it through chained setters before it is bound.
 * bindViewHolder copies every flag into the row's views. onClick toggles checked and asks the
 * adapter to redraw the row so the check box shows the new state.
 */
package com.ralvodor.homepage.contacts.item;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.lantemex.ImageLoadHelper;

public class ActionItem extends TreeItem<String> {
    public String title;
    public String subtitle;
    public String remark;
    public String tag;
    private int imageRes;
    private String imageUrl;
    private boolean showLine = true;
    private boolean checkVisible = false;

    private boolean checked;
    private boolean enabled = true;

    /**
     * Holder from the most recent bind; onClick uses it to find the row's adapter position, so a
     * click before any bind requests no redraw.
     */
    private TreeViewHolder holder;

    public ActionItem(String data) {
        super(data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_contact_item;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        this.holder = holder;

        ViewHelper helper = ViewHelper.from(holder.itemView)
                .setText(R.id.text, data)
                .setVisible(R.id.view_line, showLine)
                .setVisible(R.id.iv_check, checkVisible)
                .setEnabled(R.id.iv_check, enabled)
                .setChecked(R.id.iv_check, checked);
        // The item view gets the same flag as the check box, so enabled=false applies to the whole
        // row and not only to iv_check.
        holder.itemView.setEnabled(enabled);

        ImageView imageView = (ImageView) helper.findView(R.id.image);
        Context context = holder.itemView.getContext();
        // without an image url the local resource is shown
        if (TextUtils.isEmpty(imageUrl)) {
            ImageLoadHelper.displayImageWithNothingPlaceholder(context, imageRes, imageView);
        } else {
            ImageLoadHelper.displayImageWithNothingPlaceholder(context, imageUrl, imageView);
        }
    }

    @Override
    public void onClick() {
        // Toggling before super.onClick means anything that call triggers already sees the new
        // checked value.
        checked = !checked;
        super.onClick();
        if (adapter != null && holder != null) {
            // Redraws this row so bindViewHolder applies the toggled checked state to iv_check
            // again.
            adapter.notifyItemChanged(holder.getAdapterPosition());
        }
    }

    public ActionItem setImageRes(int imageRes) {
        this.imageRes = imageRes;
        return this;
    }

    public ActionItem setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ActionItem setShowLine(boolean showLine) {
        this.showLine = showLine;
        return this;
    }

    public ActionItem setCheckVisible(boolean checkVisible) {
        this.checkVisible = checkVisible;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ActionItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public ActionItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
