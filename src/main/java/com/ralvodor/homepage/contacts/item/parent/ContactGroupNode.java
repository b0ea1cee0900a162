/*
 * A kindergarten row in the parent-side contacts tree whose children are one ContactClassNode per
 * class, each with its icon hidden. Its row shows the name and the verified badge but keeps the
 * manage button and vertical line hidden. The divider is hidden only on the first adapter row.
 */
package com.ralvodor.homepage.contacts.item.parent;

import android.view.View;

import com.ralvodor.homepage.contacts.ContactsContract2;
import com.ralvodor.homepage.contacts.bean.ContactsParentBean;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.tree.node.TreeGroup;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.util.ClickUtil;

public class ContactGroupNode extends TreeGroup<ContactsParentBean.KindergartensBean> implements View.OnClickListener {
    private ContactsContract2.Presenter listener;

    public ContactGroupNode(ContactsParentBean.KindergartensBean data) {
        super(data);
    }

    public ContactGroupNode setListener(ContactsContract2.Presenter listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    protected void buildChildren(final ContactsParentBean.KindergartensBean bean) {
        // 链接班级和班级成员
        if (!ClickUtil.isEmpty(bean.checkins)) {
            for (ContactsParentBean.KindergartensBean.CheckinsBean checkin : bean.checkins) {
                addChild(new ContactClassNode(checkin).setShowIcon(false));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_contact_item_kinder;
    }

    @Override
    public void bindViewHolder(TreeViewHolder holder) {
        final ContactsParentBean.KindergartensBean bean = getData();
        ViewHelper.from(holder.itemView)
                .setText(R.id.text_content, bean.kindergartenname)
                .setVisible(R.id.view_line, holder.getAdapterPosition() != 0)
                .setVisible(R.id.line_vertical, false)
                .setVisible(R.id.tv_manage, false)
                .setVisible(R.id.tv_identify, bean.verified == 1)
                .setOnClickListener(R.id.tv_manage, this);
    }

    @Override
    public void onClick(View v) {
        // Taps on tv_manage end here and only run the base click handling, since the button is
        // kept hidden anyway.
        super.onClick();
    }

}
