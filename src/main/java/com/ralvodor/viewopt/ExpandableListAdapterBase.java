/*
 * Abstract expandable-list adapter that must also accept an XExpandableListView through
 * setListView.
 */
package com.ralvodor.viewopt;

import android.widget.BaseExpandableListAdapter;

public abstract class ExpandableListAdapterBase extends BaseExpandableListAdapter
		implements ExpandableListClickListener {

}
