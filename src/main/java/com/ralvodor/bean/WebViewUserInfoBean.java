/*
 * Holds the user and device details requested by a web view (mobile, openid, version, model and
 * access token), with a toString that quotes all five.
 */
package com.ralvodor.bean;

/**
 * webview获取用户信息bean
 */
public class WebViewUserInfoBean {

    @Override
    public String toString() {
        return "WebViewUserInfoBean{" +
                "mobile='" + mobile + '\'' +
                ", openid='" + openid + '\'' +
                ", version='" + version + '\'' +
                ", model='" + model + '\'' +
                ", accesstoken='" + accesstoken + '\'' +
                '}';
    }

    public String mobile;
    public String openid;
    public String version;
    public String model;
    public String accesstoken;
}
