/*
 * Holds one timeline post's data as parsed from the server, mostly as string fields that default
 * to empty, plus lists of images, links, likes and replies. Its helpers derive display facts from
 * those fields: the media count, like state, pin state and whether the post uses link content.
 * ClassChatListBean wraps it as data. The feed list splitter reads vpics, video_url, like,
 * reply_data and ext to decide which rows to build.
 */
package com.ralvodor.timeline.bean;

import android.text.TextUtils;

import com.ralvodor.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * (子条目)数据实体
 */
public class ClassChatItemDataBean implements Serializable {
	public String checkinid = "";
	public String scheckinid = "";
	public String timelineid = "";
	public String kindergartenid = "";
	public String classid = "";
	public String nick = "";
	public String mobile = "";
	public String photo = "";
	public String roleid = "";
	public String role = "";
	public String content = "";
	public String createdatetime = "";
	public String reply_data_count = "";
	public String type = "";
	public String imid = "";
	public String video_url = "";
	public String video_thum = "";
	public String video_size = "";
	public String video_length = "";
	public String video_status = "";
	public String pic_count = "";
	public String recom = "";
	public String title = "";
	public String hot = "";
	public String original_definition = "";
	public ArrayList<String> pics = new ArrayList<>();
	/**
	 * vpics is the list the image rows display and count; for post items the splitter appends
	 * post_info.thumbnail here.
	 */
	public ArrayList<String> vpics = new ArrayList<>();
	public ArrayList<String> size = new ArrayList<>();
	public  ArrayList<ReplyData> reply_data = new ArrayList<>();
	public String fcontent = "";
	public ArrayList<String> links = new ArrayList<>();
	public String memberid = "";
	public String unique_id = "";
	public ArrayList<LikeData> like = new ArrayList<>();
	public String likeCount;
	public String replyCount;
	public boolean clickLiked = false;
	public boolean server_liked = false;
	public String liked;
	public String classname = "";
	public String status = "";
	public String extraContent;
	public int top;// 置顶状态
	public long topTime; // 置顶时间
	/**
	 * Pinned only when top is exactly 1; any other value, including the default 0, means not
	 * pinned.
	 */
	public boolean hasSetTop(){
		return top == 1;
	}
	public ArrayList<String> keyword = new ArrayList<>();
	public ArrayList<String> ilinks = new ArrayList<>();
	public ArrayList<String> ficon = new ArrayList<>();
	public ArrayList<String> ftitle = new ArrayList<>();
	public ArrayList<String> ititle = new ArrayList<>();
	public int adid;

	public String style; // 图文展示样式, 20: 签到卡片
	public AttendanceBean attendance_info;

	public String videoStatus;
	public String city;
	public String province;
	public String link;
	public String liveTop;
	public String mtype;
	public String tab;
	public String url;
	public int playcount;
	public int viewcount;
	/**
	 * Returns the first entry of links, or an empty string when links is null or empty.
	 */
	public String getAdUrl(){
		if(links != null && !links.isEmpty()){
			return links.get(0);
		}
		return "";
	}
	public String getAdId(){
		return timelineid;
	}
	/**
	 * A non-null ext is enough for the habit view type, unless an earlier check in the splitter
	 * matches first.
	 */
	public ClassChatItemExtData ext; // 拓展信息
	public PostInfoBean post_info;
	public InsuranceBean insurance;

	/**
	 * style is parsed with a fallback of 0, so a null or non-numeric style gives false. Only 9 and
	 * 11 give true, and such posts skip the extra image rows.
	 */
	public boolean useLinkContent(){
		int styleType = StringUtils.parseInt(style , 0);
		return styleType == 0x09 || styleType == 0x0B;
	}

	/**
	 * Counts images plus one for a non-empty video_url, e.g. 4 vpics and a video give 5; a count
	 * above 9 shows the expand button on the like row.
	 */
	public int getPicAndVideoSize(){
		int count = 0;
		if (vpics!=null)
			count = vpics.size();
		if (!TextUtils.isEmpty(video_url)){
			count = count+1;
		}
		return count;
	}

	/**
	 * Only the exact string "1" counts as liked; null is false.
	 */
	public boolean isLiked(){
		return "1".equals(liked);
	}

	public static class ReplyData implements Serializable {
		public String memberid = "";
		public String checkinid = "";
		public String nick = "";
		public String content = "";
		public String mobile = "";
		public String quotememberid = "";
		public String quoteid = "";
		public String quotename = "";
		public String imid = "";
		public String sourceid;
		public String mtype = "";
		public int sourcetype;
		public String replyid = "'";
		public String size ;
		public String vpic ;
		public String status = "";

		/**
		 * Hidden only when status is exactly "3".
		 */
		public boolean isHidden(){
			return status != null && "3".equals(status);
		}
	}
	public static class LikeData implements Serializable {
		public String memberid = "";
		public String photo = "";
		public String nick = "";
		public String imid = "";
		public String mtype = "";
	}
}
