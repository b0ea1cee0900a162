package com.bumptech.glide.a;

public interface a_2 {

    /**
     * 根据渲染宽高得到图片地址
     */
    String a(int wantWidth, int wantHeight);

    /**
     * 取最后一次调用a(int, int)方法，生成的图片链接
     */
    String a();
}
