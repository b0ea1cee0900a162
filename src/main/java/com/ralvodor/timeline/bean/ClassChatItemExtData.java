/*
 * Holds extra data for a timeline post, here the habit check-in task whose joins list the splitter
 * lays out seven per row.
 */
package com.ralvodor.timeline.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 子条目: 拓展数据(习惯打卡, etc)
 */
public class ClassChatItemExtData implements Serializable {

	public ClassChatItemHabitData task; // 习惯打卡拓展数据
	public static class ClassChatItemHabitData implements Serializable {
		public String taskid = "";
		public String title = "";
		public String content = "";
		/**
		 * Each join becomes one avatar in a row of at most seven.
		 */
		public ArrayList<ClassChatItemHabitJoin> joins = new ArrayList<>();
		public String color = "";
		public String image_url = "";
		public String templateid = "";
	}

	public static class ClassChatItemHabitJoin implements Serializable {
		public String babyid = "";
		public String photo = "";
		public String name = "";
	}
}
