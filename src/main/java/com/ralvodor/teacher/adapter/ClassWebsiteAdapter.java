/*
 * Renders website entries for ClassWebsiteActivity, which is also the click listener of every row.
 * Each row reads title, description and icon from a WebsiteItem, and the current item is stored on
 * the row under the R.id.lin_container key so the activity can find it when clicked.
 */
package com.ralvodor.teacher.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.WebsiteItem;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassWebsiteActivity;

import java.util.List;

public class ClassWebsiteAdapter extends BaseAdapter {

	private ClassWebsiteActivity mActivity;
	private List<WebsiteItem> mWebsites;

	private class WebsiteViewHolder {
		ImageView iconImg;
		TextView nameText;
		TextView descText;
	}

	public ClassWebsiteAdapter(ClassWebsiteActivity activity,
			List<WebsiteItem> websites) {
		mActivity = activity;
		mWebsites = websites;
	}

	@Override
	public int getCount() {
		return mWebsites.size();
	}

	@Override
	public Object getItem(int position) {
		return mWebsites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WebsiteItem item = mWebsites.get(position);
		WebsiteViewHolder holder;
		if (null == convertView) {
			convertView = View.inflate(mActivity,
					R.layout.activity_classwebsite_item, null);
			holder = new WebsiteViewHolder();
			holder.iconImg = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.descText = (TextView) convertView
					.findViewById(R.id.tv_description);
			convertView.setTag(holder);
			// The listener is attached once at inflation; since it is the same activity for all
			// rows, recycled rows need no reset.
			convertView.setOnClickListener(mActivity);
		} else {
			holder = (WebsiteViewHolder) convertView.getTag();
		}
		// Rewritten on every bind so a recycled row hands the activity the item now shown rather
		// than an earlier one.
		convertView.setTag(R.id.lin_container, item);
		holder.nameText.setText(item.titleId);
		holder.descText.setText(item.messageId);
		// bgId is passed as a drawable resource id.
		holder.iconImg.setImageResource(item.bgId);
		return convertView;
	}
}
