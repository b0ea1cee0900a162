/*
 * A class row in the contacts tree whose children are one TeacherItem per teacher in the bean, in
 * list order. The presenter arrives through attach as the first argument. On click it reports the
 * selected class together with its parent kindergarten's bean. Rows are not clickable unless built
 * with clickable=true.
 */
package com.ralvodor.homepage.contacts.item;

import com.ralvodor.homepage.contacts.ContactsContract2;
import com.ralvodor.homepage.contacts.bean.ContactsParseBean;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.tree.node.TreeGroup;
import com.ralvodor.sharelibrary.tree.adpater.TreeAdapter;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.util.ClickUtil;

public class CheckinItem extends TreeGroup<ContactsParseBean.CheckinsBean>{
    private ContactsContract2.Presenter listener;
    private boolean showLine = true;
    private boolean showIcon = false;
    /**
     * Defaults to false; only the two-argument constructor changes it, and isClickable reports it.
     */
    private boolean clickable = false;

    public CheckinItem(ContactsParseBean.CheckinsBean data) {
        super(data);
    }

    public CheckinItem(ContactsParseBean.CheckinsBean data, boolean clickable) {
        super(data);
        this.clickable = clickable;
    }

    @Override
    protected void buildChildren(ContactsParseBean.CheckinsBean bean) {
        // Teacher rows are added only when ClickUtil.isEmpty reports the teacher list as
        // non-empty.
        if (!ClickUtil.isEmpty(bean.teachers)) {
            for (int i = 0; i < bean.teachers.size(); i++) {
                final ContactsParseBean.TeachersBean teacher = bean.teachers.get(i);
                addChild(new TeacherItem(teacher));
            }
        }
    }

    @Override
    public void attach(TreeAdapter adapter, Object... args) {
        super.attach(adapter, args);
        // Only the first argument is checked, and only if it is a Presenter; otherwise listener
        // keeps its previous value.
        if (args != null && args.length > 0 && args[0] instanceof ContactsContract2.Presenter) {
            listener = (ContactsContract2.Presenter) args[0];
        }
    }

    @Override
    public boolean isClickable() {
        return clickable;
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_contact_item_kinder_class;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        final ContactsParseBean.CheckinsBean bean = getData();
        ViewHelper.from(holder.itemView)
                .setText(R.id.text_content, bean.classname)
                .setVisible(R.id.tv_icon, showIcon)
                .setVisible(R.id.view_line, showLine);
    }

    @Override
    public void onClick() {
        super.onClick();
        if (listener != null) {
            // The parent's data is cast to KindergartensBean, so this row must sit under a group
            // holding that bean, as KindergartenItem does.
            listener.onParentClassSelected((ContactsParseBean.KindergartensBean) getParent().getData(), data);
        }
    }

    public CheckinItem setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        return this;
    }

    public CheckinItem setShowLine(boolean showLine) {
        this.showLine = showLine;
        return this;
    }
}
