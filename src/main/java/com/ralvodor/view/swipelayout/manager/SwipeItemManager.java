package com.ralvodor.view.swipelayout.manager;

import com.ralvodor.view.swipelayout.SwipeLayout;
import com.ralvodor.view.swipelayout.util.Attributes;

import java.util.List;

/**
 * Tracks and changes open swipe items, addressed either by adapter position or by the SwipeLayout
 * that hosts them.
 */
public interface SwipeItemManager {
	/**
	 * set mode for item 
	 */
	void setMode( Attributes.Mode mode);
	Attributes.Mode getMode();
	/**
	 * close all the items which are open 
	 */
	void closeAllItems();
	/**
	 * close item with swipeLayout 
	 */
	void closeItem( SwipeLayout layout );
	/**
	 * close item with its position 
	 */
	void closeItem( int position );
	/**
	 * if the item on position is open or not
	 */
	boolean isOpen( int position );
	/**
	 * return the positions of all opened items
	 */
	List<Integer> getOpenPositions();
	/**
	 * return the swipelayouts of all opened items
	 */
	List<SwipeLayout> getOpenLayouts();
	/**
	 * open an item with it's position
	 */
	void openItem( int position );
	/**
	 * Opens the item that hosts the given layout.
	 */
	void openItem( SwipeLayout layout );
	
}
