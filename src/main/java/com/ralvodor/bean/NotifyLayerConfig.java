/*
 * Holds one prompt entry's id, title, hot and new markers, icon, link and ranking as public
 * fields.
 */
package com.ralvodor.bean;

/**
 * 代发快信提示
 */
public class NotifyLayerConfig {
    public int id;
    /**
     * 标题
     */
    public String title;
    /**
     * 热
     */
    public int isHot;
    /**
     * 新
     */
    public int isNew;
    /**
     * 图标地址
     */
    public String icon;
    /**
     * 跳转地址
     */
    public String link;
    /**
     * 排序：升序排序
     */
    public int ranking;
}
