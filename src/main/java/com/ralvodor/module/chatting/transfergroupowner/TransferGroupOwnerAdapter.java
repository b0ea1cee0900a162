/*
 * Shows group members as rows of avatar and nickname, one per MembersBean in the adapter's data.
 * Each row's click reports its member to the OnMemberClickListener, which is the transfer
 * activity. Inflation and binding follow the BaseRecyclerAdapter pattern, with MemberViewHolder
 * caching the row's views.
 */
package com.ralvodor.module.chatting.transfergroupowner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean.MembersBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.lantemex.ImageLoadHelper;

import pull.adapter.BaseRecyclerAdapter;

/**
 * 转让群主职务adapter
 * 
 */
public class TransferGroupOwnerAdapter extends BaseRecyclerAdapter<MembersBean> {

	private OnMemberClickListener listener;
	private String ownerImid;

	public TransferGroupOwnerAdapter(Context context, String ownerImid,
			OnMemberClickListener listener) {
		super(context);
		this.listener = listener;
		this.ownerImid = ownerImid;
	}

	@Override
	public BaseRecyclerAdapter.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.bm_chat_group_member_item, parent, false);

		return new MemberViewHolder(view);
	}

	@Override
	public void onBindItemHolder(
			BaseRecyclerAdapter.ViewHolder holder, int position) {
		final MemberViewHolder viewHolder = (MemberViewHolder) holder;
		// A null entry at this position gets no image, text or click listener, so the recycled
		// holder keeps whatever it showed before.
		final MembersBean member = getData().get(position);
		if (member != null) {
			ImageLoadHelper.displayImage(getContext(), member.photo,
					viewHolder.avatarView);
			viewHolder.nameView.setText(member.nick);

			// The listener is set again on each bind so the captured member always matches the
			// current position. A null listener makes taps do nothing.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(member);
					}
				}
			});
		}

	}

	/**
	 * Finds the row views once per inflated item so binding does no lookups.
	 */
	public static class MemberViewHolder extends BaseRecyclerAdapter.ViewHolder {
		public RelativeLayout itemLayout;
		public RoundedCornerImageView avatarView; // 用户头像
		public TextView nameView; // 用户名
		public TextView rightView;

		public MemberViewHolder(View itemView) {
			super(itemView);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.rel_item);
			avatarView = (RoundedCornerImageView) itemView
					.findViewById(R.id.iv_avatar);
			nameView = (TextView) itemView.findViewById(R.id.tv_name);
			rightView = (TextView) itemView.findViewById(R.id.tv_right);
		}
	}

	interface OnMemberClickListener {

		void onItemClick(MembersBean member);
	}
}
