/*
 * Binds selected-member view beans to a row of avatar images in a RecyclerView. The adapter owns
 * the bean list, but getBeans hands it out live, so the selection bars add and remove beans
 * directly and then call notifyDataSetChanged. Each avatar carries its bean as its view tag, so
 * the shared click listener can tell which member was tapped.
 */
package com.ralvodor.module.contact.selectgroupmember.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvodor.module.contact.R;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupMemberAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<SelectGroupMemberViewBean> beans;
    private View.OnClickListener itemClickListener;

    public SelectGroupMemberAdapter(Context context, List<SelectGroupMemberViewBean> beans, View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        this.context = context;
        this.beans = beans;
        // A null list is replaced with an empty one, so getItemCount and getBeans never see null.
        if (this.beans == null) {
            this.beans = new ArrayList<>();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast always holds because onCreateViewHolder creates only ItemHolder instances.
        bindItemHolder((ItemHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * The second parameter receives the view type, not a position, and is not used.
     */
    public ItemHolder createItemHolder(ViewGroup parent, int index) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.bm_contact_chat_group_item_select, parent, false));
    }

    public void bindItemHolder(ItemHolder holder, int index) {
        SelectGroupMemberViewBean bean = this.beans.get(index);
        ImageLoadHelper.displayImage(context, bean.photo, holder.avatar);
        // The tag lets itemClickListener recover the bean with getTag; the listener is set on the
        // avatar, not on the whole row.
        holder.avatar.setTag(bean);
        holder.avatar.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;

        public ItemHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_avator);
        }
    }

    public List<SelectGroupMemberViewBean> getBeans() {
        return beans;
    }

}
