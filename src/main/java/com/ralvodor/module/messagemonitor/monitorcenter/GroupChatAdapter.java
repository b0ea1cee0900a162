/*
 * Feeds group chat entries into a header/footer list, binding each group's avatar and name into a
 * row inflated from the monitor center item layout. Each bound row gets a click handler that
 * passes its group to the listener given at construction. With no listener, taps do nothing.
 */
package com.ralvodor.module.messagemonitor.monitorcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.module.messagemonitor.R;
import com.ralvodor.sharelibrary.bean.messagemonitor.MonitorCenterBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.lantemex.ImageLoadHelper;

import pull.adapter.HeaderFooterAdapter;

public class GroupChatAdapter extends HeaderFooterAdapter<MonitorCenterBean.GroupsBean> {

    private boolean enabled;
    private OnItemClickListener listener;

    public GroupChatAdapter(Context context) {
        super(context);
    }

    /**
     * The activity uses this constructor, passing itself, so that row taps reach its onItemClick.
     * The one-argument constructor leaves the listener null.
     */
    public GroupChatAdapter(Context context, OnItemClickListener onItemClickListener) {
        super(context);
        this.listener = onItemClickListener;
    }

    @Override
    public HeaderFooterHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the list adds the row itself, while parent still supplies
        // the layout params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.bm_monitor_layout_monitor_center_item, parent, false);
        return new GroupViewHolder(itemView);
    }

    @Override
    public void bindDataViewHolder(HeaderFooterHolder holder, int position) {
        // The cast holds only because createDataViewHolder always returns a GroupViewHolder.
        GroupViewHolder dataHolder = (GroupViewHolder) holder;
        final MonitorCenterBean.GroupsBean group = getItems().get(position);
        // A null item is skipped, so no image, text or click handler is set for that position.
        if (group != null) {
            ImageLoadHelper.displayImage(this.context, group.groupAvatar, dataHolder.avatarView);
            dataHolder.titleView.setText(group.groupName);

            // The handler is replaced on every bind, so a recycled holder reports the group now at
            // its position. It does not report the one it showed before.
            dataHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(group);
                    }
                }
            });
        }

    }

    public static class GroupViewHolder extends HeaderFooterHolder {
        public RelativeLayout itemLayout;
        public RoundedCornerImageView avatarView;
        public TextView titleView;

        public GroupViewHolder(View rootView) {
            super(rootView);
            itemLayout = rootView.findViewById(R.id.rel_item);
            avatarView = rootView.findViewById(R.id.iv_left_icon);
            titleView = rootView.findViewById(R.id.tv_title);
        }
    }

    /**
     * This interface is package-private, so only code in this package, such as
     * MonitorCenterActivity, can implement it.
     */
    interface OnItemClickListener {
        void onItemClick(MonitorCenterBean.GroupsBean bean);
    }
}
