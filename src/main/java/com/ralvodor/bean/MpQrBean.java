/*
 * Holds a QR-code card: a header image and text, a QrData body and the HeadCard type shared with
 * MpMbBean.
 */
package com.ralvodor.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 公众号二维码消息
 */
public class MpQrBean implements Serializable {

	/**
	 * 头部图片
	 */
	public String head_image;
	/**
	 * 头部文字
	 */
	public String head_text;
	/**
	 * 内容
	 */
	public QrData data;
	/**
	 * 右侧模块内容
	 */
	public MpMbBean.HeadCard head_card;
	
	/**
	 * Leaves out head_card.
	 */
	@Override
	public String toString() {
		return "head_image=" + head_image + ", head_text=" + head_text + ", data=" + data;
	}
	
	/**
	 * 二维码消息内容
	 *
	 */
	public static class QrData {
		
		/**
		 * 文本内容
		 */
		public String content;
		
		public String etype;

		public String eid;
		/**
		 * 一级菜单入口
		 */
		public ArrayList<String[]> events;
		
		/**
		 * Prints events through the list's toString; each entry is a String array.
		 */
		@Override
		public String toString() {
			return "content=" + content + ", events=" + events + ", eid=" + eid + ", etype=" + etype;
		}

		

	}

	
}
