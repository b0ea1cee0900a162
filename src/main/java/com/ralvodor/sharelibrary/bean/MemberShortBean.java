/*
 * Response bean with a member's id, imid, photo, name and mobile plus a list of MenuBean entries.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class MemberShortBean extends BaseBean {
    public int memberid;
    public String imid;
    public String photo;
    public String name;
    public String mobile;
    public List<MenuBean> menu;
}
