/*
 * Two-method listener: onLoaded receives the parsed ranking bean, onError signals failure.
 */
package com.ralvodor.module.habit.callback;

import com.ralvodor.bean.WeeklyRankingBean;

public interface WeeklyRankingCallback {
    void onLoaded(WeeklyRankingBean bean);
    
    void onError();
}
