/*
 * Receives the expert home result; data is null when success is false.
 */
package com.ralvodor.module.discovery.api;

import com.ralvodor.bean.ExpertPersonalHomeBean;

public interface ExpertDetailView {

    public void onExpertDetailLoaded(boolean success, ExpertPersonalHomeBean data);
}
