/*
 * Serializable menu entry with id, url, event, type and name, nesting one level of sub-buttons.
 * SubButtonBean has the same five string fields but no child list, so nesting stops at two levels.
 */
package com.ralvodor.sharelibrary.bean;

import java.io.Serializable;
import java.util.List;

public class MenuBean implements Serializable {
    public String id;
    public String url;
    public String event;
    public String type;
    public String name;
    public List<SubButtonBean> sub_button;

    public static class SubButtonBean implements Serializable{
        public String id;
        public String url;
        public String event;
        public String type;
        public String name;
    }
}
