/*
 * Image or video entry for a list page: an image URL, a type that defaults to 2, and video URL,
 * size, length and status strings, all reached through getters and setters.
 */
package com.ralvodor.parseBean;

import java.io.Serializable;

/**
 * 列表页图片的Bean
 */

public class ClassDetailImgBean implements Serializable {

	private static final long serialVersionUID = 4363542374282402179L;
	private String imgulrString;
	/**
	 * The default of 2 holds for the no-arg constructor; the three-argument constructor overwrites
	 * it.
	 */
	private int type = 2;
	private String vedioUrl;
	private String video_size;
	private String video_length;
	private String video_status;
	public ClassDetailImgBean() {
		super();
	}

	/**
	 * Stores vedioUrl as given, without the cleaning setVedioUrl does; getVedioUrl still cleans it
	 * on read.
	 */
	public ClassDetailImgBean(String imgulrString, int type, String vedioUrl) {
		this.imgulrString = imgulrString;
		this.type = type;
		this.vedioUrl = vedioUrl;
	}

	public void setVideo_status (String video_status){
		this.video_status = video_status;
	}

	public String getVideo_size() {
		return video_size;
	}

	public void setVideo_size(String video_size) {
		this.video_size = video_size;
	}

	public String getVideo_length() {
		return video_length;
	}

	public void setVideo_length(String video_length) {
		this.video_length = video_length;
	}

	public String getVideo_status(){
		return  video_status;
	}
	public void video_size(String  video_status){
		this.video_status = video_status;
	}
	public String getImgulrString() {
		return imgulrString;
	}

	public void setImgulrString(String imgulrString) {
		this.imgulrString = imgulrString;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getVedioUrl() {
		// null, "" and the literal text "null" all read back as "", so this getter never returns
		// null.
		return (vedioUrl != null && !"".equals(vedioUrl))
				&& !"null".equals(vedioUrl) ? vedioUrl : "";
	}

	public void setVedioUrl(String vedioUrl) {
		// The same three cases are stored as "", so setVedioUrl("null") leaves the field empty.
		this.vedioUrl = (vedioUrl == null || "".equals(vedioUrl) || "null"
				.equals(vedioUrl)) ? "" : vedioUrl;
	}

	@Override
	public String toString() {
		return "ClassDetailImgBean [imgulrString=" + imgulrString + ", type="
				+ type + ", vedioUrl=" + vedioUrl + ", video_size="+video_size+", video_length="+video_length+", video_status="+video_status+"]";
	}
}
