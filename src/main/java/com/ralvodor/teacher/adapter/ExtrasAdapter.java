/*
 * Lists fixed extra options for the chat input as rows, each built from a pair of strings. The
 * first string fills the textShow view and the second fills the textLabel view.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.teacher.R;

import java.util.ArrayList;

public class ExtrasAdapter extends BaseAdapter {
	private Context context;
	
	/**
	 * The order of this list is the row order, and getItemId returns that same position.
	 */
	private ArrayList<Pair<String, String>> entries = new ArrayList<Pair<String,String>>();
    
    public ExtrasAdapter(Context context) {
        this.context     = context;
        entries.add(new Pair<String, String>("D", "拍照"));
        entries.add(new Pair<String, String>("P", "照片库"));
    }

	@Override
    public int getCount() {
	    return entries.size();
    }
	
	@Override
    public Object getItem(int position) {
	    return entries.get(position);
    }

	@Override
    public long getItemId(int position) {
	    return position;
    }


	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExtrasHolder holder;
		// A new row is inflated and its two text views are cached in the holder; recycled rows
		// reuse them through the tag.
		if(convertView==null){
			holder = new ExtrasHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.chatting_extras_item, null);
			holder.title =(TextView) convertView.findViewById(R.id.textShow);
			holder.label =(TextView) convertView.findViewById(R.id.textLabel);
			convertView.setTag(holder);
		}else{
			holder = (ExtrasHolder) convertView.getTag();
		}
		Pair<String, String> entry = entries.get(position);
		// Both texts are set on every bind, so a recycled row always shows the current pair.
		holder.title.setText(entry.first);
		holder.label.setText(entry.second);
		
	    return convertView;
    }
	
	private class ExtrasHolder {
		TextView title;
		TextView label;
	}

}
