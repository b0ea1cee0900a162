/*
 * BaseBean response holding accesstoken, mobile and openid. Its toString also appends the
 * inherited errcode and errmsg.
 */
package com.ralvodor.parseBean.v3;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 重置密码
 *
 */
public class ResetPwdParseBean extends BaseBean {
	
	public String accesstoken;
	
	public String mobile;
	
	public String openid;

	@Override
	public String toString() {
		return "ResetPwdParseBean{" +
				"accesstoken='" + accesstoken +
				", mobile='" + mobile +
				", openid='" + openid +
				", errcode = " + errcode +
				", errmsg = " + errmsg + "}";
	}
}
