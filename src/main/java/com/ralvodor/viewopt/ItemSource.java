/*
 * Positional item source that also handles item clicks and exposes a tag.
 */
package com.ralvodor.viewopt;

import android.view.View;

public interface ItemSource<T> {
	int getCount();
	T getItemAt(int position);
	void onItemClick(View view);
	Object getTag();
}
