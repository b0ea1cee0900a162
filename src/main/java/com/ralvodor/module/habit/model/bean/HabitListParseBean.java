/*
 * Plain data holder for a habit list result: a description URL plus a list of Habits entries, each
 * with a count, ids, a name, color and icon strings, a day count, a status and a display type.
 */
package com.ralvodor.module.habit.model.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

public class HabitListParseBean extends BaseBean {

	public String			desc_url;			//描述地址
	public ArrayList<Habits>			habits; // 好习惯列表


	public static class Habits extends BaseBean {
		public String		count;				//习惯总次数
		public String		taskid;
		public String		templateid;
		public String		name;				//习惯的名称
		public String		color;				//状态的颜色
		public String		icon;				//状态的图标
		public int			days;				//天数
		public int			status;				//状态码
		public int			showItemType;		//条目显示类型
		public String		banner;
		public String		desc_url;			//跳转的地址链接
		public String		publish_text;		//公布数据
	}

}
