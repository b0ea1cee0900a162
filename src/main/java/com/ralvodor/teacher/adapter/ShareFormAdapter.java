/*
 * Lists share targets, each row showing a ShareForm's icon and name, with a holder that lets
 * recycled rows skip findViewById.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.ShareForm;
import com.ralvodor.teacher.R;

import java.util.ArrayList;

public class ShareFormAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ShareForm> shareForms;

	@Override
	public Object getItem(int position) {
		return getShareForm(position);
	}

	public ShareFormAdapter(Context context, ArrayList<ShareForm> shareForms) {
		this.context = context;
		this.shareForms = shareForms;
	}

	@Override
	public int getCount() {
		return shareForms.size();
	}

	/**
	 * Stored in the row's unkeyed tag, so a recycled row gets its child views back without a
	 * lookup.
	 */
	private class ShareFormHolder{
		ImageView icon;
		TextView nameView;
	}

	public ShareForm getShareForm(int position) {
		return shareForms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the form's own id, not from its position.
		return shareForms.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareFormHolder holder = null;
		if(convertView==null){
			LayoutInflater inflator=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflator.inflate(R.layout.dialog_shareform_item, parent, false);
			holder = new ShareFormHolder();
			holder.icon=(ImageView) convertView.findViewById(R.id.formicon);
			holder.nameView=(TextView)convertView.findViewById(R.id.textName);
			convertView.setTag(holder);
		}else{
			holder = (ShareFormHolder) convertView.getTag();
		}
		// The keyed tag stores the current form's id under the layout's resource id on every bind,
		// separate from the holder kept in the unkeyed tag.
		convertView.setTag(R.layout.dialog_shareform_item, Integer.valueOf(shareForms.get(position).getId()));
		holder.icon.setImageResource(shareForms.get(position).getImg());
		holder.nameView.setText(shareForms.get(position).getName());
		return convertView;
	}
}
