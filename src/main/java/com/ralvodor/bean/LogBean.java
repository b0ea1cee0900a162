/*
 * Holds one log report: a type set by the only constructor, plus server, error, user, extra-data,
 * page, API name, request and response fields that callers fill as needed.
 */
package com.ralvodor.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 日志Bean
 *
 */
public class LogBean implements Serializable {
    /**
     * 类型指定
     */
    public String type;
    /**
     * 当前版本号+push版本号
     * <br>/*APP+发送接口日志+use_profile+快信列表当前显示页面+快信全部接口
     */
    public String apiServer;
    /**
     * 当前版本号+接口名称+请求错误
     * <br>APP+接口名(详细调用)+错误描述
     */
    public String errorData;
    /**
     * 新消息推送上报
     */
    public HashMap<String, String> userData;
    /**
     * 修改的参数
     */
    public HashMap<String, String> extData;
    /**
     * 用户访问的页面
     */
    public List<String> userPage;
    /**
     * 接口名称
     */
    public String apiName;

    /**
     * 请求参数
     */
    public String reqPram;
    /**
     * 返回参数
     */
    public String respData;

    /**
     * type is the only field set here; both maps and the page list stay null until assigned.
     */
    public LogBean(String type) {
        this.type = type;
    }
}
