/*
 * Describes one website entry by its position, an icon string and three int ids for title, message
 * and background; the constructor sets every field.
 */
package com.ralvodor.bean;

public class WebsiteItem {
	public int    position;
	public String icon;
	public int    titleId;
	public int    messageId;
	public int    bgId;

	public WebsiteItem(int position, String icon, int titleId, int messageId, int bgId) {
		super();
		this.position = position;
		this.titleId = titleId;
		this.messageId = messageId;
		this.bgId = bgId;
		this.icon = icon;
	}

}
