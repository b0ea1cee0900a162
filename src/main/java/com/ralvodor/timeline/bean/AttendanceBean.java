/*
 * Holds the sign-in card payload that ClassChatItemDataBean carries in attendance_info when its
 * style is "20".
 */
package com.ralvodor.timeline.bean;

import java.io.Serializable;

public class AttendanceBean implements Serializable{
	public String url ;
	public String baby_image ;
	public String baby_status_text ;
	public String baby_name ;
	public String advice_text ;
}
