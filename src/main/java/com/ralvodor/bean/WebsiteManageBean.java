/*
 * Pairs label text with a resource id; the constructor leaves iconDrawable null until a caller
 * assigns it.
 */
package com.ralvodor.bean;

import com.ralvodor.drawable.IconDrawable;

import java.io.Serializable;

public class WebsiteManageBean implements Serializable {

	public String		text;
	public int			resId;
	public IconDrawable iconDrawable;

	public WebsiteManageBean(String text, int resId) {
		super();
		this.text = text;
		this.resId = resId;
	}

}
