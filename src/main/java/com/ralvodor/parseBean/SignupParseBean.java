/*
 * Sign-up response carrying the new account's tokens and device details, the classes the user is
 * checked into, and a list of invitation entries. It is Serializable, and so is its nested
 * InviteInfo.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class SignupParseBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String openid, accesstoken, expires, email, mobile, deviceid, platform, imid, impwd;

    /**
     * Uses the bean package's CheckinClassBean, not the nested checkin types that LoginParseBean
     * uses.
     */
    public ArrayList<CheckinClassBean> checkin;

    public ArrayList<InviteInfo> invite_info;

    @Override
    public String toString() {
        // Prints tokens and both lists but leaves out imid, impwd, errcode and errmsg.
        return "SignupParseBean [openid=" + openid + ", accesstoken=" + accesstoken + ", expires=" + expires + ", email=" + email + ", mobile=" + mobile
                + ", deviceid=" + deviceid + ", platform=" + platform + ", checkin=" + checkin + ", invite_info=" + invite_info + "]";
    }


    /**
     * One invitation entry. All ids and names are strings, including classid.
     */
    public static class InviteInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public String memberid, name, photo, mobile, classid, classname, kindergartenname;

        @Override
        public String toString() {
            return "InviteInfo [memberid=" + memberid + ", name=" + name + ", photo=" + photo + ", mobile=" + mobile + ", classid=" + classid + ", classname="
                    + classname + ", kindergartenname=" + kindergartenname + "]";
        }

    }

}
