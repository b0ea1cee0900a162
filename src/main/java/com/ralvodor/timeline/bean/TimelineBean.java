/*
 * Represents one row of the timeline list. Every row keeps a reference to its source
 * ClassChatListBean and user, and a view type set by the splitter says which part of the item it
 * draws. Row-specific fields (vpics, joins, likeList, reply and the corner flags) are filled only
 * on the rows that need them. The is* helpers forward to the wrapped list bean with null checks.
 * getItemViewType expects setViewType to have been called first.
 */
package com.ralvodor.timeline.bean;

import com.ralvodor.multitype.MultiTypeItem;
import com.ralvodor.parseBean.PayNoticeParseBean;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ClickUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 时光列表项
 */
public class TimelineBean implements MultiTypeItem, Serializable {
	public ClassChatListBean chatListBean;
    /* 用户信息*/
    public TimelineCheckinBean user;
	/**
	 * The splitter also sets 0 on the main row when the item has a vpics list. On child rows it
	 * holds the index of the first image, join or reply.
	 */
	public int childPos = -1;// 作用: 子项渲染数据位置; 父项 = -1
	public List<String> vpics;
	public boolean showExpandButton;
	public boolean isCornerTop;
	public boolean isCornerBottom;
	public List<ClassChatItemExtData.ClassChatItemHabitJoin> joins;
	public ArrayList<ClassChatItemDataBean.LikeData> likeList;
	public ClassChatItemDataBean.ReplyData reply;
	public PayNoticeParseBean.PayNoticeData payNoticeData;

    public TimelineBean() {

    }

    public TimelineBean(ClassChatListBean chatListBean, TimelineCheckinBean user) {
        this.chatListBean = chatListBean;
        this.user = user;
    }

    public boolean isTimelineItem(){
        return chatListBean != null && chatListBean.data != null;
    }

	public boolean isFeedItem(){
		return chatListBean != null && chatListBean.isFeed();
	}

    public boolean isHabitJoinItem() {
        return joins != null && !joins.isEmpty();
    }

    public boolean isHabitItem(){
        return chatListBean != null && chatListBean.data != null && chatListBean.data.ext != null;
    }

    public String getTimelineId(){
        String ret = "";
        try {
            ret = chatListBean.data.timelineid;
        } catch (Exception e) {
        }
        return ret;
    }

    public String getUserCheckinId(){
        return user != null? user.checkinid : "";
    }

    /**
     * Stays -1 until setViewType is called; type 6 is the separator row appended after each item.
     */
    private int viewType = -1;

    @Override
    public int getItemViewType(int i) {
        // An unset type is only logged, and -1 is still returned.
        if (viewType < 0) {
            AppLogger.logError("++++ pos = "+i);
        }
        return viewType;
    }

	public boolean isLineItem() {
		return 6 == viewType;
	}

	public void setViewType(int viewType) {
        this.viewType = viewType;
    }

	public boolean isAttendenceItem() {
		return chatListBean != null && chatListBean.isAttendanceItem();
	}

    public boolean isPostItem() {
        return chatListBean != null && chatListBean.isPostItem();
    }

    /**
     * TimelineBean does not override equals, so this removes every occurrence of this exact
     * instance, not other rows of the same post.
     */
    public void removeFrom(List datas) {
        if (datas != null){
            Iterator iterator = datas.iterator();
            while (iterator.hasNext()){
                Object timelineBean = iterator.next();
                if (this.equals(timelineBean)){
                    iterator.remove();
                }
            }
        }
    }

	public boolean isNewRecipe() {
		return chatListBean != null && chatListBean.isNewRecipe();
	}

	public boolean isLinkItem() {
		return chatListBean != null && chatListBean.data != null && chatListBean.data.useLinkContent();
	}

	public boolean isMusicItem() {
        return  chatListBean != null && chatListBean.isStoryMusic();
    }

	/**
	 * Hidden when the item, its data or the user is missing, for types 7, 8, 10, 101 and 102, and
	 * for 106 unless videoStatus is "3".
	 */
	public boolean showMoreButton() {
		if(chatListBean == null || chatListBean.data == null || user == null){
			return false;
		}
		switch (chatListBean.type){
			case 7:
			case 8:
			case 10:
			case 101:
			case 102:
				return false;
			case 106:
				if(!"3".equals(chatListBean.data.videoStatus)){
					return false;
				}
				break;
		}

		// 管理员, roleid 为 3 或本人发布时显示
		ClassChatItemDataBean b = chatListBean.data;
		return "1".equals(user.is_manager) || "3".equals(user.roleid) || ClickUtil.isEqual(b.checkinid, user.checkinid);
	}

    public boolean isLiveItem(){
        return chatListBean != null && chatListBean.type == 106;
    }
}
