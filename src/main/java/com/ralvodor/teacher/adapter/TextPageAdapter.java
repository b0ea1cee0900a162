/*
 * Serves a list of strings as single-text rows for swiping through user-guide text, and recycles
 * row views through a holder stored in the tag.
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

/**
 * 用户指南内容滑动显示
 */
public class TextPageAdapter extends BaseAdapter {
	private ArrayList<String> texts;
	private Context context;
	public TextPageAdapter(Context context, ArrayList<String> texts) {
		super();
		this.context = context;
		this.texts = texts;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.text_page, null);
			holder.text = (TextView) convertView.findViewById(R.id.text_page);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each position shows the string at the same index, and a recycled view only has its text
		// replaced.
		holder.text.setText(texts.get(position));
		return convertView;
	}
	
	private class ViewHolder{
		TextView text;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return texts.get(position);
	}

	@Override
	public int getCount() {
		// The row count comes straight from the list, so the list must be non-null before the
		// adapter is attached.
		return texts.size();
	}

}
