package com.ralvodor.view.swipelayout.manager;

/**
 * Callback that gives an item's status by adapter position and closes every open item.
 */
public interface SwipeItemCallback {

	/**
	 * return the status of the item at the given position
	 */
	int getItemStatus( int position );
	/**
	 * close the opening item
	 */
	void closeAllItems();
	
}
