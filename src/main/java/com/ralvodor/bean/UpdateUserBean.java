/*
 * Holds the profile fields sent when a user edits personal info, together with the third-party
 * openid and access token.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

//个人信息修改bean <br/>
// 该Bean属于非线程安全bean，在非activity中使用需要注意同步问题
public class UpdateUserBean extends BaseBean implements Serializable {

    /**
     * Fixing the id keeps serialized forms readable after the class changes.
     */
    private static final long serialVersionUID = 1L;
    // 第三方openid
    public String openid;

    // 第三方accesstoken
    public String accesstoken;

    // 昵称
    public String nick;

    // 头像地址
    public String photo;

    // 个签
    public String memo;

    // 是否接收系统通知
    public String getnotification;

}
