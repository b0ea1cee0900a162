/*
 * Common base for parsed responses. errcode starts at -1, so isSuccess stays false until a
 * response sets errcode to 0.
 */
package com.ralvodor.parseBean.base;

public class BasisBean {

	public int errcode = -1;
	public String errmsg;
	public boolean isFromCache = false;
	public boolean isEmpty = false;

	public boolean isSuccess(){
		return errcode == 0;
	}
	
	@Override
	public String toString() {
		return "BaseBean{" +
				"errcode=" + errcode +
				", errmsg='" + errmsg + '\'' +
				'}';
	}
}
