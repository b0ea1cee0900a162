/*
 * Wraps one feed entry: its list type, source, like and reply permissions and the post data. Its
 * helpers guard the nested data with try/catch, so a null anywhere in the chain yields false or 0
 * instead of an exception. The splitter uses them to pick row kinds.
 */
package com.ralvodor.timeline.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ClassChatListBean implements Serializable {
	public String listid;
	public int type;
	public String sourceid;
	public int sourcetype;
	public String createdatetime;
	public int canlike = 1;//是否可点赞
	public int canreply = 1;//是否可评论
	public ClassChatItemDataBean data;
	public long recommendtype = 1;

	/**
	 * A null or unparseable createdatetime returns 0.
	 */
	public long getTime(){
		try{
			return Long.valueOf(createdatetime);
		}catch (Exception e){
		}
		return 0;
	}

	public int localType;

	public boolean hasReply(){
		try{
			return !data.reply_data.isEmpty();
		}catch (Exception e){
		}
		return false;
	}

	public boolean hasHabitData(){
		try{
			return data.ext.task != null;
		}catch (Exception e){
		}
		return false;
	}
	public boolean hasHabitJoins(){
		try{
			return !data.ext.task.joins.isEmpty();
		}catch (Exception e){
		}
		return false;
	}

	/**
	 * 是否有点赞
	 */
	public boolean hasLikes(){
		try{
			return !data.like.isEmpty();
		}catch (Exception e){
		}
		return false;
	}

	/**
	 * Counts vpics only; the video is not included here.
	 */
	public int getPicSize(){
		try{
			return data.vpics.size();
		}catch (Exception e){
		}
		return 0;
	}

	public boolean hasVideo(){
		try{
			return !TextUtils.isEmpty(data.video_url);
		}catch (Exception e){
		}
		return false;
	}

	public boolean isFeed(){
		return type == 10 || type == 101;
	}

	/**
	 * Attendance cards never get like buttons and post items always do, checked in that order.
	 * Otherwise only the listed types qualify, e.g. type 8 or 10 does not.
	 */
	public boolean hasLikeButtons(){
		if (isAttendanceItem()){
			return false;
		}
		if (isPostItem()){
			return true;
		}
		return type <= 7
				|| type == 9
				|| type == 11
				|| type == 102 /*新食谱*/
				|| type == 103 /*故事音乐*/
				|| type == 104 /*视频故事*/
				|| type == 105 /*主题社交*/
				|| type == 106 /*直播*/
				;
	}

	public boolean isAttendanceItem(){
		return data != null && "20".equals(data.style) && data.attendance_info != null;
	}

	public boolean isPostItem(){
		return data != null && "110".equals(data.style) && data.post_info != null;
	}

	public boolean isNewRecipe() {
		return type == 102;
	}

	public boolean isStoryMusic() {
		return type == 103;
	}
	public boolean isStoryVideo() {
		return type == 104;
	}
	public boolean isSocialItem(){
		return type == 105;
	}
}
