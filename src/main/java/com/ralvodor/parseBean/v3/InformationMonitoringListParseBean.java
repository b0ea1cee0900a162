/*
 * Response bean for a monitoring list. It holds audit contact fields, a count, one Statistic and a
 * list of entries, and each entry bundles a Timeline post, its Reply, called contacts and pending
 * replies. The classes hold data and toString only and validate nothing. Any object or list field
 * without an initializer stays null until something assigns it. Only Statistic implements
 * Parcelable, so the counters can be marshalled on their own while the other nested types stay
 * plain objects.
 */
package com.ralvodor.parseBean.v3;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.parseBean.base.BasisBean;

import java.util.ArrayList;

/**
 * 动态信息
 * 
 */
public class InformationMonitoringListParseBean extends BasisBean {
	/** 审核系统-电话 */
	public String auditMobile;
	/** 审核系统-真实姓名 */
	public String auditName;
	/**
	 * Kept separately from data; nothing here ties it to data.size().
	 */
	public int count;
	public Statistic statistic;
	/**
	 * Entries in the order they were added; this stays null rather than empty when never assigned.
	 */
	public ArrayList<InfomationMonitoringData> data;
	//是否开通审核系统
	public int auditOpen;

	/**
	 * One monitored item. It has string ids, an int status, the post itself, its reply, the
	 * contacts called and the replies still pending.
	 */
	public static class InfomationMonitoringData {
		public String id;
		public String timelineid;
		public String classid;

		/**
		 * An int here, while ReplyList.status is a String.
		 */
		public int status;
		/**
		 * InformationContact has no toString, so this list prints elements in Object's default
		 * class-and-hash form.
		 */
		public ArrayList<InformationContact> calls;
		/**
		 * ReplyList also lacks toString, so these entries print in the same default form.
		 */
		public ArrayList<ReplyList> pending;
		public Timeline timeline;
		public Reply reply;

		@Override
		public String toString() {
			return "InfomationMonitoringData{" +
					"id='" + id + '\'' +
					", timelineid='" + timelineid + '\'' +
					", classid='" + classid + '\'' +
					", status=" + status +
					", calls=" + calls +
					", pending=" + pending +
					", timeline=" + timeline +
					", reply=" + reply +
					'}';
		}
	}

	/**
	 * 审核系统 - timeline
	 * 
	 */
	public static class Timeline {
		public String memberid;
		public String checkinid;
		public String unique_id;
		public String timelineid;
		public String video_size;
		public String video_status;
		public String video_url;
		public String video_length;
		public String video_thum;
		public String classid;
		public String classname;
		public String photo;
		public String scheckinid;
		public String content;
		public String nick;
		public String original_definition;
		public String mynick;
		public String mobile;
		public String fcontent;
		/**
		 * Int counters and flags default to 0 when unset, which cannot be told apart from a real
		 * zero.
		 */
		public int style;
		public int pic_count;
		public int status;
		public int liked;
		public int roleid;
		public int viewcount;
		public int classstatus;
		public long createdatetime;
		
		/**
		 * Lists have no initializer, and string concatenation in toString prints a null list as
		 * the text null instead of throwing.
		 */
		public ArrayList<String> vpics;
		public ArrayList<String> pics;
		public ArrayList<String> links;
		public ArrayList<String> size;
		public ArrayList<String> ftitle;
		public ArrayList<String> ficon;
		public String kid;
		/**
		 * Prints every field, including kid, which is declared after the lists.
		 */
		@Override
		public String toString() {
			return "Timeline{" +
					"memberid='" + memberid + '\'' +
					", checkinid='" + checkinid + '\'' +
					", unique_id='" + unique_id + '\'' +
					", timelineid='" + timelineid + '\'' +
					", video_size='" + video_size + '\'' +
					", video_status='" + video_status + '\'' +
					", video_url='" + video_url + '\'' +
					", video_length='" + video_length + '\'' +
					", video_thum='" + video_thum + '\'' +
					", classid='" + classid + '\'' +
					", classname='" + classname + '\'' +
					", photo='" + photo + '\'' +
					", scheckinid='" + scheckinid + '\'' +
					", content='" + content + '\'' +
					", nick='" + nick + '\'' +
					", original_definition='" + original_definition + '\'' +
					", mynick='" + mynick + '\'' +
					", mobile='" + mobile + '\'' +
					", fcontent='" + fcontent + '\'' +
					", style=" + style +
					", pic_count=" + pic_count +
					", status=" + status +
					", liked=" + liked +
					", roleid=" + roleid +
					", viewcount=" + viewcount +
					", classstatus=" + classstatus +
					", createdatetime=" + createdatetime +
					", vpics=" + vpics +
					", pics=" + pics +
					", links=" + links +
					", size=" + size +
					", ftitle=" + ftitle +
					", ficon=" + ficon +
					", kid='" + kid + '\'' +
					'}';
		}
	}

