package com.ralvodor.sharelibrary.constants;

/**
 * 多媒体请求Key
 */

public class MediaIntentKeys {

    /**
     * 拍照
     */
    public final static String TAKE_PHOTO_KEY = "INTENT_TAKE_PHOTO";
    /**
     * 选择媒体
     */
    public final static String SELECT_MEDIA_KEY = "INTENT_SELECT_MEDIA";

}
