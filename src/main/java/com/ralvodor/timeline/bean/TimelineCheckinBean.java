/*
 * Holds the viewing user's identity and class context. showMoreButton checks is_manager, roleid
 * and checkinid, and every row built from one feed shares one instance.
 */
package com.ralvodor.timeline.bean;

import java.io.Serializable;

/**
 * (子条目)签到人实体
 */
public class TimelineCheckinBean implements Serializable {
	public String photo = "";
	public String nick = "";
	public String checkinid = "";
	public String is_manager = "";
	public String kindergartenid = "";
	public String kindergartenname = "";
	public String classid = "";
	public String classname = "";
	public String roleid = "";
	public String role = "";
	public String memberid;
    public String babyId;//宝宝ID
    public String babyName;//宝宝名称
    public String babyPhoto;//宝宝头像
    public String babyBirth;//宝宝出生日期
    public String babyGender;//宝宝性别
    public String babyTitle;//标题
	public int class_status;//班级状态
}
