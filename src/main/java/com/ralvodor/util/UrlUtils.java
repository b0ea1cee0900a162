/*
 * Decides whether a URL is allowed. It uses a fixed domain pattern when the allow list is empty
 * and host matching otherwise.
 */
package com.ralvodor.util;

import java.net.URI;
import java.net.URISyntaxException;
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
      String host = hostOf(url);
      for (String allowUrl : allowList) {
        // Accepts the exact host or a dot-prefixed suffix, so the entry example.org admits
        // api.example.org but not badexample.org.
        result = host.equals(allowUrl) || host.endsWith(allowUrl.startsWith(".") ? allowUrl : "." + allowUrl);
        if (result) {
          break;
        }
      }
    }

    return result;
  }

  private static String hostOf(String url) {
    try {
      String host = new URI(url).getHost();
      if (host != null) {
        return host;
      }
    } catch (URISyntaxException ignored) {
    }
    return url;
  }
}
