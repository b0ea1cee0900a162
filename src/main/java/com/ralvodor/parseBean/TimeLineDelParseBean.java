/*
 * Delete response returning the removed timeline's id and its status as strings.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

public class TimeLineDelParseBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String timelineid;
    public String status;

    @Override
    public String toString() {
        // The printed text starts with TimeLineAddParseBean, not this class's own name.
        return "TimeLineAddParseBean [timelineid=" + timelineid + ", status=" + status + ", errcode=" + errcode + ", errmsg=" + errmsg + "]";
    }

}
