/*
 * Holds the parsed login result. It carries account and profile strings, checkin and group lists
 * typed from CheckinClassParseBean's nested classes, raw Gson JsonObject fields and a few numeric
 * settings. toString prints only part of this and leaves out imid, impwd, cpwd and the list
 * fields.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 登录
 */
public class LoginParseBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = -4235698137909803255L;

    public String openid, accesstoken, expires, email, mobile, deviceid, platform, name, photo, imid, impwd, title;
    public ArrayList<CheckinClassParseBean.Checkin> checkin;
    public ArrayList<CheckinClassParseBean.Groups> groups;
    /**
     * Kept as a Gson JsonObject, so its contents are read by key when used rather than mapped to
     * fields.
     */
    public JsonObject zxn;
    public CheckinClassParseBean.AddBar addbars;
    public int checkinCount, groupVersion;
    public String cname;
    public String cpwd;//自定义登陆密码
    public JsonObject reser;
    public String newnotice;//新公告
    public String superTvUrl;
    public int superLeagueId;//超级联盟id
    public int province;
    public int city;

    @Override
    public String toString() {
        return "LoginParseBean [openid=" + openid + ", accesstoken=" + accesstoken + ", expires=" + expires + ", email=" + email + ", mobile=" + mobile
                + ", deviceid=" + deviceid + ", platform=" + platform + ", photo=" + photo + ", name=" + name + ", errcode=" + errcode + ", errmsg="
                + errmsg + ", addbars=" + addbars + "]";
    }


    /**
     * 是否是4.0 中管理员
     */
    public boolean useVersion4_0() {
        // Only a groupVersion of exactly 1 returns true. The int default of 0 and any other value
        // return false.
        return groupVersion == 1;
    }
}
