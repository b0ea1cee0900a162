/*
 * Lays out every adapter item as a direct child of a linear layout, optionally after a header,
 * without recycling views. setAdapter registers a data-set observer, and each change or
 * invalidation rebuilds all children through populate. populate also switches between the list and
 * an optional empty view. Clicks on enabled items reach the ItemClickListener through per-position
 * handlers. Divider thickness, set from XML or setDividerThickness, is stored on the axis of the
 * current orientation and moves when the orientation changes.
 */
package com.ralvodor.viewopt;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ListAdapter;

import com.ralvodor.teacher.R;

/**
 * 横向或者竖向显示的列表。
 *
 */
public class LinearListView extends IcsLinearLayout {

	/**
	 * Indexes in the TypedArray follow the order of this array, so dividerThickness is read at
	 * index 1, and index 0 is never read.
	 */
	private static final int[] ATTRS = new int[] { android.R.attr.entries,// ATTRS[0]
			R.attr.dividerThickness,// [1]
	};
	private ListAdapter adapter;
	private boolean allItemsEnabled;
	private View headerView;

	public interface ItemClickListener {
		void onItemClick(LinearListView parent, View item, int position, long rowId);
	}

	private class ItemClickHandler implements OnClickListener {
		int position;

		public ItemClickHandler(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The item id comes from whichever adapter is current at click time. It uses the
			// adapter position, not the child index, which counts the header.
			if (itemClickListener != null && adapter != null) {
				itemClickListener.onItemClick(LinearListView.this, v, position, adapter.getItemId(position));
			}
		}
	}

	private ItemClickListener itemClickListener;

	private DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate(headerView);
		}

		@Override
		public void onInvalidated() {
			populate(headerView);
		}
	};

	public LinearListView(Context context) {
		this(context, null);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		// Zero means the attribute was absent, so the inherited divider size is kept.
		int dividerThickness = a.getDimensionPixelSize(1, 0);
		if (dividerThickness != 0) {
			setDividerThickness(dividerThickness);
		}
		a.recycle();
	}

	@Override
	public void setOrientation(int orientation) {
		if (orientation != getOrientation()) {
			// XOR swap of the two divider sizes, so the thickness follows the new axis. Example:
			// height 4 and width 0 become height 0 and width 4.
			dividerHeight ^= dividerWidth;
			dividerWidth ^= dividerHeight;
			dividerHeight ^= dividerWidth;

		}
		super.setOrientation(orientation);
	}

	public void setDividerThickness(int dividerThickness) {
		if (getOrientation() == VERTICAL) {
			dividerHeight = dividerThickness;
		} else {
			dividerWidth = dividerThickness;
		}
		requestLayout();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter, View headerView) {
		this.headerView = headerView;
		// Unregisters first, so later changes in the old adapter no longer rebuild this view.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		this.adapter = adapter;
		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(dataSetObserver);
			// Cached once here. When it is true, populate skips the per-position isEnabled checks.
			allItemsEnabled = this.adapter.areAllItemsEnabled();
		}
		populate(headerView);
	}

	public void setOnItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public final ItemClickListener getOnItemClickListener() {
		return itemClickListener;
	}

	/**
	 * Returns false, and plays no sound, when no listener is set.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (itemClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			itemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}

	private View emptyView;

	/**
	 * Returns a view that is shown when the list is empty.
	 * 
	 * @see #setEmptyView(android.view.View)
	 * 
	 * @return the empty view or null if none has been set
	 */
	public View getEmptyView() {
		return emptyView;
	}

	/**
	 * Sets a view to show when the list is empty.
	 * 
	 * @param emptyView
	 *            a view to show when there are no items in this list
	 * 
	 * @see #getEmptyView()
	 */
	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;

		final ListAdapter adapter = getAdapter();
		final boolean empty = adapter == null || adapter.isEmpty();
		updateEmptyStatus(empty);
	}

	/**
	 * When an empty view is present, an empty list hides this layout and shows that view instead.
	 */
	private void updateEmptyStatus(boolean empty) {
		if (empty) {
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
				setVisibility(View.GONE);
			} else {
				// If the caller just removed our empty view, make sure the list
				// view is visible
				setVisibility(View.VISIBLE);
			}

		} else {
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
			setVisibility(View.VISIBLE);
		}
	}

	private void populate(View headerView) {
		// Every child, including the header, is removed and recreated, so views from getView are
		// never reused between rebuilds.
		removeAllViews();
		updateEmptyStatus(adapter == null || adapter.isEmpty());
		if (adapter != null) {
			addView(headerView, LayoutParams.FILL_PARENT);
			for (int i = 0; i < adapter.getCount(); i++) {
				// Passing null as convertView makes the adapter supply a fresh view for each item.
				View item = adapter.getView(i, null, this);
				if (allItemsEnabled || adapter.isEnabled(i)) {
					item.setOnClickListener(new ItemClickHandler(i));
				}
				addView(item, LayoutParams.FILL_PARENT);
			}
		}
	}
}
