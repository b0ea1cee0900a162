/*
 * Declares no fields of its own, so it carries only what BaseBean defines. The fixed
 * serialVersionUID serves Java serialization.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

/**
 * 置顶设置校验
 */
public class TopSettingParseBean extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

}
