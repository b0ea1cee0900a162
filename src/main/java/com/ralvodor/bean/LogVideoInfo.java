package com.ralvodor.bean;

/**
 * 视频实体类（视频app埋点）
 *
 */
public class LogVideoInfo {

    /**
     * 视频访问地址
     */
    public String videoUrl;
    /**
     * 当前app版本号（1.0.0 | 3.1.1）
     */
    public String videoClient;
    /**
     * 播放请求时间
     */
    public String videoJobj;
    /**
     * 成功/失败
     */
    public String videoResult;
}
