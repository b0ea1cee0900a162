/*
 * A kindergarten row in the contacts tree that expands into optional management shortcuts followed
 * by one CheckinItem per class. buildChildren takes the manager flag from the bean. When
 * management is enabled, it puts the employee-list and class-list ActionItems first.
 * bindViewHolder shows the manage button only for managers. A tap on that button goes through
 * onClick(View) to the presenter set by setListener.
 */
package com.ralvodor.homepage.contacts.item;

import android.view.View;

import com.ralvodor.homepage.contacts.ContactsContract2;
import com.ralvodor.homepage.contacts.bean.ContactsParseBean;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.tree.node.TreeGroup;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.util.ClickUtil;

public class KindergartenItem extends TreeGroup<ContactsParseBean.KindergartensBean> implements View.OnClickListener{
    private ContactsContract2.Presenter listener;
    private boolean manager = false;
    private boolean showLine = false;

    public KindergartenItem(ContactsParseBean.KindergartensBean data) {
        super(data);
    }

    public KindergartenItem setListener(ContactsContract2.Presenter listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    protected void buildChildren(final ContactsParseBean.KindergartensBean bean) {
        // Assigns manager from the bean, replacing any value given to setManager whenever this
        // runs.
        manager = bean.ismanager == 1;

        if (bean.enableManage) {
            // 员工通讯录
            addChild(new ActionItem("员工通讯录").setImageRes(R.drawable.home_contacts_releation).setClickListener(new TreeItem.ItemClickListener() {
                @Override
                public void onClick() {
                    // The listener field is read when the row is tapped, so a presenter set after
                    // the children are built is still used.
                    if (listener != null) {
                        listener.openEmployeeList(bean);
                    }
                }
            }));

            // 班级列表
            addChild(new ActionItem("班级列表").setImageRes(R.drawable.home_contacts_releation).setClickListener(new TreeItem.ItemClickListener() {
                @Override
                public void onClick() {
                    if (listener != null) {
                        listener.openClassList(bean);
                    }
                }
            }));
        }
        // 链接班级和班级成员
        if (!ClickUtil.isEmpty(bean.checkins)) {
            for (ContactsParseBean.CheckinsBean checkin : bean.checkins) {
                // Class rows under a kindergarten are built with clickable=false, and their icon
                // shows only when management is enabled.
                addChild(new CheckinItem(checkin, false).setShowIcon(bean.enableManage));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_contact_item_kinder;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        final ContactsParseBean.KindergartensBean bean = getData();
        ViewHelper.from(holder.itemView)
                .setText(R.id.text_content, bean.kindergartenname)
                .setVisible(R.id.line_vertical, manager)
                .setVisible(R.id.tv_manage, manager)
                .setVisible(R.id.tv_identify, bean.verified == 1)
                .setVisible(R.id.view_line, showLine)
                .setOnClickListener(R.id.tv_manage, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick();
        // Only taps on tv_manage open management, while super.onClick runs for any view.
        if (listener != null && v.getId() == R.id.tv_manage) {
            listener.openKindergartenManagement(data);
        }
    }

    public KindergartenItem setManager(boolean manager) {
        this.manager = manager;
        return this;
    }

    public KindergartenItem setShowLine(boolean showLine) {
        this.showLine = showLine;
        return this;
    }
}
