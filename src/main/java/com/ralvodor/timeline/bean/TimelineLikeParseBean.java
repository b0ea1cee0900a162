/*
 * Parses a like response: a like flag and a list of liker entries.
 */
package com.ralvodor.timeline.bean;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.ArrayList;

public class TimelineLikeParseBean extends BaseBean {
    public boolean like;
	public ArrayList<ClassChatItemDataBean.LikeData> list;
}
