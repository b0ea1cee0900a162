/*
 * Two-method listener: onLoaded receives the parsed class report bean, onError signals failure.
 */
package com.ralvodor.module.habit.callback;

import com.ralvodor.bean.ClassWeeklyReportBean;

public interface ClassWeeklyReportCallback {
    void onLoaded(ClassWeeklyReportBean bean);

    void onError();
}
