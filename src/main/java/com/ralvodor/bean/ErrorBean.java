/*
 * Error response that adds a time string to the errcode and errmsg inherited from BaseBean;
 * toString prints all three.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

public class ErrorBean extends BaseBean implements Serializable {

	private static final long serialVersionUID = -740913005137347996L;

	public String time;

	@Override
	public String toString() {
		return "ErrorBean [errcode=" + errcode + ", errmsg=" + errmsg
				+ ", time=" + time + "]";
	}
	
}
