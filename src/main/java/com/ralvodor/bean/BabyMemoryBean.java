/*
 * A serializable record of one memory item. It merges the fields of a life-list entry with the
 * media details of its image, plus optional video, sub-item and local selection data. The usual
 * path is to build it from a LifeListItem and then call setInfo with that item's image. Fields
 * such as videoMap, pics, texts and the sub-item lists are left for callers to fill.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.LifeListParseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class BabyMemoryBean implements java.io.Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;
	public String thum;					// 回忆缩略图URL
	public int rid;							// 回忆ID
	public int rtype;						// 回忆类型 1：宝宝头像 2：文本 3：图片 4：语音 5:Gif图 6:视频
	public String rtext;					// 回忆文本
	public int rstatus;						// 回忆状态 1：已删除 2：未读 3：已读
	public String rtime;					// 回忆时间
	public String rtid;						// 子回精灵ID
    public String rstyle;                   //回忆的子回忆样式，子回忆类型+空格+子回忆原始图url+空格+自回忆文字+空格+子回忆文字+分号(;)子回忆1;子回忆2;子回忆3
	public String data;						// 大图地址
	public int type;						// 资源类型转换
	public int typetext; 					// 内容类型
	public String timeadd; 					// 添加时间
	public String id; 						// 图片详细信息ID 子回忆ID(回忆类型为图片时使用)
	public String unique_id; 				// 字母ID
	public int width;						// 图片宽
	public int height; 						// 图片高
	public HashMap<String, LifeListParseBean.VideoInfo> videoMap;	// 视频
	public LifeListParseBean.VideoInfo vinfo;

	public String classes;

	public ArrayList<Integer> ridList;//子回忆对应的唯一ID
	public ArrayList<String> rstyleList;//子回忆对应的播放列表
	public ArrayList<String> rtidList;//子回精灵ID

	public boolean isSelected;
	public String imageAbsolutePath;//本地视频的路径

	public ArrayList<String> pics;
	public ArrayList<String> texts;
	
	public BabyMemoryBean() { }

     /**
      * Copies only rid, rtype, rstatus, rtime, rtext, rtid and rstyle. Media fields keep their
      * defaults (null or 0) until setInfo runs.
      */
     public BabyMemoryBean(LifeListParseBean.LifeListItem item) {
		 this.rid = item.rid;
		 this.rtype = item.rtype;
		 this.rstatus = item.rstatus;
		 this.rtime = item.rtime;
		 this.rtext=item.rtext;
		 this.rtid=item.rtid;
		 this.rstyle=item.rstyle;
    }

	/**
	 * Overwrites the ten media fields from image, including vinfo. videoMap, pics and texts are
	 * not touched.
	 */
	public void setInfo(LifeListParseBean.LifeListItemImage image) {
		this.data = image.data;
		this.thum = image.thum;
		this.type = image.type;
		this.timeadd = image.timeadd;
		this.typetext = image.typetext;
		this.id = image.id;
		this.unique_id = image.unique_id;
		this.width = image.width;
		this.height = image.height;
		this.vinfo = image.vinfo;
	}

	
	/**
	 * Omits width, height, vinfo, videoMap and the sub-item lists.
	 */
	public String toString() {
		return "BabyMemoryBean [rid=" + rid + ", rtype=" + rtype + ", rtext="
				+ rtext + ", rstatus=" + rstatus + ", rtime=" + rtime
				+ ", rtid=" + rtid + ", rstyle=" + rstyle + ", data=" + data
				+ ", thum=" + thum + ", type=" + type + ", timeadd=" + timeadd
				+ ", typetext=" + typetext + ", id=" + id + ", unique_id="
				+ unique_id + ", pics=" + pics
				+ ", texts=" + texts
				+ "]";
	}

	/**
	 * Reports only the gallery-related collections, including videoMap, which toString leaves out.
	 */
	public String toBigImageString() {
		return "pics=" + pics + ", texts=" + texts  + ", videoMap=" + videoMap;
	}




}
