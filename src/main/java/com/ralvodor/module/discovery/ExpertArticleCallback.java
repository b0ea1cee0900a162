/*
 * Reports the end of an expert article-list request, with a success flag and bean.
 */
package com.ralvodor.module.discovery;

import com.ralvodor.bean.ExpertPersonalHomeBean;

public interface ExpertArticleCallback {
    void onGetExpertArticleListFinish(boolean success, ExpertPersonalHomeBean bean);
}
