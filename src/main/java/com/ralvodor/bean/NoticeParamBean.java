/*
 * Carries a list of Notice entries, each holding a class name, checkin and class ids and a
 * selected flag.
 */
package com.ralvodor.bean;

import java.io.Serializable;
import java.util.List;

public class NoticeParamBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public List<Notice> mNotices;
	
	public static class Notice implements Serializable{
		private static final long serialVersionUID = 1L;
		public String className;
		public String checkinId;
		public String classId;
		public boolean selected;
	}
	

}
