/*
 * Carries one live programme's detail plus a share link beside it. The status code 1, 2 or 3 is
 * read through three predicates that never overlap, and any other value makes all three false.
 */
package com.ralvodor.sharelibrary.bean.live;

import com.ralvodor.sharelibrary.base.BaseBean;

public class LivePlayInfoBean extends BaseBean {

  public DataBean data;

  public static class DataBean {
    public ProgrammeBean programme;
    public String shareUrl;

    public static class ProgrammeBean {
      public int id;
      public int status;// 状态 1 直播中 2 等待开播 3 回放
      public String name;// 直播名称
      public String picUrl;//封面
      public String avatar;//头像链接
      public String playUrl;// 播放链接
      public String shareUrl;// 直播分享链接
      public String createMemberName;
      public String kname;// 幼儿园名

      public boolean isLiveStreaming() {
        return status == 1;
      }

      public boolean isWaiting() {
        return status == 2;
      }

      public boolean isPlayback() {
        return status == 3;
      }
    }
  }
}
