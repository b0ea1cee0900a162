/*
 * Wraps whether a live stream has ended.
 */
package com.ralvodor.sharelibrary.bean.live;

import com.ralvodor.sharelibrary.base.BaseBean;

public class LiveStreamStatusBean extends BaseBean {

  public DataBean data;

  public static class DataBean {
    public boolean isEnd;
  }

  /**
   * False when data is missing, so an absent reply reads as not ended.
   */
  public boolean isEnd() {
    return data != null && data.isEnd;
  }
}
