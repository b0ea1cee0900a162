/*
 * Holds a template message card: a header image and text, a body with type, content and keyword
 * entries, a link, footer text and a right-side HeadCard. HeadCard is reused by MpQrBean for the
 * same side block.
 */
package com.ralvodor.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 微信模板消息
 */
public class MpMbBean implements Serializable {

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
	public MbData data;
	/**
	 * 跳转链接
	 */
	public String url;
	/**
	 * 尾部文字
	 */
	public String tail_text;
	/**
	 * 右侧模块内容
	 */
	public HeadCard head_card;
	
	/**
	 * Leaves out head_card.
	 */
	@Override
	public String toString() {
		return "head_image=" + head_image + ", head_text=" + head_text + ", url=" + url + ", tail_text=" + tail_text + ", data=" + data;
	}
	
	/**
	 * Three strings for the right-side block, shared by both card types.
	 */
	public static class HeadCard implements Serializable {
		public String text1;
		public String text2;
		public String image;
		
		@Override
		public String toString() {
			return "image=" + image + ", text1=" + text1 + ", text2=" + text2;
		}

	}
	
	/**
	 * 模板消息内容
	 *
	 */
	public static class MbData implements Serializable {
		
		/**
		 * 内容类型
		 */
		public int type;
		/**
		 * 文本内容
		 */
		public String content;
		/**
		 * 动态关键字
		 */
		public ArrayList<String[]> keywords;
		
		/**
		 * Leaves out type; keywords is printed through the list's toString.
		 */
		@Override
		public String toString() {
			return "content=" + content + ", keywordItems=" + keywords;
		}

		

	}

	
}
