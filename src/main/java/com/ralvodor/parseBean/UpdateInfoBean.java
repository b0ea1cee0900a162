/*
 * Carries one string field, photo, on top of BaseBean's state. The fixed serialVersionUID serves
 * Java serialization.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

public class UpdateInfoBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String photo; // 是否更新头像（0：不更新,1：更新）
}
