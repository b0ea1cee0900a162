/*
 * Single-method listener that receives one result value of type T.
 */
package com.ralvodor.util;

public interface Callback<T> {

	void onResult(T result);
}
