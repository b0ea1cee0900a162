/*
 * A selectable teacher row in the parent-side contacts tree, showing the nickname and a check box.
 * The clickable flag controls the whole row: bindViewHolder uses it to enable or disable the check
 * box. onClick flips checked, runs the base click handling, calls the presenter from attach and
 * requests a redraw only when clickable is true.
 */
package com.ralvodor.homepage.contacts.item.parent;

import com.ralvodor.homepage.contacts.ContactsContract2;
import com.ralvodor.homepage.contacts.bean.ContactsParentBean;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.sharelibrary.tree.adpater.TreeAdapter;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;

public class ContactTeacherNode extends TreeItem<ContactsParentBean.KindergartensBean.CheckinsBean.TeachersBean> {
    private ContactsContract2.Presenter listener;
    private boolean showLine = true;
    private boolean checkVisible;
    private boolean checked;

    private TreeViewHolder holder;

    /**
     * Defaults to true; setClickable(false) makes onClick do nothing and disables iv_check.
     */
    private boolean clickable = true;

    public ContactTeacherNode(ContactsParentBean.KindergartensBean.CheckinsBean.TeachersBean data) {
        super(data);
    }

    @Override
    public void attach(TreeAdapter adapter, Object... args) {
        super.attach(adapter, args);
        if (args != null && args.length > 0 && args[0] instanceof ContactsContract2.Presenter) {
            listener = (ContactsContract2.Presenter) args[0];
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_contact_item_kinder_class_user;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        this.holder = holder;

        ViewHelper.from(holder.itemView).setText(R.id.text_content, data.nick)
                .setVisible(R.id.view_line, showLine)
                .setEnabled(R.id.iv_check, clickable)
                .setVisible(R.id.iv_check, checkVisible)
                .setChecked(R.id.iv_check, checked);
    }

    @Override
    public void onClick() {

        if (clickable) {
            // checked flips before super.onClick, so anything that call triggers reads the new
            // value through isChecked.
            checked = !checked;
            super.onClick();
            if (listener != null) {
                // The presenter is called with the member id and nick on every tap that passes the
                // clickable check.
                listener.openUserInfo(data.memberid, data.nick);
            }
            if (adapter != null && holder != null) {
                // Asks the adapter to rebind this row, with the bean as payload, so iv_check shows
                // the toggled state.
                adapter.notifyItemChanged(holder.getAdapterPosition(), getData());
            }
        }
    }

    public ContactTeacherNode setShowLine(boolean showLine) {
        this.showLine = showLine;
        return this;
    }

    public ContactTeacherNode setCheckVisible(boolean checkVisible) {
        this.checkVisible = checkVisible;
        return this;
    }

    public ContactTeacherNode setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public ContactTeacherNode setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public boolean isClickable() {
        return clickable;
    }
}
