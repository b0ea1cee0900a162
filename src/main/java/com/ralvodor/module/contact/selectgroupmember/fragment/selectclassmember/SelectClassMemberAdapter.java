/*
 * Shows group members as selectable rows, all built from one registered layout, with each row
 * showing the member's photo, nickname and check state. Tapping a row flips the bean's checked
 * flag and then forwards the click to the listener passed to the constructor. That listener
 * reaches each view holder through bindAdapter and can read the tapped member from the row view's
 * tag.
 */
package com.ralvodor.module.contact.selectgroupmember.fragment.selectclassmember;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.module.contact.R;
import com.ralvodor.multitype.BaseViewHolder;
import com.ralvodor.multitype.MultiTypeAdapter;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.lantemex.ImageLoadHelper;

public class SelectClassMemberAdapter extends MultiTypeAdapter<SelectGroupMemberViewBean> {

    public SelectClassMemberAdapter(Context context, View.OnClickListener listener) {
        super(context);

        // the click listener is handed to each view holder as its first payload
        setPayloads(listener);
        registerItemType();
    }

    private void registerItemType() {

        register(R.layout.bm_contact_chat_group_item_member_select, SelectClassMemberViewHolder.class, true);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position maps to type 0, the single layout registered in registerItemType.
        return 0;
    }

    private static class SelectClassMemberViewHolder extends BaseViewHolder<SelectGroupMemberViewBean> {

        View.OnClickListener clickListener;

        View itemView2;
        RoundedCornerImageView avatarView;
        ImageView checkView;
        ImageView arrowView;
        TextView nameView;

        public SelectClassMemberViewHolder(View itemView) {
            super(itemView);

            itemView2 = itemView;
            avatarView = (RoundedCornerImageView) itemView.findViewById(R.id.iv_avator);
            checkView = (ImageView) itemView.findViewById(R.id.iv_check);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_right_arrow_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void bindAdapter(MultiTypeAdapter<SelectGroupMemberViewBean> adapter, Object... p) {
            super.bindAdapter(adapter, p);

            // The listener is read only from the first payload; it may be null, which the click
            // handler checks before forwarding.
            clickListener = (View.OnClickListener) p[0];
        }

        @Override
        public void bind(int position, final SelectGroupMemberViewBean bean) {

            ImageLoadHelper.displayImage(getContext(), bean.photo, avatarView);
            nameView.setText(bean.nick);
            // When checkable is false, both the check icon and the whole row are disabled, and a
            // disabled Android view does not fire its click listener, so such members cannot be
            // toggled.
            checkView.setEnabled(bean.checkable);
            checkView.setSelected(bean.checked);
            itemView2.setEnabled(bean.checkable);
            // The bean is stored as the tag so the forwarded listener can recover it with
            // v.getTag().
            itemView2.setTag(bean);
            itemView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle happens before forwarding, so the listener already sees the new
                    // value; checkView is not updated here and shows the change only when the row
                    // is bound again.
                    bean.checked = !bean.checked;
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });

        }
    }
}
