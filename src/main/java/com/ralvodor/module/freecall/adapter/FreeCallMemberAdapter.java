/*
 * Lists free-call members in the same row layout as the contact list, but always hides the right
 * part that holds the call time and detail icon. Each row shows the member's name, phone and
 * avatar, and a title that reads as parent or teacher. Whether the group header and bottom line
 * show comes from each bean's showTag and showDivider flags, so the caller must set those flags to
 * suit the order of the list. No click listeners are attached here.
 */
package com.ralvodor.module.freecall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.teacher.R;
import com.lantemex.ImageLoadHelper;

import java.util.List;

/**
 * 免费通话成员适配器
 */
public class FreeCallMemberAdapter extends BaseAdapter {
    private Context context;
    private List<FreeCallContactBean> members;
    private LayoutInflater inflater;

    public FreeCallMemberAdapter(Context context, List<FreeCallContactBean> members) {
        this.context = context;
        this.members = members;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return this.members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder;
        if (convertView == null) {
            holder = new MemberViewHolder();
            // This is the same layout FreeCallContactAdapter uses, so the ids again come from both
            // the wallet module's and this module's R classes.
            convertView = inflater.inflate(R.layout.activity_freecall_friend_contact_item, null);
            holder.nameView = (TextView) convertView.findViewById(com.ralvodor.wallet.R.id.tv_name);
            // In this list the textDivider text holds the parent or teacher title, shown inside
            // the relDivider header.
            holder.titleView = (TextView) convertView.findViewById(R.id.textDivider);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone_num);
            holder.dividerView = convertView.findViewById(R.id.lineBottom);
            holder.avatarView = (ImageView) convertView.findViewById(com.ralvodor.wallet.R.id.img_avatar);
            holder.tagLayout = (RelativeLayout) convertView.findViewById(R.id.relDivider);
            holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.rel_right);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        // Hidden on every bind, because this list never shows the call time or detail icon.
        holder.rightLayout.setVisibility(View.GONE);
        FreeCallContactBean member = this.members.get(position);
        holder.nameView.setText(member.name);
        holder.phoneView.setText(member.mobile);
        if (holder.avatarView != null) {
            ImageLoadHelper.displayImage(context, member.photo, holder.avatarView);
        }
        // 家长--老师标签展示
        if (member.isParent) {
            // The title is set on every row, even when its header is hidden below.
            holder.titleView.setText(context.getString(R.string.freecall_is_parent_title));
        } else {
            holder.titleView.setText(context.getString(R.string.freecall_is_teacher_title));
        }
        // 分组标签
        if (member.showTag) {
            // Visibility is set both ways on every bind, because a recycled row may still carry
            // the state of the member it showed before.
            holder.tagLayout.setVisibility(View.VISIBLE);
        } else {
            holder.tagLayout.setVisibility(View.GONE);
        }
        // 分割线
        if (member.showDivider) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class MemberViewHolder {
        TextView nameView;
        TextView titleView;
        TextView phoneView;

        View dividerView;
        ImageView avatarView;
        RelativeLayout tagLayout;
        RelativeLayout rightLayout;
    }
}
