/*
 * Open-app reward response. reward and delta stay strings, as in the sample with reward 1 and
 * delta -1, so callers convert them.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BasisBean;

/**
 * 打开应用 奖励
 */
public class RewardOpenAppParseBean extends BasisBean {

    // {"errcode":0,"reward":"1","delta":"-1","errmsg":""}
    public String reward, delta;

    @Override
    public String toString() {
        return "RewardOpenAppParseBean{" +
                "delta='" + delta + '\'' +
                ", reward='" + reward + '\'' +
                '}';
    }
}
