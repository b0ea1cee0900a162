/*
 * Holds a push payload. The constructor defaults notification to 1, so isNotify returns true
 * unless another value is assigned afterwards; 3, for example, makes it false.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * @ClassName PushMessageBean.java
 *            <p>
 *            扩展如果notification=3类型的消息，都是 【通知数据bean】
 */
public class PushMessageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String alert;// 消息内容
	public int notification;// 1=发通知，3=不发通知
	public int badge; // 消息个数
	public String data; // 扩展内容
	public String sound; // 是否有声音
	public String blcontent; // 黑名单弹窗内容
	public String blimage; // 黑名单弹窗裂变图片地址

	public int time;
	
	public PushMessageBean(){
		notification = 1;
	}

	/**
	 * Only alert, badge and data appear in the text; the other fields are left out.
	 */
	public String toString() {
		return "PushMessageBean [alert=" + alert + ", badge=" + badge + ", data=" + data + "]";
	}

	public boolean isNotify(){
		return (1 == notification);
	}
}
