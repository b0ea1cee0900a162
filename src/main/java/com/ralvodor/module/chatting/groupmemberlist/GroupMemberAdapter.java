/*
 * Binds group members to rows in a recycler list, showing each member's avatar and nickname. The
 * row of the member whose imid matches the owner id given at construction is marked with an owner
 * tag. A tap on a row is passed, with its member, to an OnMemberClickListener. The activity
 * creates this adapter and fills it through setData.
 */
package com.ralvodor.module.chatting.groupmemberlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.lantemex.ImageLoadHelper;

import pull.adapter.BaseRecyclerAdapter;

public class GroupMemberAdapter extends BaseRecyclerAdapter<GroupChatMemberBean.MembersBean> {

    private OnMemberClickListener itemClickListener;
    /**
     * Compared with each member's imid during binding. It is fixed when the adapter is built, so
     * the owner id must be known before construction.
     */
    private String ownerId;

    public GroupMemberAdapter(Context context, String ownerId, OnMemberClickListener listener) {
        super(context);
        itemClickListener = listener;
        this.ownerId = ownerId;
    }

    @Override
    public BaseRecyclerAdapter.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View layoutView = layoutInflater.inflate(R.layout.bm_chat_group_member_item, parent, false);
        return new GroupMemberViewHolder(layoutView);
    }

    @Override
    public void onBindItemHolder(BaseRecyclerAdapter.ViewHolder viewHolder, int position) {
        GroupMemberViewHolder holder = (GroupMemberViewHolder) viewHolder;
        // The item is read from the adapter's data list by position and cast to the member type. A
        // null entry returns before anything is bound.
        final GroupChatMemberBean.MembersBean member = (GroupChatMemberBean.MembersBean) getData().get(position);
        if (member == null) {
            return;
        }
        ImageLoadHelper.displayImage(getContext(), member.photo, holder.avatar);
        holder.nameText.setText(member.nick);
        if (TextUtils.equals(ownerId, member.imid)) {
            holder.ownerTag.setText("群主");
            holder.ownerTag.setVisibility(View.VISIBLE);
        } else {
            // Recycled holders may still show the tag from an owner row, so it has to be hidden
            // explicitly here.
            holder.ownerTag.setVisibility(View.GONE);
        }
        // A new listener is set on every bind and captures this position's member, so a recycled
        // row never reports the member it showed before.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(member);
                }
            }
        });
    }

    /**
     * Looks up the item views once so that binding does not search the layout again. The view
     * tv_right serves as the owner tag.
     */
    public static class GroupMemberViewHolder extends BaseRecyclerAdapter.ViewHolder {

        public RelativeLayout itemLayout;
        public RoundedCornerImageView avatar;
        public TextView nameText;
        public TextView ownerTag;

        public GroupMemberViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rel_item);
            avatar = (RoundedCornerImageView) itemView.findViewById(R.id.iv_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            ownerTag = (TextView) itemView.findViewById(R.id.tv_right);
        }
    }

    /**
     * Implemented by GroupMemberListActivity, which opens the chosen member's profile.
     */
    interface OnMemberClickListener {
        void onItemClick(GroupChatMemberBean.MembersBean member);
    }
}
