/*
 * Serializable group of expressions with a name, an id and a list of items, each item naming an
 * image.
 */
package com.ralvodor.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 表情
 *
 */
public class ExpressionBean implements Serializable {
	private static final long serialVersionUID = 8356781725330015675L;
	public String groupname;
	public String groupid;
	public ArrayList<Item> items;

	@Override
	public String toString() {
		return "Expression [groupname=" + groupname + ", groupid=" + groupid + ", items=" + items + "]";
	}

	public static class Item {
		public String itemname;
		public String itemid;
		public String imagename;

		/**
		 * Wraps itemname in square brackets, so itemname smile gives [smile] and a null itemname
		 * gives [null].
		 */
		public String getExpressionString() {
			return "[" + itemname + "]";
		}

		@Override
		public String toString() {
			return "[itemname=" + itemname + ", itemid=" + itemid + ", imagename=" + imagename + "]";
		}

	}
}
