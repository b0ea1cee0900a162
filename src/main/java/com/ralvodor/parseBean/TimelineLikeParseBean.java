/*
 * Like-toggle result: the new like state, the current like list, and the reward and delta counts.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

public class TimelineLikeParseBean extends BaseBean {
    /**
     * errcode":0
     * "errmsg":""
     * "like":true
     * "list"
     * "reward":0//奖励数目
     * "delta”：-1 //pd码减少数目
     */

    private static final long serialVersionUID = 1L;

    public boolean like;

    public ArrayList<ClassChatItemDataBean.LikeData> list;

    /**
     * These are ints here, unlike the string reward and delta in RewardOpenAppParseBean. The
     * sample's delta of -1 is a decrease.
     */
    public int reward, delta;

    @Override
    public String toString() {
        return "TimelineLikeParseBean{" +
                "like=" + like +
                ", list=" + list +
                ", reward=" + reward +
                ", delta=" + delta +
                '}';
    }

}
