/*
 * Role entry with a post id and identity text, plus fields the parsed data does not need to
 * supply. type picks one of two item kinds, classFlag is extra data, and checked holds selection
 * state.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

public class RoleSettingBean extends BaseBean {
    /**
     * ITEM_TYPE_1 is 0 and ITEM_TYPE_2 is 1, so a type missing from parsed data still reads as
     * ITEM_TYPE_1.
     */
    public static final int ITEM_TYPE_1 = 0;
    public static final int ITEM_TYPE_2 = 1;

    public int postid;
    public String identity;

    //type 表示两种数据类型
    public int type = ITEM_TYPE_1;

    //<--辅助参数
    public int classFlag;

    public boolean checked;
    //-->

    public RoleSettingBean() {
    }

    /**
     * Sets checked, identity and type; postid and classFlag stay 0.
     */
    public RoleSettingBean(boolean checked, String identity, int type) {
        this.checked = checked;
        this.identity = identity;
        this.type = type;
    }
}
