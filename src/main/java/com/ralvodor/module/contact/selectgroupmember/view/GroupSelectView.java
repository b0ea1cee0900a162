/*
 * Selected-members bar used for deletion. While any bean is picked, the button reads delete with a
 * count in white text; with none it is disabled with grey text. It has no locked behavior.
 */
package com.ralvodor.module.contact.selectgroupmember.view;

import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.module.contact.R;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;

public class GroupSelectView extends SelectedMemberManager {

    public GroupSelectView(ViewGroup container, View.OnClickListener confirmClickListener, View.OnClickListener itemClickListener) {
        super(container, confirmClickListener, itemClickListener);
        confirmButton.setBackgroundResource(R.drawable.selector_dialog_btn_delete);
        confirmButton.setText(R.string.delete);
    }

    @Override
    public boolean select(SelectGroupMemberViewBean bean) {
        boolean success = false;
        // Beans already present by equals are refused with false.
        if (adapter.getBeans().contains(bean)) {
            return success;
        }
        if (!adapter.getBeans().contains(bean)) {
            adapter.getBeans().add(bean);
            adapter.notifyDataSetChanged();
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, adapter.getItemCount() - 1);
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(context.getResources().getColor(android.R.color.white));
            confirmButton.setText(context.getString(R.string.delete) + "(" + adapter.getBeans().size() + ")");
        }
        success = true;
        return success;
    }

    @Override
    public void deselect(SelectGroupMemberViewBean bean) {
        adapter.getBeans().remove(bean);
        adapter.notifyDataSetChanged();

        int toBeRemovedSize = adapter.getBeans().size();
        // Example: removing one of two beans leaves delete(1); removing the last one disables the
        // button.
        if (toBeRemovedSize > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(context.getResources().getColor(android.R.color.white));
            confirmButton.setText(context.getString(R.string.delete) + "(" + toBeRemovedSize + ")");
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setTextColor(context.getResources().getColor(R.color._999999));
            confirmButton.setText(context.getString(R.string.delete));
        }
    }
}
