/*
 * Parses one page of the timeline feed and flattens each ClassChatListBean in main into a run of
 * TimelineBean rows for a multi-type list. splitItem builds a run in a fixed order: the main row,
 * extra image rows, habit join rows, the like row with its like and reply rows, then a separator
 * row. All rows of a run share the same ClassChatListBean and user, which is how removeItemLocal
 * and updateItemLocal recognise a run and replace it in place. Posts that fit no view type are
 * dropped.
 */
package com.ralvodor.timeline.bean;

import android.content.Context;

import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean;
import com.ralvodor.sharelibrary.bean.live.LiveProgrammeBean;
import com.ralvodor.util.ClickUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 时光 feedlist
 */
public class TimelineFeedListParseBean extends BaseBean {

    public ArrayList<ClassChatListBean> main;
    public ArrayList<ClassChatListBean> top;
    public int moretop;
    public String habit;
    public String camera;
    public String checkinid;
    public String watchurl;
    public int habitcount;
    public int count_review;
    public String card;
    public LiveProgrammeBean programme;
    public String programmeListPageUrl;
    public int isDisplay;
    public String ckUrl;
    public List<MusicStoryBean.MusicStory> story;//音乐故事

    /**
     * Takes the createdatetime of the last main item; only if that is "0" and pos is above 1 does
     * it fall back to main[pos - 2], when main has that many items.
     */
    public String getLastTime(int pos) {
        String lastTime = "0";
        if (main != null && !main.isEmpty()) {
            lastTime = main.get(main.size() - 1).createdatetime;
        }
        if ("0".equals(lastTime) && pos > 1 && main != null && pos - 2 < main.size()) {
            ClassChatListBean b = main.get(pos - 2);
            if (b != null) {
                lastTime = b.createdatetime;
            }
        }
        return lastTime;
    }

    /**
     * Scans outward from position while rows hold the same chatListBean, removes that contiguous
     * run and returns its first index, or -1 for an invalid position. E.g. if rows 4 to 9 belong
     * to one post and position is 6, then startInd is 4, endInd is 9, and there are six removals
     * at index 4.
     */
    public static int removeItemLocal(List<TimelineBean> datas, int position) {
        if (ClickUtil.isValidIndex(datas, position)) {
            TimelineBean itemBean = datas.get(position);
            int startInd = 0;
            int endInd = datas.size() - 1;
            // 前
            for (int i = position; i >= 0; i--) {
                TimelineBean b = datas.get(i);
                boolean contentChanged = !ClickUtil.isEqual(itemBean.chatListBean, b.chatListBean);
                if (contentChanged) {
                    startInd = i + 1;
                    break;
                }
            }
            // 后
            for (int i = position; i < datas.size(); i++) {
                TimelineBean b = datas.get(i);
                boolean contentChanged = !ClickUtil.isEqual(itemBean.chatListBean, b.chatListBean);
                if (contentChanged) {
                    endInd = i - 1;
                    break;
                }
            }

            // 删除原数据
            for (int i = startInd; i <= endInd; i++) {
                datas.remove(startInd);
            }

            return startInd;
        }
        return -1;
    }

    /**
     * Rebuilds the run at position from its current data, so edits to likes or replies show up. If
     * the post now maps to no view type, its rows are only removed.
     */
    public static void updateItemLocal(List<TimelineBean> datas, int position) {
        if(ClickUtil.isValidIndex(datas, position)){
            TimelineBean itemBean = datas.get(position);
            int startInd = removeItemLocal(datas, position);
            List<TimelineBean> item = splitItem(itemBean.chatListBean, itemBean.user);
            if (item != null) {
                datas.addAll(startInd, item);
            }
        }
    }