	/**
	 * 审核系统 comment
	 * 
	 */
	public static class Reply {
		public String vpic;
		public String photo;
		/**
		 * Status is an int, matching the entry status but not ReplyList.
		 */
		public int status;
		public String quoteid;
		public String size;
		public String scheckinid;
		public String mynick;
		public String nick;
		public String quotename;
		public String classid;
		public String memberid;
		public String content;
		public String timelineid;
		public String quotememberid;
		public String replyid;
		public String classname;
		public String checkinid;
		public String kid;
		/**
		 * Held as a long, printed last together with status in toString.
		 */
		public long createdatetime;
		@Override
		public String toString() {
			return "Reply{" +
					"memberid='" + memberid + '\'' +
					", checkinid='" + checkinid + '\'' +
					", classname='" + classname + '\'' +
					", quotename='" + quotename + '\'' +
					", vpic='" + vpic + '\'' +
					", photo='" + photo + '\'' +
					", quoteid='" + quoteid + '\'' +
					", size='" + size + '\'' +
					", scheckinid='" + scheckinid + '\'' +
					", content='" + content + '\'' +
					", timelineid='" + timelineid + '\'' +
					", nick='" + nick + '\'' +
					", quotememberid='" + quotememberid + '\'' +
					", replyid='" + replyid + '\'' +
					", mynick='" + mynick + '\'' +
					", classid='" + classid + '\'' +
					", kid='" + kid + '\'' +
					", createdatetime=" + createdatetime +
					", status=" + status +
					'}';
		}
	}
	/**
	 *  审核系统 拨打电话信息
	 */

	public static class InformationContact {
		/**
		 * Fields are not included in InfomationMonitoringData.toString output, because this class
		 * does not override toString.
		 */
		public String memberid;
		public String nick;
		public String mobile;
	}

	/**
	 * 审核系统 pending信息
	 * 
	 */

	public static class ReplyList {
		public String memberid;
		public String quotename;
		public String content;
		public String quoteid;
		public String replyid;
		public String quotememberid;
		public String nick;
		public String mobile;
		/**
		 * A String here, so comparing it with the int status of Reply or the entry requires
		 * parsing.
		 */
		public String status;
		public String timelineid;
		public String checkinid;
	}

	/**
	 * 审核系统统计信息
	 * 
	 */
	public static class Statistic implements Parcelable{
		/**
		 * Every counter is a String, so arithmetic needs a parse by the caller.
		 */
		public String call;
		public String audit_today;
		public String hide_today;
		public String timeline_today;
		public String reply_today;
		public String hide_total;

        @Override
        public String toString() {
            return "Statistic{" +
                    "call='" + call + '\'' +
                    ", audit_today='" + audit_today + '\'' +
                    ", hide_today='" + hide_today + '\'' +
                    ", timeline_today='" + timeline_today + '\'' +
                    ", reply_today='" + reply_today + '\'' +
                    ", hide_total='" + hide_total + '\'' +
                    '}';
        }

        /**
         * Returns 0 because no file descriptors are written into the Parcel.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes six strings in a fixed order. The Parcel constructor reads them back in that same
         * order, so a new field must be added at the same position in both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(call);
            dest.writeString(audit_today);
            dest.writeString(hide_today);
            dest.writeString(timeline_today);
            dest.writeString(reply_today);
            dest.writeString(hide_total);
        }

        /**
         * No-arg constructor for building an instance without a Parcel, with all fields left null.
         */
        public Statistic() {
        }

        /**
         * Reads in exactly the writeToParcel order; Parcel values are positional, so any mismatch
         * shifts strings into the wrong fields.
         */
        protected Statistic(Parcel in) {
            call = in.readString();
            audit_today = in.readString();
            hide_today = in.readString();
            timeline_today = in.readString();
            reply_today = in.readString();
            hide_total = in.readString();
        }

        /**
         * Android looks up this static CREATOR to rebuild Statistic from a Parcel, and newArray
         * supports unmarshalling typed arrays.
         */
        public static final Parcelable.Creator<Statistic> CREATOR = new Parcelable.Creator<Statistic>() {
            @Override
            public Statistic createFromParcel(Parcel source) {
                return new Statistic(source);
            }

            @Override
            public Statistic[] newArray(int size) {
                return new Statistic[size];
            }
        };
	}

}
