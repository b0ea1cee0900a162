/*
 * Holds the timeline id returned after publishing, with delta left at -1 when the reply gives no
 * value.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class KuaixinPublishParseBean extends BaseBean {
    public String timelineId;
    public int delta = -1;// 0.新版有精炼.无需精炼 1.已精炼 -1.无此参数.无法判断
}
