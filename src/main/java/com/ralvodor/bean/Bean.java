/*
 * A named counter that sorts in descending order of count.
 */
package com.ralvodor.bean;

import java.io.Serializable;

public class Bean implements Serializable, Comparable<Bean> {
	public String name;
	public int count;

	public Bean(String name) {
		this.name = name;
	}
	
	public Bean() {
	}
	
	public Bean(int count,String name) {
		this.name = name;
		this.count=count;
	}

	/**
	 * With count 5 against 3 it returns -1, so 5 sorts first. Equal counts return 0 and name is
	 * ignored.
	 */
	public int compareTo(Bean another) {
		return count > another.count ? -1 : (count == another.count ? 0 : 1);
	}

	@Override
	public String toString() {
		return "Bean [name=" + name + ", count=" + count + "]";
	}
}
