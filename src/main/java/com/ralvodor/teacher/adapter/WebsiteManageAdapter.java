/*
 * Shows a list of icon-and-title entries and reports taps by position. getView makes the adapter
 * itself the click listener of each new row. bindView writes the row's current position into a
 * keyed tag, and onClick reads that tag back and passes it to ItemClickListener.onItemClick.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.WebsiteManageBean;
import com.ralvodor.teacher.R;

import java.util.List;

import mvp.adapter.holder.ViewHolder;
import mvp.adapter.SimpleListAdapter;

public class WebsiteManageAdapter extends SimpleListAdapter<WebsiteManageBean>
        implements View.OnClickListener {

    private final Context context;
    /**
     * May be null, in which case onClick ignores taps.
     */
    private final ItemClickListener listener;

    public WebsiteManageAdapter(Context context, List<WebsiteManageBean> objects, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        setData(objects);
    }

    public void bindView(ViewHolder holder, int position) {
        WebsiteViewHolder websiteViewHolder = (WebsiteViewHolder) holder;
        WebsiteManageBean item = getItem(position);

        websiteViewHolder.icon.setImageResource(item.resId);
        websiteViewHolder.title.setText(item.text);
        // Rewritten on every bind so a recycled row reports its new position; the key is an id
        // resource, as View.setTag(int, Object) requires.
        websiteViewHolder.itemView.setTag(R.id.tv_manage_text, position);
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag set in bindView, not from the listener registration,
        // which happens only once per inflated row.
        if (listener != null) {
            //position tag
            final int position = (Integer) v.getTag(R.id.tv_manage_text);
            listener.onItemClick(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WebsiteViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_classwebsite_manage_item, null);
            holder = new WebsiteViewHolder(convertView);
            // Registered once per inflated row; the per-bind tag decides which item a tap reports.
            convertView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (WebsiteViewHolder) convertView.getTag();
        }

        bindView(holder,position);
        return convertView;
    }

    private class WebsiteViewHolder extends ViewHolder {
        private ImageView icon;
        private TextView title;

        public WebsiteViewHolder(View v) {
            super(v);
            this.icon = (ImageView) v.findViewById(R.id.tf_manage_icon);
            this.title = (TextView) v.findViewById(R.id.tv_manage_text);
        }
    }

    /**
     * Receives the zero-based adapter position of the tapped row.
     */
    public interface ItemClickListener {
        public void onItemClick(int position);
    }
}
