/*
 * Callbacks through which DiscoveryApi reports each discovery request. When a request fails,
 * success is false and data is null; otherwise data holds the parsed response.
 */
package com.ralvodor.module.discovery.api;

import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoveryDataBean;
import com.ralvodor.bean.DiscoveryExpertBean;
import com.ralvodor.bean.DiscoveryGoodHabitBean;
import com.ralvodor.bean.DiscoveryHotTopicListBean;

public interface DiscoveryView {

    public void onBannersLoaded(boolean success, DiscoveryBannerBean data);

    public void onExpertsLoaded(boolean success, DiscoveryExpertBean data);

    public void onHotTopicsLoaded(boolean success, DiscoveryHotTopicListBean data);

    public void onHabitsLoaded(boolean success, DiscoveryGoodHabitBean data);

    public void onDiscoverIndexLoaded(boolean success, DiscoveryDataBean data);


}
