/*
 * Carries only the openid and accesstoken strings next to the inherited error fields.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 添加信息
 */
public class RegisterAddParseBean extends BaseBean {

    public String openid, accesstoken;
}
