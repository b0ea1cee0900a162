/*
 * BaseBean response carrying rmobile. Unlike its siblings, its toString also prints the inherited
 * errcode and errmsg.
 */
package com.ralvodor.parseBean.v3;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 获取验证码
 *
 */
public class GetVCodeParseBean extends BaseBean {
	
	public String rmobile;

	@Override
	public String toString() {
		return "GetVCodeParseBean{" +
				"rmobile=" + rmobile +
				" errcode = " + errcode +
				", errmsg=" + errmsg + "}";
	}
}
