/*
 * Timeline list response holding ClassChatListBean entries under data, which is null until
 * assigned.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

public class TimelineListDayParseBean extends BaseBean {
    /**
     * data:[..]
     */

    private static final long serialVersionUID = 1L;

    public ArrayList<ClassChatListBean> data;

}
