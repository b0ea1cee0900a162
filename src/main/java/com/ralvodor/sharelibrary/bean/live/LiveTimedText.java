/*
 * Holds one timed broadcast message with its content, title and timestamp.
 */
package com.ralvodor.sharelibrary.bean.live;

public class LiveTimedText {
  public String content;//发送内容
  public String title;//播报标题
  public long timestamp;//时间戳
}
