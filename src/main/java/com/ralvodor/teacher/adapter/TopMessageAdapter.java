/*
 * Adapts a list of ClassChatListBean to rows of the platform's one-line list layout. Each row
 * shows the pinned label and the post's content, or, when the bean has no data, the all-pinned
 * label.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.teacher.R;

import java.util.List;

/**
 * Pinned posts shown above a timeline: one row per pinned post ("置顶" and its text); a row
 * without data (the presenter's "more pinned" placeholder) reads "全部置顶".
 */
public class TopMessageAdapter extends BaseAdapter {
    private final Context context;
    private final List<ClassChatListBean> beans;

    public TopMessageAdapter(Context context, List<ClassChatListBean> beans) {
        this.context = context;
        // Keeps the caller's list without copying, so changes to it show after
        // notifyDataSetChanged.
        this.beans = beans;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no recycled row; since every row uses the same layout
            // any recycled row can be reused.
            convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
        }
        ClassChatListBean bean = beans.get(position);
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        if (bean.data == null) {
            text.setText(R.string.classchat_alltop);
        } else {
            // The pinned label and the post content are joined by two spaces.
            text.setText(context.getString(R.string.chatdetail_top) + "  " + bean.data.content);
        }
        return convertView;
    }
}
