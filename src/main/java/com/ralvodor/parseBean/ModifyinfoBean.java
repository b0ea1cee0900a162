/*
 * Profile-update response carrying accesstoken, expires, openid, email, photo and mobile next to
 * BaseBean's errcode and errmsg. It is Serializable, so the whole result can be written out or
 * passed as one object.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

public class ModifyinfoBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String accesstoken, expires, email, openid, photo, mobile;

    @Override
    public String toString() {
        return "ModifyinfoBean [expires=" + expires + ", accesstoken=" + accesstoken + ", email=" + email + ", openid=" + openid + ", errmsg=" + errmsg
                + ", photo=" + photo + ", errcode=" + errcode + ", mobile=" + mobile + "]";
    }


}
