/*
 * Boot-screen response: a list of Bootimg items with media type, countdown, size, cover, title,
 * url and ad id, plus logo, bottom-link, jump-link and id strings and an optional ad block.
 * toString shows only the list, the logo and the bottom link.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class BootimgParseBean extends BaseBean {

	public List<Bootimg> bootimg;
	public String bootLogoUrl;//启动页水印logo
	public String bootBottomUrl;//启动页底部跳转h5链接
	public String bootJumpUrl;//启动页跳转链接
	public String bootId;//启动页ID
	public Inmobi inmobi;

	/**
	 * Ad block with width and height as strings, url, landingPage, an openExternal flag, and
	 * eventTracking, which maps integer keys to holders of URL lists.
	 */
	public static class Inmobi implements Serializable {
		public String width;
		public String height;
		public String url;
		public String landingPage;
		public boolean openExternal;

		public HashMap<Integer, InmobiUrlBean> eventTracking;
	}

	public static class InmobiUrlBean implements Serializable {
		public List<String> urls;
	}

	/**
	 * All three nested types are static, so they hold no reference to the outer bean and serialize
	 * on their own.
	 */
	public static class Bootimg implements Serializable {

		public int media_type;// 素材类型
		public int countdown;// 延时
		public int height;
		public int width;
		public String cover;
		public String title;
		public String url;// 跳转的链接
		public String ad_id;

		@Override
		public String toString() {
			return "Bootimg{" +
					"cover='" + cover + '\'' +
					", title='" + title + '\'' +
					", url='" + url + '\'' +
					", ad_id='" + ad_id + '\'' +
					", height=" + height +
					", width=" + width +
					", countdown=" + countdown +
					", media_type=" + media_type +
					'}';
		}
	}

	@Override
	public String toString() {
		return "BootimgParseBean{" +
				"bootimg=" + bootimg +
				", bootLogoUrl='" + bootLogoUrl + '\'' +
				", bootBottomUrl='" + bootBottomUrl + '\'' +
				'}';
	}

}
