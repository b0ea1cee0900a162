/*
 * Holds a point total and the list of individual point changes that make it up.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

//贝秒详情的数据
public class BeiMiaoDetailBean extends BaseBean {

    public int count; //积分总数
    public List<ActionInfo> logs; //积分获取明细

    /**
     * A non-static inner class, so each ActionInfo instance is bound to an enclosing
     * BeiMiaoDetailBean.
     */
    public class ActionInfo {
        public int id;
        public int delta; //奖励积分数
        public long createTime;
        public String name; //名称

        @Override
        public String toString() {
            return "ActionInfo{" +
                    "id=" + id +
                    ", delta=" + delta +
                    ", createTime=" + createTime +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "BeiMiaoDetailBean{" +
                "count=" + count +
                ", logs=" + logs +
                '}';
    }
}
