/*
 * Adapter for the group settings grid, where each ViewBean's type field is also its view type:
 * avatar, add or remove. Avatar items load the image at the bean's url. Add and remove items share
 * one layout and holder, and which icon appears depends on the bean's type. The click listener
 * travels as the first payload, and OperationViewHolder.bindAdapter reads it from params[0]. Each
 * operation icon carries its bean as a tag, so the listener can tell add from remove.
 */
package com.ralvodor.module.chatting.groupchatsetting;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.multitype.ItemViewHolder;
import com.ralvodor.module.chatting.R;
import com.lantemex.ImageLoadHelper;

public class GroupChatSettingAdapter extends com.ralvodor.multitype.GroupChatSettingAdapter<GroupChatSettingAdapter.ViewBean> {

    public GroupChatSettingAdapter(Context context, View.OnClickListener listener) {
        super(context);

        setPayloads(new Object[]{listener});
        registerViewTypes();
    }

    private void registerViewTypes() {
        // One registration for each ViewBean type, in the order avatar, add, remove; the operation
        // layout and holder appear twice because add and remove share them.
        register(R.layout.bm_chat_layout_groupchat_setting_item_avator, AvatarViewHolder.class, true);
        register(R.layout.bm_chat_layout_groupchat_setting_item_operation, OperationViewHolder.class, true);
        register(R.layout.bm_chat_layout_groupchat_setting_item_operation, OperationViewHolder.class, true);
    }

    @Override
    public int getDataItemViewType(int position) {
        // Returns the bean's type unchanged, so a type must be one of the three registered values.
        return getItem(position).type;
    }

    public static class AvatarViewHolder extends ItemViewHolder<ViewBean>{

        public ImageView avatarView;

        public AvatarViewHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.image);
        }

        @Override
        public void bind(int position, ViewBean data) {
            ImageLoadHelper.displayImage(getContext(), data.url, avatarView);
        }
    }

    public static class OperationViewHolder extends ItemViewHolder<ViewBean>{

        private View.OnClickListener clickListener;

        public ImageView iconView;

        public OperationViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.image);
        }

        @Override
        public void bindAdapter(com.ralvodor.multitype.GroupChatSettingAdapter<ViewBean> adapterProxy, Object... params) {
            super.bindAdapter(adapterProxy, params);

            // Relies on the constructor putting the listener at index 0 of the payloads.
            clickListener = (View.OnClickListener) params[0];
        }

        @Override
        public void bind(int position, ViewBean data) {
            int type = data.type;
            // Any type other than TYPE_ADD gets the remove drawable.
            iconView.setBackgroundResource(type == ViewBean.TYPE_ADD ? R.drawable.bm_selector_chatting_add : R.drawable.bm_selector_chatting_remove);
            // The tag carries the whole bean, so the listener can read its type.
            iconView.setTag(data);
            iconView.setOnClickListener(clickListener);
        }
    }

    public static class ViewBean{
        /**
         * These values are used directly as view types and must match the order of the register
         * calls.
         */
        public static int TYPE_AVATOR = 0;
        public static int TYPE_ADD = 1;
        public static int TYPE_REMOVE = 2;


        public int type = TYPE_AVATOR;
        public String url;
        public String imid;
        public String nick;

        public ViewBean(int type) {
            this.type = type;
        }

        /**
         * The second argument is stored as imid, ahead of url and nick.
         */
        public ViewBean(int type, String contIm, String url, String nick) {
            this.type = type;
            this.url = url;
            this.imid = contIm;
            this.nick = nick;
        }
    }
}
