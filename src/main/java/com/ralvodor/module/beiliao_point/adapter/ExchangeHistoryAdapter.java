/*
 * Feeds a ListView with exchange history rows, one per ExchangeInfo in the list given to the
 * constructor. getView reuses row views through a holder stored as the view tag and fills every
 * row the same way. Each row shows the gift name and image, a fixed exchanged label and the record
 * time, with the label and time in gray and the points field hidden.
 */
package com.ralvodor.module.beiliao_point.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.ExchangeHistoryBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.TimeUtils;
import com.lantemex.ImageLoadHelper;

import java.util.List;

public class ExchangeHistoryAdapter  extends BaseAdapter{
    private List<ExchangeHistoryBean.ExchangeInfo> items;
	private LayoutInflater inflater;
	/**
	 * Opaque gray used for the label and the time text.
	 */
	private int colorGray = 0xFFB4B4B6;//b4b4b6
	private Context context;
	public ExchangeHistoryAdapter(Context context, List <ExchangeHistoryBean.ExchangeInfo> data) {
		this.context = context;
		items = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return items != null?items.size():0;
	}

	@Override
	public Object getItem(int index) {
		return items == null ? null : items.get(index);
	}
 
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int posiion, View convertView, ViewGroup parent) {
		ExchangeItemHolder holder = null;
		// A new row is inflated and its child views are looked up once; recycled rows take the
		// holder from their tag.
		if (convertView == null) {
			holder = new ExchangeItemHolder();
			convertView = inflater.inflate(R.layout.activity_beiliao_point_item, null);
			holder.pointView = (TextView) convertView.findViewById(R.id.tv_beiliao_point);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_gift_name);
			holder.spendView = (TextView) convertView.findViewById(R.id.tv_point_spend);
			holder.exchangeView = (TextView) convertView.findViewById(R.id.tv_exchange);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_gift);
			convertView.setTag(holder);
		} else {
			holder = (ExchangeItemHolder) convertView.getTag();
		}
		ExchangeHistoryBean.ExchangeInfo item = items.get(posiion);
		holder.exchangeView.setText(R.string.beiliao_point_has_exchange);
		holder.exchangeView.setTextColor(colorGray);

		holder.nameView.setText(item.name);

		holder.pointView.setVisibility(View.GONE);
		// createTime is multiplied by 1000 as a long, so a value of 1500 becomes 1500000 before
		// formatting and the product cannot overflow an int.
		holder.spendView.setText(TimeUtils.formatRelativeTime(item.createTime * 1000l));
		holder.spendView.setTextColor(colorGray);

		ImageLoadHelper.displayImageCrossFade(context, item.image, holder.imageView);
		return convertView;
	}

	 private class ExchangeItemHolder {
		 public TextView nameView;
		 public TextView spendView;
		 public TextView exchangeView;
		 public ImageView imageView;
		 public TextView pointView;
	}
}
