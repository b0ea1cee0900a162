/*
 * Maps the free-call query response: remaining and total time, a phone number, and separate
 * teacher and parent contact lists.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

/**
 * 免费电话中查询接口
 *
 */
public class FreeCallQueryBean extends BaseBean {

    public int remaining_time;
    public int total_time;
    public String tel;
    /**
     * Both lists use FreeCallContactBean, and toString prints every entry through its own
     * toString.
     */
    public ArrayList<FreeCallContactBean> teachers;
    public ArrayList<FreeCallContactBean> parents;

    @Override
    public String toString() {
        return "FreeCallQueryBean{" +
                "remaining_time=" + remaining_time +
                ", total_time=" + total_time +
                ", tel='" + tel + '\'' +
                ", teachers=" + teachers +
                ", parents=" + parents +
                '}';
    }
}
