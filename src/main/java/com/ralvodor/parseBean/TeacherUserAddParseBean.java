/*
 * Add-user response with one int type, which is zero until assigned.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class TeacherUserAddParseBean extends BaseBean {

    //1  老师  2  家长
    public int type;
}
