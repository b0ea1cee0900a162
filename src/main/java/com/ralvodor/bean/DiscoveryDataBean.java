/*
 * Bundles the discovery page sections into one response, reusing the banner, hot topic, habit and
 * expert nested types; its BaseBean comes from sharelibrary, not parseBean.
 */
package com.ralvodor.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class DiscoveryDataBean extends BaseBean  {


    public DiscoveryBannerBean.AdBarsEntity adBars;

    public DiscoveryHotTopicListBean.HotTopicBean hot;

    public List<DiscoveryHotTopicListBean.HotTopicArticle> top;

    public List<DiscoveryGoodHabitBean.HabitBean> habit;

    public List<DiscoveryExpertBean.ExpertBean> experts;

    public String postDetail;

    public DiscoveryExpertBean.ExpertOnLiveBean expert_post;
}
