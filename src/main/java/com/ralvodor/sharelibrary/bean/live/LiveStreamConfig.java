/*
 * Holds serializable appearance settings for a live stream: the logo's position and path, the main
 * colour and its text colour, and the SDK name, all set once through the constructor.
 */
package com.ralvodor.sharelibrary.bean.live;

import java.io.Serializable;

public class LiveStreamConfig implements Serializable {

  private static final long serialVersionUID = 7863857090469538703L;

  public int logoX;
  public int logoY;
  public String logoPath;

  // 主色调
  public String mainColor;
  // 主色调文字
  public String mainTextColor;

  public String liveSDK;

  public LiveStreamConfig(int logoX, int logoY, String logoPath, String mainColor,
                          String mainTextColor, String liveSDK) {
    this.logoX = logoX;
    this.logoY = logoY;
    this.logoPath = logoPath;
    this.mainColor = mainColor;
    this.mainTextColor = mainTextColor;
    this.liveSDK = liveSDK;
  }
}
