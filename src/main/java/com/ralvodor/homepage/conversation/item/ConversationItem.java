/*
 * Row model for one conversation, mapped by xUtils annotations to the blconversation table with
 * chatid as the key the caller supplies; @Transient fields live only in memory. Items order
 * themselves through compareTo, which puts pinned items first and the newest first within each
 * group. Equality goes by chatid alone.
 */
package com.ralvodor.homepage.conversation.item;

import android.content.Context;

import com.ralvodor.base.BaseMarker;
import com.ralvodor.util.TimeUtils;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.Calendar;

@Table(name = "blconversation")
public class ConversationItem implements BaseMarker, Comparable {

    @Id
    @NoAutoIncrement
    public String chatid;
    @Column(column = "converurl")
    public String converurl;
    @Column(column = "ishxmsg")
    public boolean ishxmsg = true;
    @Column(column = "isgroup")
    public boolean isgroup;
    @Column(column = "isgroupdestroy")
    public boolean isgroupdestroy;
    @Column(column = "resIcon")
    public int resIcon;
    @Column(column = "content")
    public CharSequence content;
    @Column(column = "msgtime")
    public String msgtime;
    @Column(column = "title")
    public CharSequence title;
    @Column(column = "msgType")
    public int msgType;
    @Column(column = "isinterruptionfree")
    public boolean isinterruptionfree;
    @Column(column = "status")
    public int status;
    @Transient
    public int exception = 0;

    public int unreadCount;
    @Column(column = "newtitle")
    public String newtitle;
    @Column(column = "othertime")
    public long othertime;
    @Transient
    public EMMessage message;
    @Transient
    public Context mContext;
    @Column(column = "memberd")
    public String memberid;
    @Column(column = "cid")
    public int cid;
    @Column(column = "top")
    public int top;
    @Column(column = "issettop")
    public boolean issettop;
    @Column(column = "toptime")
    public long toptime;

    @Column(column = "showidentify")
    public boolean showidentify;
    @Transient
    public boolean hasArrItem;
    @Transient
    public int isNew;

    @Transient
    public int position;

    @Transient
    public int topLastPosition;//置顶前所在位置

    @Transient
    public int refreshEventType;// 刷新的时候的事件type

    /**
     * Keeps the raw millisecond value, which compareTo uses, together with the display text from
     * TimeUtils.
     */
    public void setTimeString(long t) {
        this.othertime = t;
        msgtime = TimeUtils.formatTime(t);
    }

    /**
     * The argument must be a String or null; any other CharSequence makes the cast throw
     * ClassCastException.
     */
    public void setTitle(CharSequence t) {
        this.title = t;
        this.newtitle = (String) t;
    }

    public ConversationItem() {
    }

    public ConversationItem(int id, String t) {
        this.cid = id;
        title = t;
    }

    public ConversationItem(String s) {
        title = s;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConversationItem && chatid.equals(((ConversationItem) o).chatid);
    }

    @Override
    public int compareTo(Object arg0) {
        if (arg0 != null && arg0 instanceof ConversationItem) {
            ConversationItem objItem = (ConversationItem) arg0;
            int tempResult = top - objItem.top;
            int result = 0 - tempResult;
            if (result == 0) {
                if (top == 1 && objItem.top == 1) {
                    result = 0 - compareToTime(toptime, objItem.toptime);
                } else {
                    result = 0 - compareToTime(othertime, objItem.othertime);
                }
            }
            return result;

        }
        return -1;
    }

    /**
     * 比较时间先后顺序
     *
     * if o1 < o2 == -1 if o1 = o2 == 0 if o1 > o2 == 1
     */
    public static int compareToTime(long o1, long o2) {
        // Both Calendars hold exactly the millis given, so the result matches comparing the two
        // longs directly; for example, 1000 against 2000 yields -1.
        Calendar calendarLast = Calendar.getInstance();
        Calendar calendarBefore = Calendar.getInstance();
        calendarLast.setTimeInMillis(o1);
        calendarBefore.setTimeInMillis(o2);
        return calendarLast.compareTo(calendarBefore);

    }

}
