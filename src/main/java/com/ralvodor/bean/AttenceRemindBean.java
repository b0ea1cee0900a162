/*
 * Holds one attendance reminder entry: its name, a long time value and a flag for whether it is
 * currently playing.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

//考勤提醒
public class AttenceRemindBean extends BaseBean {
    public String name;
    public long time;
    public boolean isPlaying;

    @Override
    public String toString() {
        return "AttenceRemindBean{" +
                "name='" + name + '\'' +
                ", time='" + time + '\'' +
                ", isPlaying=" + isPlaying +
                '}';
    }
}
