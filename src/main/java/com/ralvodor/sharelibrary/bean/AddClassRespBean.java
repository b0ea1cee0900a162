/*
 * Response bean holding a single integer classid field.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

public class AddClassRespBean extends BaseBean {
    public int classid;
}
