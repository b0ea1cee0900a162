/*
 * Feeds a ListView with products that can be exchanged for points, using the same row layout as
 * the exchange history. Each row shows the product name, cost and image, plus an exchange button
 * wired to the listener passed in. Because one listener serves all rows, getView tags each button
 * with its product under R.id.tv_exchange so the listener can tell which product was tapped.
 */
package com.ralvodor.module.beiliao_point.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.RewardProductBean;
import com.ralvodor.teacher.R;
import com.lantemex.ImageLoadHelper;

import java.util.List;

public class RewardProductAdapter  extends BaseAdapter{
    private List<RewardProductBean.ProductInfo> items;
	private LayoutInflater inflater;
	/**
	 * Shared by every exchange button; it has to fetch the product from the button's tv_exchange
	 * tag.
	 */
	private View.OnClickListener clickListener;
	private Context context;
	public RewardProductAdapter(Context context, List<RewardProductBean.ProductInfo> data, View.OnClickListener listener) {
		this.context = context;
		this.clickListener = listener;
		items = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
		RewardItemHolder holder = null;
		if (convertView == null) {
			holder = new RewardItemHolder();
			convertView = inflater.inflate(R.layout.activity_beiliao_point_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_gift_name);
			holder.pointView = (TextView) convertView.findViewById(R.id.tv_point_spend);
			holder.exchangeView = (TextView) convertView.findViewById(R.id.tv_exchange);
			holder.exchangeView .setOnClickListener(clickListener);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_gift);
			convertView.setTag(holder);
		} else {
			holder = (RewardItemHolder) convertView.getTag();
		}
        RewardProductBean.ProductInfo item = items.get(posiion);
        // Rebound on every call, so a recycled button always carries the product of its current
        // row.
        holder.exchangeView.setTag(R.id.tv_exchange, item);
        holder.nameView.setText(item.name);
        // Here tv_point_spend shows the cost as plain text, so 200 becomes "200".
        holder.pointView.setText(item.cost + "");
        // The background and text colors are set on each bind, so every row's button uses the same
        // selector look whatever the row showed before.
        holder.exchangeView.setBackgroundResource(R.drawable.shape_mybeimiao_btn_exchange);
        ColorStateList textColor = context.getResources().getColorStateList(R.color.beimiao_exchange_color_selector);
        holder.exchangeView.setTextColor(textColor);
        holder.exchangeView.setOnClickListener(clickListener);

		ImageLoadHelper.displayImageCrossFade(context, item.image, holder.imageView);
		return convertView;
	}

	 private class RewardItemHolder {
		 public TextView nameView;
		 public TextView pointView;
		 public TextView exchangeView;
		 public ImageView imageView;
	}
}
