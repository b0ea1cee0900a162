/*
 * Extends BaseBean with reward and delta counts; toString prints only these two fields.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class OpenAppBean extends BaseBean {

    public int reward;
    public int delta;


    @Override
    public String toString() {
        return "OpenAppBean{" +
                "delta=" + delta +
                ", reward=" + reward +
                '}';
    }
}
