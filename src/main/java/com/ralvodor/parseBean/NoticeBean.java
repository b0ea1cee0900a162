package com.ralvodor.parseBean;

import java.io.Serializable;

public class NoticeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Declared as float, so a type of 1 reads back as 1.0.
     */
    public float t;// type 推送类型 1为个人消息,2为群消息,3 为提示消息

    public String u;//  url 跳转地址

    /**
     * Event codes are kept as a string, so comparisons must be made against string values.
     */
    public String e;// event 事件字段,代表该消息的属性 0：公告 1：成绩 2：有通知 3：公告 4：短信 5：看照片 6：选课 7：会议 8：留言  12列表 ,13 新息	15 通知	
    // 16公告	17 短信	18 聊天 19 成绩	20 记录	21 选课	22 日程安排	23 动态	24 通讯录 25创建班级26登录	27加入	
    // 28退出	29配置	30注册	31签到	 32留言	33发布画册	34发布通知	35发布相册	36发布成绩

    public String m;// msg 类型字段,代表跳转的类型（动态，通知，公告等）  timeline接口数据  announce接口数据
    public String c1;// 用户昵称（我）(可以通过member表提前拟好昵称，到时候只需要推送memberid,它自动会获得昵称)
    public String c2;// 用户昵称（老婆）

    @Override
    public String toString() {
        return "NoticeBean [t=" + t + ", e=" + e + ", u=" + u + ", m=" + m + ", c1=" + c1 + ", c2=" + c2 + "]";
    }


}
