/*
 * Maps the good-habit section as a list of habits, each with icon, large icon, name, description
 * and link; DiscoveryDataBean reuses HabitBean.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class DiscoveryGoodHabitBean extends BaseBean {

    public List<HabitBean> habit;

    public static class HabitBean {

        public String icon;
        public String name;
        public String des;
        public String url;
        public String large_icon;
    }

}
