/*
 * Carries the reply to creating a live stream: push address, room identity, counts, SDK code,
 * resolution, appearance config and flags. Defaults are filled in for fields the reply may leave
 * out.
 */
package com.ralvodor.sharelibrary.bean.live;

import com.ralvodor.sharelibrary.base.BaseBean;
import com.ralvodor.sharelibrary.livestream.LiveStreamOrientationType;
import com.ralvodor.sharelibrary.livestream.LiveStreamType;

import java.io.Serializable;

public class LiveStreamCreateBean extends BaseBean {

  public ProgrammeBean data;

  public static class ProgrammeBean implements Serializable {
    private static final long serialVersionUID = 7863857090469538703L;

    public String rtmpPushUrl;//推流地址
    public int pv;//浏览数量
    public int commentCount;//评论数量
    public String programmeId;//直播id
    public String defaultIcon;//直播间蒙层
    public String channelName;//直播标题
    public String shareUrl;//直播分享链接
    /**
     * Defaults to 2, so a reply without this field selects SDK code 2.
     */
    public int liveSdk = 2;//1=数🐮，2=ksyun, 3=北鱼 4=微吼。其他 不使用SDK。
    public int resolution;// 分辨率
    public String name;// 直播间名称
    public String kindergartenName;// 幼儿园名称
    public String kindergartenId;// 幼儿园id
    public LiveStreamConfig liveStreamConfig;
    public boolean isBan = false; // 禁播状态
    public int liveSwitch = 1;// 直播间开关 0-关闭 1-打开
    public long millisTime;
    public long liveTime;

    /**
     * 往期直播列表、公众号文章（“往期直播”）分享使用【关键字：classIds】
     * 班级圈：不需要分享
     * 应用推荐：兴趣生活
     * 公众号文章（“往期直播”）：具体班级ID，逗号分隔
     * 往期直播：所有班级
     */
    public String classIds = "";
    //true为测试频道
    public boolean testChannel = false;
    // 是否回播 true为回播，直播间不存在
    public boolean recoding = false;
    public LiveStreamType liveStreamType = LiveStreamType.jiayuankankan;
    public int coding = 3;//码率，默认3
    // 直播方向
    public LiveStreamOrientationType orientationType = LiveStreamOrientationType.landscape;

    /**
     * The ban flag is separate from the room switch that isForbidden checks, so callers may need
     * to check both.
     */
    public boolean isBan() {
      return isBan;
    }

    /**
     * True only when liveSwitch is 0; the default 1 keeps the room open.
     */
    public boolean isForbidden() {
      return 0 == liveSwitch;
    }
  }

}
