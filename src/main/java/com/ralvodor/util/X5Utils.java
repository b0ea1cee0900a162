/*
 * Starts the X5 WebView SDK through QbSdk.initX5Environment and logs when core and view setup
 * finish. isX5Inited reports QbSdk.isTbsCoreInited.
 */
package com.ralvodor.util;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

/**
 * WebView
 */
public class X5Utils {
  public static void initX5(Context context) {
    QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
      @Override
      public void onCoreInitFinished() {
        AppLogger.logError("X5Sdk", "X5 Core init finished");
      }

      @Override
      public void onViewInitFinished(boolean coreReady) {
        // Logged at error level, as is the core callback above.
        AppLogger.logError("X5Sdk", "X5 View init finished: " + coreReady);
      }
    });
  }

  public static boolean isX5Inited() {
    return QbSdk.isTbsCoreInited();
  }
}
