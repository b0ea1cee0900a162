/*
 * Describes one kindergarten in the check-in list, with its role, manager flag, managers, unread
 * count and audit state. The parse-bean constructor copies those values, stores the numeric id as
 * a string and turns is_manager == 1 into a boolean. useNewInfo reports whether the kindergarten's
 * information is under audit.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.KindergartenParseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 签到幼儿园（各幼儿园班级列表）
 */
public class CheckinKindergarten implements Serializable {

	private static final long serialVersionUID = -9192656893466450257L;
	public String unique_id;
	public int roleid;
	public String kindergartenid;
	public String kindergartenname;
	public boolean isManager;
	/**
	 * No constructor sets this list, so it stays null until assigned.
	 */
	public List<CheckinClassBean> _classes;

	/**
	 * union > checkinid 签到ID
	 */
	public int checkinid;
	
	/**
	 * 	幼儿园园长和老师
	 */
	public List<KindergartenParseBean.Manager> managers;
	
	/**
	 * 未读公告数
	 */
	public int unread;
	
	/**
	 * 关键词
	 */
	public int keywordNum;
	
	/**
	 * 信息是否审核中(1:在审核中 0:未审核中)
	 */
	public int audit;
	
	public CheckinKindergarten(){
		
	}
	
	public CheckinKindergarten(KindergartenParseBean.Kindergarten kdg){
		this.unique_id = kdg.unique_id;
		this.roleid = kdg.roleid;
		this.kindergartenid = "" + kdg.kindergartenid;
		this.kindergartenname = kdg.kindergartenname;
		// Only the value 1 counts as a manager; 0 or any other number gives false.
		this.isManager = kdg.is_manager == 1;
		this.checkinid = kdg.checkinid;
		this.managers = kdg.managers;
		this.unread = kdg.unread;
		this.keywordNum = kdg.keywordNum;
		this.audit = kdg.audit;
	}
	
	public CheckinKindergarten(int kindergartenId){
		this.kindergartenid = String.valueOf(kindergartenId);
	}
	
	/**
	 * True only when audit is 1, which the field's comment describes as under review.
	 */
	public boolean useNewInfo(){
		return this.audit == 1;
	}
	
}
