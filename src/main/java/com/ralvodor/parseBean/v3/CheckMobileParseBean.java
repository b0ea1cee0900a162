/*
 * BaseBean response carrying an int used value and an rmobile string. Its toString leaves out the
 * inherited errcode and errmsg.
 */
package com.ralvodor.parseBean.v3;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 手机号是否注册解析bean
 *
 */
public class CheckMobileParseBean extends BaseBean {
	
	public int used;
	
	public String rmobile;

	@Override
	public String toString() {
		return "CheckMobileParseBean{" +
				"used=" + used +
				", rmobile='" + rmobile + '\'' +
				'}';
	}
}
