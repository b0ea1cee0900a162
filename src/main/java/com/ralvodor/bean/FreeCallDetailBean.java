/*
 * A page of call records with a total count alongside the list.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class FreeCallDetailBean extends BaseBean {


    public int total;
    public List<FreeCallDetail> records;
}
