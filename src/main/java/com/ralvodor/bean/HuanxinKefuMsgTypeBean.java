/*
 * Holds a consultation-topic choice: a ChoiceBean with a title and a list of items, each item an
 * id and name pair.
 */
package com.ralvodor.bean;

import com.ralvodor.base.BaseMarker;

import java.util.List;

/**
 * 咨询项列表
 */
public class HuanxinKefuMsgTypeBean implements BaseMarker {
    public ChoiceBean choice;

    public static class ChoiceBean {
        /**
         * title : 请选择咨询项目
         * items : [{"id":"0","name":"老师"},{"id":"1","name":"园所管理"},{"id":"2","name":"家园互动"},{"id":"3","name":"成长记录"}]
         */

        public String title;
        /**
         * A plain string list kept alongside items; the sample above shows only items.
         */
        public List<String> list;
        public List<ItemsBean> items;

        public static class ItemsBean {
            /**
             * id : 0
             * name : 老师
             */

            public String id;
            public String name;
        }
    }
}
