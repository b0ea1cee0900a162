/*
 * Receives the four discovery sections as each finishes loading (banners, hot topics, good habits
 * and experts), each call carrying a success flag and its bean.
 */
package com.ralvodor.module.discovery;

import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoveryExpertBean;
import com.ralvodor.bean.DiscoveryGoodHabitBean;
import com.ralvodor.bean.DiscoveryHotTopicListBean;

public interface DiscoveryListView {
    void onBannersLoaded(boolean success, DiscoveryBannerBean bean);

    void onHotTopicsLoaded(boolean success, DiscoveryHotTopicListBean bean);

    void onGoodHabitsLoaded(boolean success, DiscoveryGoodHabitBean bean);

    void onExpertsLoaded(boolean success, DiscoveryExpertBean bean);
}
