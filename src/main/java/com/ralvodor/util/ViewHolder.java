/*
 * Holds an inflated list row and a per-id cache of its child views. It stores itself as the row's
 * tag, so a recycled row gives back the same holder.
 */
package com.ralvodor.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
	private View convertView;
	private SparseArray<View> views;
	private int type;


	public ViewHolder(Context context, ViewGroup parent, int layoutId, int type) {
		this.type = type;
		this.views = new SparseArray<View>();
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int type) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder(context, parent, layoutId, type);
		} else {
			// A recycled view keeps its old layout because layoutId is ignored here, and its tag
			// must be a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
			holder.type = type;
		}
		return holder;
	}

	public <T extends View> T findView(int id) {
		View subView = views.get(id);
		if (subView == null) {
			// Lookups are cached by id; an id that is not found stores null and is searched again
			// next time.
			subView = convertView.findViewById(id);
			views.put(id, subView);
		}
		return (T) subView;
	}

	public View getConvertView() {
		return convertView;
	}

}
