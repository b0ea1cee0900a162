/*
 * Holds the reply after adding a life picture: errcode and errmsg as strings, and the Data
 * describing the stored item.
 */
package com.ralvodor.parseBean;

import java.io.Serializable;

public class LifePicAddParseBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public String errcode;
	public String errmsg;

	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = -4025409273585951384L;

		/**
		 * These boxed Integer fields stay null when no value is set, so unboxing them into int
		 * without a check throws NullPointerException.
		 */
		public Integer id;
		public String data;
		public Integer type;
		public String rid;
		public String rtype;
		public String rtext;
		public Integer rstatus;
		public String rtid;
		public String time;
		public Integer typetext;

		@Override
		public String toString() {
			return "Data [id=" + id + ", data=" + data + ", type=" + type
					+ ", rid=" + rid + ", rtype=" + rtype + ", rtext=" + rtext
					+ ", rstatus=" + rstatus + ", rtid=" + rtid + ", time="
					+ time + ", typetext=" + typetext + "]";
		}

	}

	@Override
	public String toString() {
		return "LifePicAddParseBean [errcode=" + errcode + ", errmsg="
				+ errmsg + ", data=" + data + "]";
	}

	
}