    /**
     * context is not used; null entries in main and entries with no view type are skipped.
     */
    public List<TimelineBean> listMainInClass(Context context, TimelineCheckinBean checkinBean) {
        List<TimelineBean> datas = new ArrayList<>();
        int size = main == null ? 0 : main.size();
        for (int i = 0; i < size; i++) {
            ClassChatListBean item = main.get(i);
            if (item != null) {
                List<TimelineBean> itemBean= splitItem(item, checkinBean);
                // 加入该条目的主项及所有子项
                if (itemBean != null) {
                    datas.addAll(itemBean);
                }
            }
        }
        return datas;
    }

	/**
	 * 1. 按type设置主项类型
	 * 2. 先加入主项
	 * 3. 判断: 是否添加图片子项, 和是否末尾添加点赞/评论父项
	 * @param item
	 * @param checkinBean
     */
	private static List<TimelineBean> splitItem(final ClassChatListBean item, final TimelineCheckinBean checkinBean) {
		List<TimelineBean> datas = new ArrayList<>();

		TimelineBean bean = new TimelineBean(item, checkinBean);

        boolean diffType = hasSetTimelineType(bean);
		if (!diffType) {
			return null;
		}

        datas.add(bean);

        // Post thumbnails are appended to vpics before the image rows are built, and only when
        // vpics does not already hold all of them, so rebuilding the same item does not duplicate
        // them.
        if (bean.isPostItem()) {
            ClassChatItemDataBean b = bean.chatListBean.data;
            if (b.vpics == null) {
                b.vpics = new ArrayList<>();
            }
            if (!ClickUtil.isEmpty(b.post_info.thumbnail) && !b.vpics.containsAll(b.post_info.thumbnail)) {
                b.vpics.addAll(b.post_info.thumbnail);
            }
        }

		mapImageItem(datas, item, checkinBean, bean);

		// 习惯打卡: 每7个参与者一行
		if (item.hasHabitJoins()) {
			TimelineBean habit = null;
			int habitSize = item.data.ext.task.joins.size();
			for (int i = 0; i < habitSize; i++) {
				ClassChatItemExtData.ClassChatItemHabitJoin join = item.data.ext.task.joins.get(i);
				// A new row starts at every multiple of seven; e.g. 15 joins give rows at childPos
				// 0, 7 and 14 holding 7, 7 and 1 joins.
				if (i % 7 == 0) {
					habit = new TimelineBean(item, checkinBean);
					habit.joins = new ArrayList<>();
					habit.childPos = i;
					habit.setViewType(8);
					datas.add(habit);
				}
				if (habit != null) {
					habit.joins.add(join);
				}
			}
		}

		// The like row and its reply block appear only for types that allow like buttons.
		if (item.hasLikeButtons()) {
			TimelineBean likes = new TimelineBean(item, checkinBean);
			likes.showExpandButton = item.data.getPicAndVideoSize() > 9;
			likes.setViewType(2);
			datas.add(likes);
            mapReplyItems(datas, item, checkinBean);
        }

        // Every rendered item ends with this separator row, which isLineItem checks.
        TimelineBean split = new TimelineBean(item, checkinBean);
        split.setViewType(6);
        datas.add(split);

		return datas;
    }

	/**
	 * 设置item
	 * @param bean
	 * @return 当等于true, 则该主体item处理完成,
	 * 						 false, 表示该主体需舍去
	 */
    private static boolean hasSetTimelineType(TimelineBean bean){
        // The first matching check wins, so the order matters. An attendance card that is also a
        // feed type gets 10, and any item with ext gets 7 before the link, post or music checks
        // are tried.
        if(bean.isAttendenceItem()){
			bean.setViewType(10);
		}else if(bean.isFeedItem()) {
			bean.setViewType(9);
		}  else if(bean.isHabitItem()){
            bean.setViewType(7);
        } else if (bean.isLinkItem()) {
            bean.setViewType(11);
        }else if(bean.isPostItem()){
            bean.setViewType(12);
        }else if(bean.isMusicItem()){
            bean.setViewType(13);
        }
        else if(bean.isTimelineItem()){
            bean.setViewType(0);
        } else{
			return false;
		}
		return true;
	}

