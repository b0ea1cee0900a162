/*
 * Carries the summary returned when a live stream ends: favour, view and comment counts, the cover
 * picture, and the links and text used to share it.
 */
package com.ralvodor.sharelibrary.bean.live;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.io.Serializable;

public class LiveStreamEndBean extends BaseBean {

  public ProgrammeBean data;

  public static class ProgrammeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int favourCount;
    public int pv;
    public int commentCount;
    public String picUrl = "";
    public String programmeId;//直播id
    public String shareUrl;//直播链接地址
    public String shareTitle;//分享标题
    public String shareContent;//分享内容
    public String programmeListPageUrl;//往期直播链接
    public boolean testChannel = false;//true为测试频道数据

    /**
     * Prints only the counts and the picture URL, leaving out ids, links and share text.
     */
    @Override
    public String toString() {
      return "ProgrammeBean{" +
          "pv=" + pv +
          ", commentCount=" + commentCount +
          ", favourCount=" + favourCount +
          ", picUrl='" + picUrl + '\'' +
          '}';
    }
  }
}
