/*
 * Serializable plugin entry with a title, an icon image address and a target address.
 */
package com.ralvodor.sharelibrary.bean.config;

import java.io.Serializable;

public class BeiliaoPluginsBean implements Serializable {
    public String name;//标题
    public String icon;//icon图片地址
    public String url;//点击后跳转地址
}