	/**
	 * Emits a top corner row, one like row, one row per reply and a bottom corner row. The corners
	 * appear only when there are likes or replies, so the shared background is opened and closed
	 * around them.
	 */
	private static void mapReplyItems(List<TimelineBean> datas, ClassChatListBean item, TimelineCheckinBean checkinBean) {
		boolean showCorner = item.hasLikes() || item.hasReply();
		// 父项公共背景 - 头
		if (showCorner) {
			TimelineBean cornerBean = new TimelineBean(item, checkinBean);
			cornerBean.isCornerTop = true;
			cornerBean.setViewType(5);
			datas.add(cornerBean);
		}
		// 点赞项
		if (item.hasLikes()) {
			TimelineBean likeList = new TimelineBean(item, checkinBean);
			likeList.likeList = item.data.like;
			likeList.setViewType(3);
			datas.add(likeList);
		}
		// 评论(回复)项
		if (item.hasReply()) {
			int replySize = item.data.reply_data.size();
			for (int i = 0; i < replySize; i++) {
				ClassChatItemDataBean.ReplyData reply = item.data.reply_data.get(i);
				TimelineBean replyBean = new TimelineBean(item, checkinBean);
				replyBean.reply = reply;
				replyBean.childPos = i;
				replyBean.setViewType(4);
				datas.add(replyBean);
			}
		}
		// 父项公共背景 - 尾
		if (showCorner) {
			TimelineBean cornerBean = new TimelineBean(item, checkinBean);
			cornerBean.isCornerBottom = true;
			cornerBean.setViewType(5);
			datas.add(cornerBean);
		}
	}

	/**
	 * The main row shows the first three images, or two when a video takes a slot. The rest, up to
	 * nine media in total, go into rows of three.
	 */
	private static void mapImageItem(List<TimelineBean> datas, ClassChatListBean item, TimelineCheckinBean checkinBean, TimelineBean bean) {
		if (item != null) {
			List<String> vimages = null;
			if (item.data != null) {
				vimages = item.data.vpics;
			}
			if (vimages != null) {
				bean.vpics = vimages.subList(0, Math.min(vimages.size(), item.hasVideo() ? 2 : 3));
				bean.childPos = 0;
			}
			// Link-content items and items with at most three media get no extra rows.
			if (item.data == null || item.data.useLinkContent() || item.data.getPicAndVideoSize() <= 3) {
				return;
			}

			if (item.isPostItem()) {
				PostInfoBean bd = item.data.post_info;
				ClassChatItemDataBean b = item.data;
				if (!ClickUtil.isEmpty(bd.thumbnail) && ClickUtil.isEmpty(b.vpics)) {
					b.vpics.addAll(bd.thumbnail);
				}
			}

			TimelineBean images = null;
			int size = item.getPicSize();
			int hasVideo = item.hasVideo() ? 1 : 0;
			// With a video, images start at index 2 and a row opens where (i + 1) % 3 is 0, up to
			// index 7, so 8 images give rows [2,3,4] and [5,6,7]. Without a video, rows open at 3
			// and 6 and stop before 9.
			int startInd = 3 - hasVideo;
			if (size > startInd) {
				int cnt = Math.min(size, 9 - hasVideo);
				for (int i = startInd; i < cnt; i++) {
					String url = item.data.vpics.get(i);
					if (hasVideo > 0) {
						if ((i + 1) % 3 == 0) {
							images = new TimelineBean(item, checkinBean);
							images.vpics = new ArrayList<>();
							images.childPos = i;
							images.setViewType(1);
							datas.add(images);
						}
					} else {
						if (i % 3 == 0) {
							images = new TimelineBean(item, checkinBean);
							images.vpics = new ArrayList<>();
							images.childPos = i;
							images.setViewType(1);
							datas.add(images);
						}
					}
					if (images != null) {
						images.vpics.add(url);
					}
				}
			}
		}
	}
}
