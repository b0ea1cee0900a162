package com.ralvodor.bean;

/**
 * @package: com.ralvodor.bean
 * @className: VoiceBroadcastSettingBean
 * @description: 设置语音播报后返回的bean
 */

public class VoiceBroadcastSettingBean {
    /**
     * Result code of the setting request; msg carries the server's text.
     */
    public int respCode;
    public String msg;
}
