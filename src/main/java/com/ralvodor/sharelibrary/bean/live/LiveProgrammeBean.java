/*
 * Describes one live programme in a listing, with status codes 1, 5 and 6 named as constants.
 */
package com.ralvodor.sharelibrary.bean.live;

public class LiveProgrammeBean {

  public static final int PROGRAMME_STATUS_ONGOING = 1; // 直播中
  public static final int PROGRAMME_STATUS_BOOKING = 5; //  直播预约
  public static final int PROGRAMME_STATUS_WAITING_PLAYBACK = 6; //  直播等待回播

  public int id;//直播id
  public int programmeId;//直播id
  public String picUrl;//直播封面
  public String playUrl;//直播地址
  public long startTimeStamp = 0;//开始时间
  public String programmeName;//直播名称
  public int status;// 直播状态, 1直播中，5预约直播，6等待回播
  public int commentCount;//评论数量
  public int pv;//浏览数量


  /**
   * Returns a label only for status 1; every other status, 5 and 6 included, yields an empty
   * string.
   */
  public String getStatusString() {
    String str = "";
    switch (status) {
      case PROGRAMME_STATUS_ONGOING:
        str = "直播";
        break;
    }
    return str;
  }

  /**
   * True for status 5 or 6, so callers can treat booked and awaiting-playback programmes alike.
   */
  public boolean isBookingOrWaiting() {
    return status == PROGRAMME_STATUS_BOOKING || status == PROGRAMME_STATUS_WAITING_PLAYBACK;
  }
}
