/*
 * Gives a Glide loader the image URL to fetch for the size a view renders at.
 */
package com.bumptech.glide.a;

public interface CustomImageSizeModel {

    /**
     * 根据渲染宽高得到图片地址
     */
    String requestCustomSizeUrl(int wantWidth, int wantHeight);

    /**
     * 取最后一次调用requestCustomSizeUrl(int, int)方法，生成的图片链接
     */
    String getLastUrl();
}
