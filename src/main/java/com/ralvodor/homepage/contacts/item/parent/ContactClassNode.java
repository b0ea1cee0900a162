/*
 * A class row in the parent-side contacts tree that lists, as selectable children, only the
 * teachers who have an imid. Each ContactTeacherNode gets a visible check box. It also gets a
 * click listener that builds a SelectGroupMemberViewBean from the teacher and its current checked
 * state, then passes it to this node's presenter. The presenter comes from attach's first
 * argument. The class row itself reports isClickable false, and its onClick reports the class with
 * the parent kindergarten's bean.
 */
package com.ralvodor.homepage.contacts.item.parent;

import android.text.TextUtils;

import com.ralvodor.homepage.contacts.ContactsContract2;
import com.ralvodor.homepage.contacts.bean.ContactsParentBean;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.tree.node.TreeGroup;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.sharelibrary.tree.adpater.TreeAdapter;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.ralvodor.util.ClickUtil;

public class ContactClassNode extends TreeGroup<ContactsParentBean.KindergartensBean.CheckinsBean> {
    private ContactsContract2.Presenter listener;
    private boolean showLine = true;
    private boolean showIcon = false;

    public ContactClassNode(ContactsParentBean.KindergartensBean.CheckinsBean data) {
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
    protected void buildChildren(ContactsParentBean.KindergartensBean.CheckinsBean bean) {
        if (!ClickUtil.isEmpty(bean.teachers)) {
            for (int i = 0; i < bean.teachers.size(); i++) {
                final ContactsParentBean.KindergartensBean.CheckinsBean.TeachersBean teacher = bean.teachers.get(i);
                // Teachers with a null or empty imid are skipped, so the child count can be
                // smaller than the teacher list.
                if (!TextUtils.isEmpty(teacher.imid)) {
                    final ContactTeacherNode teacherNode = new ContactTeacherNode(teacher).setCheckVisible(true);
                    // The listener reads this node's listener field when it runs, not when it is
                    // built, so attach must have supplied the presenter before a tap.
                    teacherNode.setClickListener(new TreeItem.ItemClickListener() {
                        @Override
                        public void onClick() {
                            SelectGroupMemberViewBean memberBean = new SelectGroupMemberViewBean();
                            memberBean.imid = teacher.imid;
                            memberBean.photo = teacher.photo;
                            // memberid is turned into text for the view bean; for example, 42
                            // becomes "42".
                            memberBean.id = String.valueOf(teacher.memberid);
                            memberBean.nick = teacher.nick;
                            // isChecked is read when this runs, and ContactTeacherNode flips
                            // checked just before its super.onClick call.
                            memberBean.checked = teacherNode.isChecked();

                            listener.onGroupMemberSelected(memberBean);
                        }
                    });
                    addChild(teacherNode);
                }
            }
        }
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_contact_item_kinder_class;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        final ContactsParentBean.KindergartensBean.CheckinsBean bean = getData();

        ViewHelper.from(holder.itemView)
                .setText(R.id.text_content, bean.classname)
                .setVisible(R.id.tv_icon, showIcon)
                .setVisible(R.id.view_line, showLine);
    }

    @Override
    public void onClick() {
        super.onClick();
        if (listener != null) {
            // The cast needs the parent group to hold a ContactsParentBean.KindergartensBean, as
            // ContactGroupNode does.
            listener.onParentClassSelected((ContactsParentBean.KindergartensBean) getParent().getData(), data);
        }
    }

    public ContactClassNode setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        return this;
    }

    public ContactClassNode setShowLine(boolean showLine) {
        this.showLine = showLine;
        return this;
    }
}
