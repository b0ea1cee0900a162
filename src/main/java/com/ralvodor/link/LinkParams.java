/*
 * Constants shared by Link and LinkRouter: the '&' param separator, common keys, and function
 * names written after type= in an app link.
 */
package com.ralvodor.link;

public class LinkParams {

	/* ====== splitter ====== */
	public static final String PARAM_SEPARATOR = "&"; // 参数分隔符

	public static final String KEY_ID = "id";// 通用参数

	/* ====== link supported ======== */

	public static final String KEY_TYPE = "type";

	public static final String TIMELINE = "timeline";// 动态

	public static final String SOCIAL = "social";// 社交模块

	public static final String TIME_ALBUM = "timeAlbum";

	public static final String MASS = "mass";// 公众号

	public static final String DATA_MODI = "dataModi";// 数据修改

	public static final String SECTION = "section";// 栏目

	public static final String FEEDBACK = "feedback";// 意见反馈

	public static final String SET = "set";// 设置

	public static final String OUTBOX = "outbox";// 私信

	public static final String NOTIFY = "notify";// 通知

	public static final String STORY_DETAIL = "storydetail";// 宝库详情页

	public static final String STORY_LIST = "storyList";// 宝库列表

	// 社圈模块帖子模板地址
	static final String POST_TEMPLATE_URL = "https://static.ibeiliao.com/post-templates";
}
