/*
 * Shows a list of class entries, each with the class name and a checkbox that mirror the bean's
 * selected flag, and colours the name differently when it is selected. Selection lives in the
 * beans themselves. selectAll writes the flag on every bean, and getSelectedBeans collects the
 * flagged ones. Rows reflect a change only after the list is redrawn.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvodor.bean.MultiCheckboxBean;
import com.ralvodor.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选checkbox适配器
 */
public class MultiCheckboxAdapter extends BaseAdapter {

	private Context context = null;

	private ArrayList<MultiCheckboxBean> items = null;

	public MultiCheckboxAdapter(Context context , ArrayList<MultiCheckboxBean> items) {
		this.items = items;
		this.context = context;
	}
	
	// 全选或全部取消选择
	public void selectAll(boolean all) {
		// Only the beans change here; the checkboxes update once the caller notifies the adapter
		// or the list redraws.
		for(int i=0; i<items.size(); i++) {
			items.get(i).setSelected(all);
		}
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so the list view asks getView for no positions.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int i) {
		return getBean(i);
	}
	
	public MultiCheckboxBean getBean(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View layout, ViewGroup parent) {
		ViewHolder holder = null;
		if (layout == null) {
			layout = LayoutInflater.from(context).inflate(
					R.layout.multiclass_listview_item_layout, parent, false);

			holder = new ViewHolder();
			holder.title = ((TextView) layout.findViewById(R.id.tvTitle));
			holder.checkBox = (CheckBox) layout.findViewById(R.id.check_btn);
			layout.setTag(holder);
		} else {
			holder = (ViewHolder) layout.getTag();
		}

		MultiCheckboxBean bean = items.get(i);
		// 班级信息
		holder.title.setText(bean.getClassBean().classname);
		if(bean.isSelected()) {
			holder.title.setTextColor(context.getResources().getColor(R.color.six3));
			holder.checkBox.setChecked(true);
		}else {
			holder.title.setTextColor(context.getResources().getColor(R.color.nine6));
			holder.checkBox.setChecked(false);
		}
		return layout;
	}

	public ArrayList<MultiCheckboxBean> getBeans() {
		// Returns the adapter's own list, so changes made through it alter what the adapter shows.
		return items;
	}
	
	public List<MultiCheckboxBean> getSelectedBeans() {
		// Builds a new list on each call, which is empty when nothing is selected or the list is
		// null.
		List<MultiCheckboxBean> selected = new ArrayList<MultiCheckboxBean>();
		if(items != null) {
			for(MultiCheckboxBean bean : items) {
				if(bean.isSelected()) {
					selected.add(bean);
				}
			}
		}
		return selected;
		
	}

	private class ViewHolder {
		TextView title;
		CheckBox checkBox;
	}
}
