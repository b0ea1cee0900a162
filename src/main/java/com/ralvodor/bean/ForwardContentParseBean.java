package com.ralvodor.bean;

/**
 * 转发内容解析对象
 *
 */
public class ForwardContentParseBean {

	/**
	 * 分享的关联id
	 */
	public String id;
	/**
	 * 转发人
	 */
	public String content;
}
