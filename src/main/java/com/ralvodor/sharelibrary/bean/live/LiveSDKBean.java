/*
 * Carries the server's choice of live-streaming SDK as an integer code.
 */
package com.ralvodor.sharelibrary.bean.live;

import com.ralvodor.sharelibrary.base.BaseBean;

public class LiveSDKBean extends BaseBean {

  public DataBean data;

  public static class DataBean {
    // 1=数🐮，2=ksyun, 3=北鱼 4=微吼。其他 不使用SDK。
    public int liveSDK;
  }
}
