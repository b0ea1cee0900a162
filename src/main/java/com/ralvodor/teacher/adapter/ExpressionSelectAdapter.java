/*
 * Supplies the rows of the expression picker from a fixed list of two entries. The first row shows
 * only an image and every later row shows only its text.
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

public class ExpressionSelectAdapter extends BaseAdapter {
	private Context context;
	
	/**
	 * The first entry is empty because row 0 shows the image view and never sets its text.
	 */
	private ArrayList<String> items = new ArrayList<String>();
    
    public ExpressionSelectAdapter(Context context) {
        this.context     = context;
        items.add("");
        items.add("贝贝");
    }

	@Override
    public int getCount() {
	    return items.size();
    }
	
	@Override
    public Object getItem(int position) {
	    return items.get(position);
    }

	@Override
    public long getItemId(int position) {
	    return position;
    }


	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		String content = items.get(position);
        ExpressionSelectHolder holder;
		if(convertView==null){
			holder = new ExpressionSelectHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.chatting_expselect_item, null);
			holder.imageView=convertView.findViewById(R.id.imgShow);
			holder.text=(TextView) convertView.findViewById(R.id.textShow);
			convertView.setTag(holder);
		}else{
			holder=(ExpressionSelectHolder) convertView.getTag();
		}
		// Both views are hidden first, so a recycled row never keeps the other kind of row's view
		// visible.
		holder.imageView.setVisibility(View.GONE);
		holder.text.setVisibility(View.GONE);
		// The choice depends on position, not content, so any entry added at index 0 would display
		// as the image.
		if(position==0){
			holder.imageView.setVisibility(View.VISIBLE);
		}else{
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(content);
		}
	    return convertView;
    }
	
	private class ExpressionSelectHolder {
		View imageView;
		TextView text;
	}

}
