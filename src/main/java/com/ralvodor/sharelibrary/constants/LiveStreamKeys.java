package com.ralvodor.sharelibrary.constants;

/**
 * 直播key
 */

public class LiveStreamKeys {

    /**
     * 直播结束请求Key
     */
    public final static String LIVE_STREAM_END_KEY = "INTENT_LIVE_STREAM_END";
    /**
     * 创建者
     */
    public final static String LIVE_STREAM_CREATE_BEAN_KEY = "LIVE_STREAM_CREATE_BEAN";

    /**
     * 创建者
     */
    public final static String LIVE_STREAM_CREATE_BEAN_KEEPER_KEY = "LIVE_STREAM_CREATE_BEAN_KEEPER";

    /**
     * 直播码类型
     */
    public final static String LIVE_STREAM_ENCODE_CODE_TYPE_KEY = "LIVE_STREAM_ENCODE_CODE_TYPE";

    /**
     * 直播设置
     */
    public final static String LIVE_STREAM_CONFIG_KEY = "LIVE_STREAM_CONFIG";


    /**
     * 电视台媒体ID
     */
    public final static String LIVE_STREAM_TV_ID_KEY = "LIVE_STREAM_TV_ID";

    /**
     * 电视台媒体名字key
     */
    public final static String LIVE_STREAM_TV_NAME_KEY = "LIVE_STREAM_TV_NAME";


    /**
     * 节目名字KEY
     */
    public final static String LIVE_STREAM_PROGRAMME_NAME_KEY = "LIVE_STREAM_PROGRAMME_NAME";
}
