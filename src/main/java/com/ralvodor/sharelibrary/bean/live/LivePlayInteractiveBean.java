/*
 * Carries a play count and a page of comments for a live programme. Each comment marks whether it
 * is a flower rather than plain text, read through isFlower().
 */
package com.ralvodor.sharelibrary.bean.live;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class LivePlayInteractiveBean extends BaseBean {

  public DataBean data;

  public static class DataBean {
    public int playCount;
    public List<CommentsBean> comments;

    public static class CommentsBean {
      public int id;//评论id
      public int memberId;
      public String nick;
      public String avatar;
      public String content;
      public boolean isFlower;

      public boolean isFlower() {
        return isFlower;
      }
    }
  }
}
