/*
 * Feeds a list of class beans into a list view with one row per class showing its name. The
 * explanatory text shows only on the first row, and the bottom separator line is hidden on the
 * last row. Rows are recycled through a holder stored in the view's tag. Each row container
 * carries its bean as its tag and reports clicks to the hosting context, which must therefore
 * implement View.OnClickListener.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.adapter.BaseListAdapter;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.teacher.R;
import com.ralvodor.sharelibrary.view.TextFont;

import java.util.ArrayList;

public class CheckinClassAdapter extends BaseListAdapter {
	Context context;
	ArrayList<CheckinClassBean> items;

	public CheckinClassAdapter(Context context, ArrayList<CheckinClassBean> items) {
		super();
		this.context = context;
		this.items = items;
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
		ViewHolder holder;
		CheckinClassBean bean = items.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_family_usershow_item, null);
			holder.classNameView = (TextView) convertView.findViewById(R.id.tv_class_name);
			holder.reasonView = (TextView) convertView.findViewById(R.id.tv_reson);
			holder.itemContainer = (RelativeLayout) convertView.findViewById(R.id.rel_item_publish);
			holder.lineView = convertView.findViewById(R.id.line_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 说明文字只在第一项显示
		holder.reasonView.setVisibility(View.INVISIBLE);
		if (position == 0) {
			holder.reasonView.setVisibility(View.VISIBLE);
		}
		holder.classNameView.setText(bean.classname);
		// The context is cast to a click listener, so it must implement View.OnClickListener or
		// this throws ClassCastException; the listener can read the bean back from the container's
		// tag set just below.
		holder.itemContainer.setOnClickListener((View.OnClickListener) context);
		holder.itemContainer.setTag(bean);
		// The last row hides the line and every other row sets it visible again, since a recycled
		// view keeps whatever visibility it had before.
		if(position == items.size() - 1) {
			holder.lineView.setVisibility(View.GONE);
		}else {
			holder.lineView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class ViewHolder {
		TextView classNameView;
		TextView reasonView;
		TextFont fontView;
		RelativeLayout itemContainer;
		View lineView;
	}
}
