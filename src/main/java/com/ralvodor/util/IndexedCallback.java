/*
 * Callback that receives one item together with its position index.
 */
package com.ralvodor.util;

public interface IndexedCallback<T> {

	public void onItem(int index, T data);
}
