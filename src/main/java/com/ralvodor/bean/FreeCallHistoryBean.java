/*
 * Call history response: a total and a list of FreeCallContactBean records, both printed by
 * toString.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class FreeCallHistoryBean extends BaseBean {


    public int total;
    public List<FreeCallContactBean> records;
    @Override
    public String toString() {
        return "FreeCallHistoryBean{" +
                "records=" + records +
                ", total=" + total +
                '}';
    }

}
