package com.ralvodor.bean;

public class UserMobileInfo {
	
	public  String model; //手机型号
	public String openid;//openid
	public String accesstoken;//accesstoken
	public String mobile;//手机标识
	public String version;//客户端版本
	public String brand;
	/**
	 * Android SDK level as an int, unlike version, which is the client's version string.
	 */
	public int sdk;//版本

}
