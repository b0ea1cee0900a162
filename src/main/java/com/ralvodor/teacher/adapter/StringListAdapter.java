/*
 * Shows a list of strings, one per row, in a simple text item layout, and reuses rows through a
 * view holder.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class StringListAdapter extends BaseAdapter {

	/**
	 * The initial empty list is replaced by the constructor argument, which is kept as given.
	 */
	private List<String> items = new ArrayList<String>();
	private Context context;
	public StringListAdapter(Context context, List<String> items){
		this.context = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the position, not the string, so callers that need the text must read their
		// own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class StringItemHolder{
		TextView textView;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View convertView = view;
		StringItemHolder holder;
		if(view == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.blend_dialog_list_item, null);
			holder = new StringItemHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.blend_dialog_list_item_textview);
			convertView.setTag(holder);
		}else{
			holder = (StringItemHolder) convertView.getTag();
		}
		// A null string in the list leaves the row's text empty.
		holder.textView.setText(items.get(position));
		return convertView;
	}
	
	
}
