/*
 * Pairs a list of image strings with a position index into it.
 */
package com.ralvodor.bean;

import java.util.ArrayList;

/**
 * 图片预览数据
 */
public class ImgViewerParseBean {
    
    public int position;
    public ArrayList<String> imgList;
    
}
