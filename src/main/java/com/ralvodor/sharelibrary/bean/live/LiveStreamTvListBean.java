/*
 * Lists live rooms by name and id, each typed as normal (2) or test (3).
 */
package com.ralvodor.sharelibrary.bean.live;

import com.ralvodor.sharelibrary.base.BaseBean;

import java.util.List;

public class LiveStreamTvListBean extends BaseBean {

  public DataBean data;

  public static class DataBean {
    public List<TvsBean> tvs;
  }

  public static class TvsBean {
    public String name;// 直播间名称
    public int tvId;// 直播间Id

    /**
     * Defaults to 2, so a room without a type counts as normal.
     */
    public int tvType = 2;//2普通频道，3测试数据

    public boolean isTestChannel() {
      return 3 == tvType;
    }

  }

}
