/*
 * Wraps a timeline helper payload and decides whether it holds anything to show.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.ClickUtil;

import java.io.Serializable;
import java.util.List;

public class TimelineHelperParseBean extends BaseBean {

	public DataBean data;

	public static class DataBean implements Serializable {

		public int helperType;
		// -1:不显示 0：json显示 1：通知显示
		public String content;
		public List<String> pics;
		public String jumpUrl;
		// 高宽
		public List<String> picSize;
	}

	/**
	 * Success needs errcode 0 from BaseBean, a non-null data object, and content or pics that
	 * ClickUtil.isEmpty judges non-empty. For example, errcode 0 with empty content and no pics
	 * returns false.
	 */
	public boolean isSuccess() {
		return errcode == 0 && data != null && (!ClickUtil.isEmpty(data.content) || !ClickUtil.isEmpty(data.pics));
	}
}
