/*
 * Confirm bar of selected members. Adding a bean appends its avatar, scrolls to it and shows the
 * count on the confirm button; removing one updates or resets the button. A locked bar keeps the
 * button enabled even when it is empty.
 */
package com.ralvodor.module.contact.selectgroupmember.view;

import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.module.contact.R;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;

public class ContactListView extends SelectedMemberManager {

    public ContactListView(ViewGroup container, View.OnClickListener confirmClickListener, View.OnClickListener itemClickListener) {
        super(container, confirmClickListener, itemClickListener);
        confirmButton.setBackgroundResource(R.drawable.selector_dialog_btn_ok);
        confirmButton.setText(R.string.btn_sure);
    }

    @Override
    public boolean select(SelectGroupMemberViewBean bean) {
        boolean success = false;
        // Beans already present by equals are refused with false; true means the bean is now in
        // the list.
        if (adapter.getBeans().contains(bean)) {
            return success;
        }
        if (!adapter.getBeans().contains(bean)) {
            adapter.getBeans().add(bean);
            adapter.notifyDataSetChanged();
            // Scrolls to the newest avatar, which sits at the end.
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, adapter.getItemCount() - 1);
            enableConfirmButton();
        }
        success = true;
        return success;
    }

    private void enableConfirmButton() {
        confirmButton.setEnabled(true);
        confirmButton.setTextColor(context.getResources().getColor(android.R.color.black));
        // Example: with three beans, the label is the sure text followed by (3).
        confirmButton.setText(context.getString(R.string.btn_sure) + "(" + adapter.getBeans().size() + ")");
    }

    private void resetConfirmButton() {
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(context.getResources().getColor(R.color._999999));
        confirmButton.setText(context.getString(R.string.btn_sure));
    }

    @Override
    public void deselect(SelectGroupMemberViewBean bean) {
        adapter.getBeans().remove(bean);
        adapter.notifyDataSetChanged();

        int toBeRemovedSize = adapter.getBeans().size();
        // While locked, the button stays enabled even at zero beans, showing (0).
        if (!isLocked() && toBeRemovedSize <= 0) {
            resetConfirmButton();
        } else {
            enableConfirmButton();
        }
    }

    @Override
    public void setLocked(boolean locked) {
        // Either value re-enables the button with the current count; only a later deselect that
        // empties the list while unlocked disables it again.
        super.setLocked(locked);
        enableConfirmButton();
    }
}
