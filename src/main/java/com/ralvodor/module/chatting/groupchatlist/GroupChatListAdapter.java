/*
 * Adapter that shows one mixed list in which GroupInfo items become group rows and every other
 * item becomes a GroupNameViewBean header. The constructor wraps the click listener in the params
 * array, and GroupInfoViewHolder.onInit reads it from params[0]. GroupInfoViewHolder sets the
 * avatar and name and puts the GroupInfo on the row as its tag. GroupNameViewHolder sets the
 * section name and, based on verify, how the tag looks.
 */
package com.ralvodor.module.chatting.groupchatlist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.adapter.BaseMultiAdapter;
import com.ralvodor.adapter.BaseMultiViewHolder;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.database.bean.GroupInfo;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.lantemex.ImageLoadHelper;

public class GroupChatListAdapter extends BaseMultiAdapter {

    public GroupChatListAdapter(Context context, View.OnClickListener listener) {
        super(context);

        // The listener must be the first param because GroupInfoViewHolder casts params[0] to
        // View.OnClickListener.
        setParams(new Object[]{listener});
        registerViewTypes();
    }

    private void registerViewTypes() {
        // The group-row layout is registered first and the header layout second, in the same order
        // as the 0 and 1 returned by getItemViewType.
        addViewType(R.layout.bm_chat_layout_item_group_list, GroupInfoViewHolder.class, true);
        addViewType(R.layout.bm_chat_layout_item_group_list_name, GroupNameViewHolder.class, true);
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a GroupInfo is treated as a header, so the list must contain only
        // GroupInfo and GroupNameViewBean items, or the header holder's cast fails.
        return getData().get(position) instanceof GroupInfo ? 0 : 1;
    }

    public static class GroupInfoViewHolder extends BaseMultiViewHolder {

        RoundedCornerImageView avatarView;
        TextView nameView;
        View.OnClickListener clickListener;
        View itemView;

        public GroupInfoViewHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.iv_avatar);
            nameView = itemView.findViewById(R.id.tv_name);

            this.itemView = itemView;
        }

        @Override
        public void onInit(BaseMultiAdapter adapterProxy, Object... params) {
            super.onInit(adapterProxy, params);

            clickListener = (View.OnClickListener) params[0];
        }

        @Override
        public void bindData(int position, Object data) {
            GroupInfo item = (GroupInfo) data;
            ImageLoadHelper.displayImageCrossFade(getContext(), item.photo, avatarView);
            nameView.setText(item.name);
            // The tag lets the shared listener find out which group was tapped.
            itemView.setTag(item);
            itemView.setOnClickListener(clickListener);
        }
    }

    public static class GroupNameViewHolder extends BaseMultiViewHolder {

        private View tagLayout;
        private ImageView tagIcon;
        private TextView tagText;
        private TextView nameView;

        public GroupNameViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            tagLayout = itemView.findViewById(R.id.layout_tag);
            tagIcon = itemView.findViewById(R.id.iv_tag);
            tagText = itemView.findViewById(R.id.tv_tag);
        }

        @Override
        public void bindData(int position, Object data) {
            GroupNameViewBean item = (GroupNameViewBean) data;
            nameView.setText(item.name);

            // INVISIBLE rather than GONE, so the tag still takes up its space on the self-created
            // header. A value of 1 gets the red background with the icon, and 0 gets the gray
            // background without it.
            tagLayout.setVisibility(item.verify == -1 ? View.INVISIBLE : View.VISIBLE);
            if (item.verify == 1) {
                tagLayout.setBackgroundResource(R.drawable.bm_shape_border_red_solid);
                tagIcon.setVisibility(View.VISIBLE);
                tagText.setText(R.string.bm_verify_kindergarten);
            } else if (item.verify == 0) {
                tagLayout.setBackgroundResource(R.drawable.bm_shape_border_gray_solid);
                tagIcon.setVisibility(View.GONE);
                tagText.setText(R.string.bm_unverify);
            }
        }
    }

    public static class GroupNameViewBean {
        /**
         * Values are 1 for verified, 0 for unverified and -1 for the self-created header, which
         * hides the tag.
         */
        public int verify;
        public String name;

        public GroupNameViewBean(int verify, String name) {
            this.verify = verify;
            this.name = name;
        }
    }
}
