/*
 * Serializable holder for a class group's latest activity text and its date.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * 班群最新动态对象
 *
 */
public class ClassListMessageBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String content;
	public String date;

	@Override
	public String toString() {
		return "ClassListMessageBean [content=" + content + ", date=" + date + "]";
	}
}
