/*
 * Base adapter for lists that use a single row layout: it keeps the data list, hands row creation
 * and reuse to ViewHolder.get, and leaves binding to the subclass through convert, which getView
 * calls for every position.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvodor.util.ViewHolder;

import java.util.List;

/**
 * 通用的ListAdapter
 */
public abstract class CommonListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mData; // 数据集合
	protected LayoutInflater mInflater;
	protected int mLayoutId; // 显示布局id

	/**
	 * @param context
	 * @param datas
	 * @param layoutId
	 *            一条数据的布局layout id
	 */
	public CommonListAdapter(Context context, List<T> datas, int layoutId) {
		this.mContext = context;
		this.mData = datas;
		this.mInflater = LayoutInflater.from(context);
		this.mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		// mData must be non-null, since its size is read directly.
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ViewHolder.get receives the recycled view, parent, layout id and position, and the view
		// returned comes from the holder's getConvertView.
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);

		convert(viewHolder, getItem(position), position);

		return viewHolder.getConvertView();

	}

	public abstract void convert(ViewHolder holder, T t, int position);

}
