/*
 * Maps the habit center list: a description link, join and overall counts, and habit templates,
 * each with id, name, icon and count.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * 养成中心列表展示
 *
 */
public class GoodHaabitCenterBean extends BaseBean {

	public String desc_url;
	public int join_count;
	public int all_count;
	public List<HabitBean> habits;

	@Override
	public String toString() {
		// desc_url is not part of this text.
		return "GoodHaabitCenterBean{" +
				"join_count=" + join_count +
				", all_count=" + all_count +
				", habits=" + habits +
				'}';
	}

	public static class HabitBean {
		public int templateid;
		public String name;
		public String icon;
		public int count;

		@Override
		public String toString() {
			return "HabitBean{" +
					"templateid=" + templateid +
					", name='" + name + '\'' +
					", icon='" + icon + '\'' +
					", count=" + count +
					'}';
		}
	}
}
