/*
 * Holds the list of point tasks, each with its progress, maximum count and reward.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

//贝秒任务的数据
public class BeiMiaoTaskBean extends BaseBean {

    public List<Task> task;//贝秒任务

    /**
     * A non-static inner class, so each Task needs an enclosing BeiMiaoTaskBean instance.
     */
    public class Task {
        public int max_times;//最大次数
        public int times; //任务进度
        public String name;
        public int delta; //该任务奖励的贝秒积分

        @Override
        public String toString() {
            return "Task{" +
                    "max_times=" + max_times +
                    ", times=" + times +
                    ", name='" + name + '\'' +
                    ", delta=" + delta +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "BeiMiaoTaskBean{" +
                "task=" + task +
                '}';
    }
}
