package com.ralvodor.module.discovery.mvp.provider;

import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.view.MyWebView;

/**
 * 圈子详情页内容提供者
 */
public interface TopicProvider {
    /**
     * 通知页面覆盖状态
     */
    void setBeCovered(String stat);

    /**
     * 通知页面统计停留时长
     */
    void countDuration();

    /**
     * 释放资源
     */
    void destroy();

    /**
     * 加载圈子详情页面
     * @param isPreLoad 是否预加载
     */
    void loadUrl(String url, boolean isPreLoad);

    /**
     * 承载内容的WebView, 没有时为null
     */
    MyWebView getWebView();

    /**
     * 圈子分类id
     */
    void setPlateId(String id);

    /**
     * 圈子数据网络请求结果
     */
    void setTopicData(TopicDetailBean data, String json);

    /**
     * 当前tab被显示了
     */
    void onShown();

    /**
     * 圈子详情数据
     */
    TopicDetailBean getTopicDetail();

    /**
     * 调整高度
     */
    void adjustHeight();
}
