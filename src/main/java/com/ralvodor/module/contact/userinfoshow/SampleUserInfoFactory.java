/*
 * Builds a UserInfoParseBean from fixed values, so the user-info screen can be filled without a
 * network call. The info marks the user as a teacher (teacher = 1), and the loop adds three
 * kindergarten entries whose identity and name end in 0, 1 and 2.
 */
package com.ralvodor.module.contact.userinfoshow;

import com.ralvodor.sharelibrary.bean.UserInfoParseBean;

import java.util.ArrayList;

public class SampleUserInfoFactory {
    public static UserInfoParseBean createSampleUserInfo() {
        UserInfoParseBean bean = new UserInfoParseBean();
        bean.info = new UserInfoParseBean.InfoBean();
        bean.info.teacher = 1;
        bean.info.mobile = "1234567890";
        bean.info.name = "呵呵老师";
        bean.info.photo = "";
        bean.kindergartens = new ArrayList<>();
        for (int index = 0; index < 3; index++) {
            UserInfoParseBean.KindergartensBean kindergartensBean = new UserInfoParseBean.KindergartensBean();
            kindergartensBean.identity = "身份" + index;
            kindergartensBean.kindergartenname = "幼儿园" + index;
            bean.kindergartens.add(kindergartensBean);
        }
        return bean;
    }
}
