/*
 * Lets an implementer be handed an XExpandableListView through setListView.
 */
package com.ralvodor.viewopt;

import com.ralvodor.sharelibrary.view.XExpandableListView;

public interface ExpandableListClickListener {
	public void setListView(XExpandableListView view);
}
