/*
 * A teacher row showing the nickname, an optional identity badge and a check box. On click it runs
 * the base click handling and asks the presenter from attach to open the teacher's profile. It
 * then flips checked and asks the adapter to redraw its row, passing the bean as payload.
 */
package com.ralvodor.homepage.contacts.item;

import android.text.TextUtils;

import com.ralvodor.homepage.contacts.ContactsContract2;
import com.ralvodor.homepage.contacts.bean.ContactsParseBean;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.sharelibrary.tree.adpater.TreeAdapter;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;

public class TeacherItem extends TreeItem<ContactsParseBean.TeachersBean> {
    private ContactsContract2.Presenter listener;
    private boolean showLine = true;
    private boolean checkVisible;
    private boolean checked;

    /**
     * Last bound holder, which onClick uses for the adapter position; before the first bind no
     * redraw is requested.
     */
    private TreeViewHolder holder;

    public TeacherItem(ContactsParseBean.TeachersBean data) {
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
        ViewHelper.from(holder.itemView)
                .setText(R.id.text_content, data.nick)
                .setVisible(R.id.view_line, showLine)
                .setVisible(R.id.iv_check, checkVisible)
                .setChecked(R.id.iv_check, checked)
                .setVisible(R.id.tv_icon, !TextUtils.isEmpty(data.identity))
                .setText(R.id.tv_icon, data.identity);
    }

    @Override
    public void onClick() {
        super.onClick();
        if (listener != null) {
            listener.openUserInfo(data.memberid, data.nick);
        }
        // checked flips after super.onClick and the presenter call, so anything they trigger still
        // sees the old value.
        checked = !checked;
        if (adapter != null && holder != null) {
            adapter.notifyItemChanged(holder.getAdapterPosition(), getData());
        }
    }

    public TeacherItem setShowLine(boolean showLine) {
        this.showLine = showLine;
        return this;
    }

    public TeacherItem setCheckVisible(boolean checkVisible) {
        this.checkVisible = checkVisible;
        return this;
    }

    public TeacherItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }
}
