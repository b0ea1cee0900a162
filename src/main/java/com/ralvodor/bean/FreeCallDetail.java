/*
 * One call record with start and end time strings, plus a divider flag that starts true.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class FreeCallDetail extends BaseBean {

    public String starttime;
    public String endtime;
    public boolean showDivider = true;
}
