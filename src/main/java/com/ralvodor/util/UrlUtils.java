package com.ralvodor.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本地url判断工具类
 */
public class UrlUtils {

  public static boolean isAllowedHost(String[] allowList, String url) {
    boolean result = false;

    if (allowList == null || allowList.length == 0) {
      // 默认匹配 *.appserver.example
      Pattern pattern = Pattern.compile(".+(\\.appserver\\.example)");
      Matcher matcher = pattern.matcher(url);
      result = matcher.matches();
    } else {
      for (String allowUrl : allowList) {
        result = url.contains(allowUrl);
        if (result) {
          break;
        }
      }
    }

    return result;
  }
}
