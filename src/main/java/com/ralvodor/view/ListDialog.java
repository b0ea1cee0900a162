/*
 * Builds and shows a dialog listing strings under an optional title, using its own inflated layout
 * instead of the standard AlertDialog content. The Builder collects settings, and the constructor
 * copies them and builds the views and the AlertDialog at once, so later changes to the Builder
 * have no effect. Tapping a row reports its position and text to the listener, then dismisses the
 * dialog.
 */
package com.ralvodor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

import java.util.List;

public class ListDialog {

	private AlertDialog dialog;
	private String title;
	private Context context;
	private boolean canceledOnTouchOutside;
	private boolean cancelable;
	private List<String> items;
	private View contentView;
	private TextView titleView;
	private ListView listView;
	private View divider;
	private OnItemSelectedListener listener;

	public ListDialog(Builder builder) {
		this.context = builder.context;
		this.title = builder.title;
		this.items = builder.items;
		this.cancelable = builder.cancelable;
		this.canceledOnTouchOutside = builder.canceledOnTouchOutside;
		this.listener = builder.listener;
		initViews();
	}

	private void initViews() {
		contentView = View.inflate(context, R.layout.bm_layout_item_dialog, null);
		titleView = (TextView) contentView.findViewById(R.id.tv_title);
		listView = (ListView) contentView.findViewById(R.id.listView);
		divider = contentView.findViewById(R.id.line);
		// An empty or null title hides both the title and the line under it, so the list starts at
		// the top.
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		// The same list backs the adapter and the position lookup in the click handler, so a row's
		// position always maps to the text shown in it.
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.bm_layout_item_dialog_list_item, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onItemSelected(position, items.get(position));
				}
				// The listener runs first, while the dialog is still showing.
				dismiss();
			}
		});
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.setCancelable(cancelable);
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
			// The content view is set after show() so that it replaces the content AlertDialog
			// installs when it is first shown.
			dialog.getWindow().setContentView(contentView);
		}
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Clearing the field turns later show and dismiss calls into no-ops, so a ListDialog
			// dismissed here cannot be reopened; a cancel by back key or outside touch does not
			// pass through here and leaves it reusable.
			dialog = null;
		}
	}

	public static class Builder {

		private String title;
		private Context context;
		/**
		 * Both cancel options stay true unless the setters change them.
		 */
		private boolean canceledOnTouchOutside = true;
		private boolean cancelable = true;
		private List<String> items;
		private OnItemSelectedListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setItems(List<String> items) {
			this.items = items;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		public Builder setOnItemSelectedListener(OnItemSelectedListener listener) {
			this.listener = listener;
			return this;
		}

		public ListDialog build() {
			return new ListDialog(this);
		}

	}

	public interface OnItemSelectedListener {
		void onItemSelected(int position, String item);
	}

}
