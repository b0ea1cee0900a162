/*
 * Carries whether message auditing is switched on, as 0 or 1.
 */
package com.ralvodor.sharelibrary.bean.messagemonitor;

import com.ralvodor.sharelibrary.base.BaseBean;

public class MonitorStateBean extends BaseBean
{

    public int auditOpen;//监控开关: 0 -关闭 1-开启
}
