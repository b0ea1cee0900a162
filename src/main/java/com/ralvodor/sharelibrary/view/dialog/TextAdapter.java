/*
 * Binds a list of strings to RecyclerView rows, using the same row layout as ListDialog's list.
 * onCreateItemHolder inflates that layout into a TextViewHolder, which finds the tv_content text
 * view once. onBindItemHolder writes the string at the given position of the base adapter's data
 * into it.
 */
package com.ralvodor.sharelibrary.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

import pull.adapter.BaseRecyclerAdapter;

public class TextAdapter extends BaseRecyclerAdapter<String> {


    public TextAdapter(Context context) {
        super(context);
    }


    @Override
    public BaseRecyclerAdapter.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets layout params that suit
        // the parent.
        View v = LayoutInflater.from(context).inflate(R.layout.bm_layout_listview_dialog_item, parent, false);
        TextViewHolder holder = new TextViewHolder(v);
        return holder;
    }

    @Override
    public void onBindItemHolder(BaseRecyclerAdapter.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateItemHolder only ever creates TextViewHolder.
        TextViewHolder holder = (TextViewHolder) viewHolder;
        String content = getData().get(position);
        holder.textView.setText(content);
    }


    public static class TextViewHolder extends BaseRecyclerAdapter.ViewHolder {

        public TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }


}
