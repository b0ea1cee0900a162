/*
 * Response bean wrapping the posts list of RoleSettingBean entries.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class RoleListParseBean extends BaseBean {
    public List<RoleSettingBean> posts;
}
