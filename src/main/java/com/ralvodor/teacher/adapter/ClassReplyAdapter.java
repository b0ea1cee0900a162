/*
 * Lists reply beans as rows of text and a month-day date, holding the two TextViews in
 * ReplyViewHolder so a recycled row skips the findViewById calls.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvodor.bean.ClassDetailMessageReplyBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.StringUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ClassReplyAdapter extends ArrayAdapter<ClassDetailMessageReplyBean> {

    private Context mContext;
    private ArrayList<ClassDetailMessageReplyBean> mItems;
    private SimpleDateFormat mDateFormat;

    public ClassReplyAdapter(Context _context, ArrayList<ClassDetailMessageReplyBean> _items) {
        super(_context, R.layout.class_message_item, _items);
        mContext = _context;
        mItems = _items;
        // The pattern MM-dd keeps only the two-digit month and day, in the default locale and time
        // zone.
        mDateFormat = new SimpleDateFormat("MM-dd");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyViewHolder holder;
        View rowView = convertView;
        // A row is inflated only when the list has none to recycle.
        if(rowView == null){
            rowView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.class_message_item, parent, false);

            holder = new ReplyViewHolder();
            holder.contentText = (TextView) rowView.findViewById(R.id.textMesContent);
            holder.dateText = (TextView) rowView.findViewById(R.id.textMesDate);

            rowView.setTag(holder);
        }else {
            holder = (ReplyViewHolder) rowView.getTag();
        }
	    holder.contentText.setText(mItems.get(position).content);
	    // createdatetime is seconds in a string; StringUtils.parseLong turns it into a long and
	    // the factor 1000L gives milliseconds before formatting, so 86400 becomes 86400000.
	    holder.dateText.setText(mDateFormat.format(new Date(StringUtils.parseLong(mItems.get(position).createdatetime) * 1000L)));
        return rowView;
    }

    private class ReplyViewHolder {
    	TextView contentText;
        TextView dateText;
    }
}
