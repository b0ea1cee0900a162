/*
 * Shows InviteTeacher entries as rows and passes taps on a row's nick, class and role areas to a
 * caller-supplied listener along with the row position. getView inflates a row once, keeps its
 * child views in a ViewHolder stored as the view tag, and on every call rebinds text and click
 * handlers from the current list. setTeachers is how new data gets shown.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.InviteTeacher;
import com.ralvodor.teacher.R;

import java.util.List;

public class InviteTeacherAdapter extends BaseAdapter {
	private Context context;
	private List<InviteTeacher> teachers;
	private OnTeacherItemClickListener listener;

	/**
	 * The listener is called from click handlers without a null check, so it must be non-null
	 * before rows can be tapped.
	 */
	public InviteTeacherAdapter(Context context, List<InviteTeacher> teachers, OnTeacherItemClickListener listener) {
		this.context = context;
		this.teachers = teachers;
		this.listener = listener;
	}

	/**
	 * Swaps the held list and calls notifyDataSetChanged so the list asks getCount and getView
	 * again.
	 */
	public void setTeachers(List<InviteTeacher> teachers) {
		this.teachers = teachers;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return teachers.size();
	}

	@Override
	public Object getItem(int position) {
		return teachers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only on fresh inflation; a recycled row reuses the holder kept
		// in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.invite_teacher_contact_item, null);
			holder = new ViewHolder();
			holder.nickLayout = (RelativeLayout) convertView.findViewById(R.id.edit_teacher_nick);
			holder.classLayout = (RelativeLayout) convertView.findViewById(R.id.edit_teacher_class);
			holder.roleLayout = (RelativeLayout) convertView.findViewById(R.id.edit_teacher_role);

			holder.nickText = (TextView) convertView.findViewById(R.id.tv_teacher_nick);
			holder.classText = (TextView) convertView.findViewById(R.id.tv_teacher_class);
			holder.roleText = (TextView) convertView.findViewById(R.id.tv_teacher_role);

			holder.nameText = (TextView) convertView.findViewById(R.id.tv_teacher_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		InviteTeacher teacher = teachers.get(position);
		holder.nameText.setText(teacher.getName());

		holder.nickText.setText(teacher.getName());
		holder.classText.setText(teacher.getClasses());
		holder.roleText.setText(teacher.getRoles());

		// Handlers are reset on each bind because the view may be recycled. Each one captures this
		// call's final position, so a recycled row now at position 3 reports 3.
		holder.nickLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onNickItemClick(v, position);
			}
		});

		holder.classLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClassItemClick(v, position);
			}
		});

		holder.roleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRoleItemClick(v, position);
			}
		});

		return convertView;
	}

	class ViewHolder {
		RelativeLayout nickLayout;
		RelativeLayout classLayout;
		RelativeLayout roleLayout;

		TextView nickText;
		TextView classText;
		TextView roleText;

		TextView nameText;
	}

	/**
	 * Each callback gets the tapped view and the row's index into the list.
	 */
	public interface OnTeacherItemClickListener {
		void onNickItemClick(View v, int position);

		void onClassItemClick(View v, int position);

		void onRoleItemClick(View v, int position);
	}
}
