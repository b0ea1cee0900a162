/*
 * Two-method listener: onLoaded receives the parsed report bean, onError signals failure.
 */
package com.ralvodor.module.habit.callback;

import com.ralvodor.bean.WeeklyReportBean;

public interface WeeklyReportCallback {
    void onLoaded(WeeklyReportBean bean);
    
    void onError();
}
