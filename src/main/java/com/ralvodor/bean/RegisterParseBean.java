/*
 * Holds an integer openid and an accessToken string on top of the fields inherited from BaseBean.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * @ClassName RegisterParseBean.java
 */
public class RegisterParseBean extends BaseBean {

    public int openid;
    public String accessToken;
}
