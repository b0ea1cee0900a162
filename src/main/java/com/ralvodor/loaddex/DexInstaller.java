/*
 * Decides whether classes2.dex must be prepared by a separate screen before MultiDex installs it
 * in the calling process. installDex compares the SHA1-Digest that the APK manifest records for
 * classes2.dex with the digest saved in SharedPreferences named after the version name. On a
 * mismatch it starts LoadDexAsynActivity and polls until the saved value matches or a timeout
 * passes, then runs MultiDex.install. The saved value is written by saveDexSha1, which
 * LoadDexAsynActivity calls after its own install, so the preferences are the shared state between
 * the two sides.
 */
package com.ralvodor.loaddex;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import org.apache.commons.codec.binary.StringUtils;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ConfigUtil;

import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public class DexInstaller {
    public static DexInstaller instance;
    public static final String FINISH_ACTION = "android.ralvodor.loaddex.finish";

    private static final String TAG = "loadDex";

    private String dexSha1Key = "BEILIAO_ASYNCDEX_KEY";

    /**
     * Creates the instance lazily and checks for null again inside the class lock, so only the
     * first thread to take the lock constructs it.
     */
    public static DexInstaller getInstance() {
        if (instance == null) {
            synchronized (DexInstaller.class) {
                if (instance == null) {
                    instance = new DexInstaller();
                }
            }
        }
        return instance;
    }

    public boolean isInMiniProcess(Context context) {
        boolean isInmini = false;
        // getProcessName returns an empty string when the lookup fails, so contains gives false
        // and this method reports not in that process.
        if (getProcessName(context).contains(":bltbabychat")) {
            isInmini = true;
            Log.d(TAG, ":mini start!" + getProcessName(context));
        } else {
            Log.d(TAG, "nostart!" + getProcessName(context));
        }

        return isInmini;
    }

    private boolean isDexChanged(Context context) {
        String sha1 = readDexSha1(context);
        Log.d(TAG, "dex2-sha1 " + sha1);
        // The preferences file is named after the version name, so each version keeps its own
        // saved digest.
        SharedPreferences sp = context.getSharedPreferences(ConfigUtil.getVersionName(context), Context
                .MODE_MULTI_PROCESS);
        String savedDex2ShaV = sp.getString(dexSha1Key, "");
        // StringUtils.equals accepts nulls, so a null digest from readDexSha1 never equals a
        // stored string and counts as changed.
        return !StringUtils.equals(sha1, savedDex2ShaV);
    }

    /**
     * 获得classes2.dex的sha1
     */
    private String readDexSha1(Context context) {
        String result = null;
        // The manifest's per-entry attributes hold a digest for classes2.dex, which gives a
        // fingerprint without hashing the dex here.
        String sourceapk = context.getApplicationInfo().sourceDir;
        try {
            JarFile jarFile = new JarFile(sourceapk);
            Attributes secondDexAttr = jarFile.getManifest().getEntries().get("classes2.dex");
            result = secondDexAttr.getValue("SHA1-Digest");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    public void saveDexSha1(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ConfigUtil.getVersionName(context), Context
                .MODE_MULTI_PROCESS);
        // commit writes synchronously, so the digest is stored before this returns, which the
        // polling loop in waitForDexLoad relies on.
        sp.edit().putString(dexSha1Key, readDexSha1(context)).commit();
    }
    private String getProcessName(Context cxt) {
        Long currentTime = System.currentTimeMillis();
        try {
            ActivityManager am = ((ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            if (runningApps == null) {
                return "";
            }
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                // The current process is found by matching its pid against each running process.
                if (procInfo.pid == android.os.Process.myPid()) {
                    Log.e(TAG, "saveValue====>" + (currentTime - System.currentTimeMillis()));
                    return procInfo.processName;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }


    /**
     * 进入dex等待页面.
     */
    private void waitForDexLoad(Context context) {
        Intent it = new Intent();
        it.setComponent(new ComponentName(context, LoadDexAsynActivity.class));
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
        long curTs = System.currentTimeMillis();
        long timeout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? 10000 : 20000;
        // Each pass re-reads the manifest and preferences. With the 10000 ms timeout and 200 ms
        // sleeps, there are about 50 checks before the loop gives up.
        while (isDexChanged(context)) {
            try {
                long delta = System.currentTimeMillis() - curTs;
                AppLogger.logInfo(TAG, "wait ms :" + delta);
                if (delta < timeout) {
                    Thread.sleep(200);
                } else {
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Blocks the caller during the wait, then installs in this process whether or not the wait
     * ended with a match.
     */
    public void installDex(Context context) {
        if (isDexChanged(context)) {
            waitForDexLoad(context);
        }
        Long curTs = System.currentTimeMillis();
        MultiDex.install(context);
        Log.e(TAG, "install attach==>" + (curTs - System.currentTimeMillis()));
    }
}
