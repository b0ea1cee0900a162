/*
 * Caches child view lookups for a row view in a SparseArray kept as the row's tag, so the tag must
 * be unused or already such an array.
 */
package com.ralvodor.util;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewCached(View convertView, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}

		View cached = viewHolder.get(id);
		if (cached == null) {
			cached = convertView.findViewById(id);
			viewHolder.put(id, cached);
		}

		return (T) cached;
	}

}
