/*
 * Lists classes as rows built from one layout, each showing the class photo and name. The listener
 * passed to the constructor reaches each view holder through bindAdapter and becomes the row's own
 * click handler. It can therefore read the tapped class from the row view's tag.
 */
package com.ralvodor.module.contact.selectgroupmember.fragment.selectgroupclass;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.module.contact.R;
import com.ralvodor.multitype.BaseViewHolder;
import com.ralvodor.multitype.MultiTypeAdapter;
import com.ralvodor.sharelibrary.bean.ClassListBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.lantemex.ImageLoadHelper;

public class ClassListAdapter extends MultiTypeAdapter<ClassListBean.ClassesBean> {

    public ClassListAdapter(Context context, View.OnClickListener listener) {
        super(context);

        // the click listener is handed to each view holder as its first payload
        setPayloads(listener);
        registerItemType();
    }

    private void registerItemType() {

        register(R.layout.bm_contact_chat_group_item_class_select, ClassListViewHolder.class, true);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position maps to type 0, the single layout registered in registerItemType.
        return 0;
    }

    private static class ClassListViewHolder extends BaseViewHolder<ClassListBean.ClassesBean> {

        View.OnClickListener clickListener;

        View itemView3;
        RoundedCornerImageView avatarView;
        ImageView arrowView;
        TextView nameView;

        public ClassListViewHolder(View itemView) {
            super(itemView);

            itemView3 = itemView;
            avatarView = (RoundedCornerImageView) itemView.findViewById(R.id.iv_avator);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_right_arrow_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void bindAdapter(MultiTypeAdapter<ClassListBean.ClassesBean> adapter, Object... p) {

            super.bindAdapter(adapter, p);
            // The listener comes from the first payload and is attached to each row unchanged in
            // bind.
            clickListener = (View.OnClickListener) p[0];
        }

        @Override
        public void bind(int position, final ClassListBean.ClassesBean bean) {

            ImageLoadHelper.displayImage(getContext(), bean.getPhoto(), avatarView);
            nameView.setText(bean.getClassname());
            // The tag must be set for the shared listener to know which class was tapped, since
            // one listener instance serves every row.
            itemView3.setTag(bean);
            itemView3.setOnClickListener(clickListener);

        }
    }
}
