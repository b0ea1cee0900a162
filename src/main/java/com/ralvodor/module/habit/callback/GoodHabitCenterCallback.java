/*
 * Two-method listener: onLoaded receives the parsed center bean, onError signals failure.
 */
package com.ralvodor.module.habit.callback;

import com.ralvodor.bean.GoodHaabitCenterBean;

public interface GoodHabitCenterCallback {
    void onLoaded(GoodHaabitCenterBean bean);
    
    void onError();
}
